/*
 * Builds and writes one HTML table row for a spreadsheet sheet. The constructor fixes the row
 * height and collects one cell writer per column in the context's column range, skipping any
 * column that falls inside a merge range. A rowIndex of -1 stands for a default row holding a
 * single cell at 0,0. writeRow emits the tr element with its style class and height, then writes
 * the cells one by one or, for merged rows, folds runs of plain cells into spanning empty cells.
 * writeMergedRow writes a placeholder row whose single cell spans every column. The shared
 * HtmlWriteContext supplies the sheet, column bounds, merge ranges, styles and page breaks.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.common.filter.FilterComponent;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The row writer for html filter.
 */
public class HtmlRowWriter implements FilterComponent {
    /**
     * Shared export state; every height, style, column bound and merge lookup in this class goes
     * through it.
     */
    HtmlWriteContext context;

    // the row index of this row
    int rowIndex;
    
    // the style index
    short styleIndex;
    
    // the height of this row
    int height;
    
    // the merge flag
    boolean merged;
    
    // cell zone
    List cells;
    
    /**
     * Fields are assigned before buildCells runs, because it reads rowIndex, merged and context.
     */
    HtmlRowWriter(HtmlWriteContext context, int rowIndex, boolean merged, boolean ignoreInvisibility) {
        this.context = context;
        this.merged = merged;
        this.rowIndex = rowIndex;
        
        this.cells = new ArrayList();
        
        // -1 selects the sheet's default row height instead of looking up a real row.
        if (rowIndex == -1) {
            height = context.getSheet().getDefaultRowHeight();
        } else {
            height = context.getSheet().getRowHeight(rowIndex);
        }
        
        buildCells(ignoreInvisibility);
    }
    
    private void buildCells(boolean ignoreInvisibility) {
        if (rowIndex == -1) {
            cells.add(new CellHtmlWriter(context, 0, 0));
            styleIndex = context.getDefaultStyle();
        } else {
            Sheet sheet = context.getSheet();
            styleIndex = sheet.getRowStyleIndex(rowIndex);
            PageBreakCollector pageBreaks = context.getPageBreakCollector();
            
            // A merged row that skips invisible content is left with no cells when no merge range
            // touches the row, the row has no cells and no page-break block starts there.
            // isEmptyRow then reports it as empty; styleIndex is already set at this point.
            if (merged && ignoreInvisibility && !isInMerge(rowIndex) 
                && (sheet.getRow(rowIndex) == null || sheet.getRow(rowIndex).getCellCount() == 0)
                && !pageBreaks.hasBlockStartingAtRow(sheet.getSheetIndex(), rowIndex)) {
                return;
            } else {
                int firstCol = context.getStartCol();
                int lastCol = context.getEndCol();
                
                // The bounds are inclusive, so start column 2 and end column 5 give at most four
                // cell writers.
                for (int i = firstCol; i <= lastCol; i++) {
                    if (!isCovered(rowIndex, i)) {
                        cells.add(new CellHtmlWriter(context, rowIndex, i));
                    }
                }
            }
        }
    }

    /**
     * Scans every merge range and stops at the first hit, so each call costs up to one check per
     * merge range.
     */
    private boolean isCovered(int row, int col) {
        List merges = context.getMergeRanges();
        for (int i = 0; i < merges.size(); i++) {
            CellRange range = (CellRange) merges.get(i);
            
            if (range.contains(row, col)) {
                return true;
            }
        }
        
        return false;
    }
    
    void writeMergedRow(Writer writer, int depth, int rowspan, int rowHeight) throws IOException {
        HtmlStyleSheetWriter styleWriter = context.getStyleWriter();
        writer.write("<tr");
        if (styleIndex != context.getDefaultStyle()) {
            CssStyleRule rule = styleWriter.getStyleRule(styleIndex);
            if (rule != null) {
                writer.write(" class=" + rule.getSelectorName());
            }
        }
        // The height attribute takes pixels while the CSS height uses points, both converted from
        // the same rowHeight.
        writer.write(" height=" + UnitConverter.toPixels(rowHeight));
        writer.write(" style='");
        // The userset flag compares the row's own height, not the rowHeight argument, with the
        // sheet default.
        if (height != context.getSheet().getDefaultRowHeight()) {
            writer.write("mso-height-source:userset;");
        }
        writer.write("height:" + UnitConverter.toPoints((short) rowHeight) + "pt");
        
        // The span property is written only for spans of two or more rows, each preceded by the
        // separator.
        if (rowspan > 1) {
            writer.write(";");
            writer.write("mso-xlrowspan:" + rowspan);
        }
        writer.write("'>\n");
        
        writer.write("<td");
        
        writer.write(" height=" + UnitConverter.toPixels(rowHeight));
        
        // One cell covers the full export width; columns 0 to 9 give colspan 10.
        writer.write(" colspan=" + (context.getEndCol() - context.getStartCol() + 1));
                
        writer.write(" style='");
        if (height != context.getSheet().getDefaultRowHeight()) {
            writer.write("mso-height-source:userset;");
        }
        writer.write("height:" + UnitConverter.toPoints((short) rowHeight) + "pt;");
        
        writer.write("mso-ignore:colspan");
        writer.write("'></td>\n");
        writer.write("</tr>\n");
    }
    
    void writeRow(Writer writer, int depth, boolean ignoreInvisibility) throws IOException {
        HtmlStyleSheetWriter styleWriter = context.getStyleWriter();
        writer.write("<tr");
        
        if (styleIndex != context.getDefaultStyle()) {
            CssStyleRule rule = styleWriter.getStyleRule(styleIndex);
            if (rule != null) {
                writer.write(" class=" + rule.getSelectorName());
            }
        }
        
        writer.write(" height=" + UnitConverter.toPixels(height));
        writer.write(" style='");
        if (height != context.getSheet().getDefaultRowHeight()) {
            writer.write("mso-height-source:userset;");
        }
        // Unlike writeMergedRow, this uses the row's own stored height.
        writer.write("height:" + UnitConverter.toPoints((short) height) + "pt'>\n");
        
        if (merged) {
            // write merged cells 
            writeMergedCells(writer, depth, ignoreInvisibility);
        } else {
            // write plain cells
            writeCells(writer, depth, ignoreInvisibility);
        }
        
        writer.write("</tr>\n");
    }

    private void writeCells(Writer writer, int depth, boolean ignoreInvisibility) throws IOException {
        for (int i = 0; i < cells.size(); i++) {
            CellHtmlWriter cell = (CellHtmlWriter) cells.get(i);
            // Only the first cell in the list is flagged as first.
            cell.writeCell(writer, depth + 1, ignoreInvisibility, i == 0);
        }
    }

    /**
     * Walks the cells in column order and keeps an open run of plain cells. For example, plain
     * cells at columns 1, 2 and 3 with one style, then a non-plain cell at column 4: the run
     * starts at 1 with span 1, column 2 equals 1+1 and column 3 equals 1+2, so the span grows to
     * 3. Column 4 then flushes one empty cell spanning 3 before writing itself.
     */
    private void writeMergedCells(Writer writer, int depth, boolean ignoreInvisibility) throws IOException {
        int colspan = 0;
        boolean firstCell = false;
        CellHtmlWriter firstCellHtmlWriter = null;
        
        // consecutive plain cells with the same style are joined into one empty cell
        for (int i = 0; i < cells.size(); i++) {
            CellHtmlWriter cell = (CellHtmlWriter) cells.get(i);

            if (cell.isPlain()) {
                // handle the beginning 
                if (colspan == 0) {
                    firstCellHtmlWriter = cell;
                    firstCell = (i == 0);
                    CellRange range = cell.getMergeRange();
                    if (range != null) {
                        // A run that starts on a merged cell counts all of its columns, so the
                        // next contiguous column sits after the merge.
                        colspan += range.getColumnCount();
                    } else {
                        colspan++;
                    }
                    
                } else {
                    // The run grows only while the style matches the run's first cell and the
                    // cell's column equals that first cell's column plus the running count.
                    if (cell.getStyleIndex() == firstCellHtmlWriter.getStyleIndex()
                        && cell.getColumn() == (firstCellHtmlWriter.getColumn() + colspan)) {
                        colspan++;
                    } else {
                        // A style change or column gap closes the current run as an empty cell,
                        // and the current cell opens a new run.
                        firstCellHtmlWriter.writeEmptyCell(writer, depth + 1, colspan, 
                            height, firstCell);
                        firstCell = false;
                        firstCellHtmlWriter = cell;
                        if (firstCellHtmlWriter.getMergeRange() != null) {
                            colspan = firstCellHtmlWriter.getMergeRange().getColumnCount();
                        } else {
                            colspan = 1;
                        }
                    }
                }
                
            } else {
                // handle the ending state
                if (firstCellHtmlWriter != null && colspan > 0) {
                    // A pending run is flushed before the non-plain cell, so the output keeps
                    // column order.
                    firstCellHtmlWriter.writeEmptyCell(writer, depth + 1, colspan, 
                        height, firstCell);
                    firstCellHtmlWriter = null;
                    colspan = 0;
                    firstCell = false;
                }
                
                cell.writeCell(writer, depth + 1, ignoreInvisibility, i == 0);
            }
        }
        
        // Flushes a run that lasts to the end of the row, since no later non-plain cell triggers
        // the write.
        if (firstCellHtmlWriter != null) {
            firstCellHtmlWriter.writeEmptyCell(writer, depth + 1, colspan, height, firstCell);
        }
    }   
    
    /**
     * Returns the row height of a row.
     */
    int getHeight() {
        return height;
    }
    
    /**
     * Whether has merged cells.
     */
    boolean isMerged() {
        return merged;
    }
    
    /**
     * Whether is a empty row.
     */
    boolean isEmptyRow() {
        PageBreakCollector pageBreaks = context.getPageBreakCollector();
        Sheet sheet = context.getSheet();
        
        // A row counts as empty only if it lies in no merge range, holds no cell writers and
        // starts no page-break block.
        return (!isInMerge(rowIndex) && cells.size() == 0
            && !pageBreaks.hasBlockStartingAtRow(sheet.getSheetIndex(), rowIndex));
    }

    /**
     * Return the style index.
     */
    short getStyleIndex() {
        return styleIndex;
    }
    
    int getRowIndex() {
        return rowIndex;
    }
    
    /**
     * Whether a row is in list of merges.
     */
    boolean isInMerge(int row) {
        List merges = context.getMergeRanges();
        // A null or empty merge list means the row lies in no merge.
        if (merges != null && merges.size() > 0) {
            for (int i = 0; i < merges.size(); i++) {
                CellRange range = (CellRange) merges.get(i);
                if (range.containsRow(row)) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
