/*
 * Writes a sheet region as an HTML table. The constructor sums the column widths over the
 * context's start and end columns. writeTable then emits the table tag, one col element per run of
 * alike columns, and the rows. Rows are written one by one, or with runs of empty rows collapsed,
 * depending on mergeRows. Each row is delegated to an HtmlRowWriter. All sheet data, ranges,
 * limits and styles come from the shared HtmlWriteContext.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.common.filter.FilterComponent;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.Column;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.Sheet;

import java.io.IOException;
import java.io.Writer;

public class HtmlTableWriter implements FilterComponent {

    /** The write context */
    HtmlWriteContext context;

    /** table width */
    int tableWidth;

    /**
     * if set to true, consecutive empty rows with the same height are written
     * as a single row.
     */
    boolean mergeRows;

    /**
     * context must be assigned before computeTableWidth runs because that method reads it;
     * tableWidth is computed only here, so the table width reflects the column range at
     * construction time.
     */
    HtmlTableWriter(HtmlWriteContext context, boolean mergeRows) {
        this.context = context;
        this.mergeRows = mergeRows;
        // !!! CALL AT LAST !!!
        computeTableWidth();
    }

    /**
     * Compute the table width
     */
    private void computeTableWidth() {
        Sheet sheet = context.getSheet();
        ColumnInfo ci = sheet.getColumnInfo();
        // The total is used twice by writeTable: raw in the width attribute and converted to
        // points in the CSS width.
        tableWidth = ci.getTotalWidth(context.getStartCol(), context.getEndCol());
    }

    /**
     * Write the &lt;col&gt; elements
     * @param writer The output stream
     */
    private void writeColumns(Writer writer, int indent) throws IOException {
        Sheet sheet = context.getSheet();
        int span = 0;
        short width;
        Column cur, next;
        ColumnInfo ci = sheet.getColumnInfo();
        int minCol = context.getStartCol();
        int maxCol = context.getEndCol();
        // An inverted column range still yields one col element: default width, style index 0 (no
        // class) and span 0, which writes no span attribute.
        if (minCol > maxCol) {
            writeColElement(writer, indent, (short) 0, ci.getDefaultWidth(), span, ci);
        } else {
            width = 0;
            cur = null;
            // Example with columns 3..6, where 3 and 4 have no record and 5 and 6 share style,
            // options and width: col 3 starts a run (span 1); col 4 extends it (span 2); col 5
            // flushes a style-0 col of span 2 and starts a new run; col 6 extends it; the final
            // flush writes col 5's style with span 2.
            for (int col = minCol; col <= maxCol; col++) {
                next = ci.getColumn(col);
                // Runs of adjacent columns are merged into one col element with a span. A run ends
                // when a column gains or loses its column record, or when the style index, options
                // or width change.
                if (col == minCol) {
                    cur = next;
                    // The width of the first column in the run is written for the whole span.
                    span = 1;
                    width = ci.getWidth(col);
                } else {
                    if (next == null) {
                        if (cur == null) {
                            // Adjacent columns without records are joined without comparing
                            // widths, so the run carries the first column's width.
                            span++;
                        } else {
                            writeColElement(writer, indent, cur.getStyleIndex(), width, span, ci);
                            span = 1;
                            width = ci.getWidth(col);
                            cur = null;
                        }
                    } else {
                        if (cur == null) {
                            writeColElement(writer, indent, (short) 0, width, span, ci);
                            span = 1;
                            width = ci.getWidth(col);
                            cur = next;
                        } else {
                            // Style index, options and width must all match for a column to extend
                            // the current run; any difference flushes it.
                            if (cur.getStyleIndex() != next.getStyleIndex()
                                    || cur.getOptions() != next.getOptions()
                                    || ci.getWidth(col) != width) {
                                writeColElement(writer, indent, cur.getStyleIndex(), width, span, ci);
                                span = 1;
                                width = ci.getWidth(col);
                                cur = next;
                            } else {
                                span++;
                            }
                        }
                    }
                }
            }
            // Flushes the last open run. A trailing run without records is written with the
            // default width, not the tracked width.
            if (cur == null) {
                writeColElement(writer, indent, (short) 0, ci.getDefaultWidth(), span, ci);
            } else {
                writeColElement(writer, indent, cur.getStyleIndex(), width, span, ci);
            }
        }
    }

    /**
     * Write a &lt;col&gt; element
     * @param writer the output stream
     * @param indent the indentation level.
     * @param styleIndex the style index
     * @param width the column width
     * @param repeat the repetition.
     */
    private void writeColElement(Writer writer,
            int indent,
            short styleIndex,
            int width,
            int repeat,
            ColumnInfo ci) throws IOException {

        // Micro$oft style dimensions
        final double FACTOR = 28.445;

        // Style index 0 means no class attribute; a missing rule for a non-zero index also omits
        // it.
        HtmlStyleSheetWriter styleSheet = context.getStyleWriter();
        writer.write("<col");
        if (styleIndex != 0) {
            CssStyleRule rule = styleSheet.getStyleRule(styleIndex);
            if (rule != null) {
                writer.write(" class=" + rule.getSelectorName());
            }
        }
        // The width attribute is the raw sheet width, while the CSS width below is converted to
        // points.
        writer.write(" width=" + width);
        if (repeat > 1) {
            writer.write(" span=" + repeat);
        }
        writer.write(" style='");
        // The mso properties appear only for non-default widths; the alternate width is truncated,
        // e.g. width 100 gives 2844.
        if (width != ci.getDefaultWidth()) {
            // a zero width column is hidden
            if (width == 0) {
                writer.write("display:none;");
            }
            writer.write("mso-width-source:userset;");
            writer.write("mso-width-alt:" + (int) (width * FACTOR) + ";");
        }
        // A zero width writes no CSS width; if the default width is non-zero, the column is hidden
        // through display:none instead.
        if (width > 0) {
            writer.write("width:" + UnitConverter.toPoints(width, true) + "pt");
        }
        writer.write("'>\n");
    }

    /**
     * Writes the table with its columns and rows.
     */
    void writeTable(Writer writer, int indent) throws IOException {
        writer.write("<table x:str border=0 cellpadding=0 cellspacing=0 width=" + tableWidth);
        writer.write(" style='border-collapse:collapse;table-layout:fixed;width:");
        writer.write("" + UnitConverter.toPoints(tableWidth, true) );
        writer.write("pt'>\n");
        // Columns are written before rows so the col elements precede every row inside the table.
        writeColumns(writer, indent + 1);
        writeRows(writer, indent + 1);
        writer.write("</table>\n");
    }

    private void writeRows(Writer writer, int indent) throws IOException {
        // mergeRows is fixed at construction, so one table uses a single row strategy throughout.
        if (mergeRows) {
            writeRowsMerged(writer, indent);
        } else {
            writeRowsPlain(writer, indent);
        }
    }

    private void writeRowsPlain(Writer writer, int indent) throws IOException {
        int first, last;
        Sheet sheet = context.getSheet();
        boolean isEmpty = isEmptyRange(context.getStartCol(), context.getEndCol());
        HtmlRowWriter rowWriter = null;

        // A positive row limit caps the last row, e.g. end row 500 with limit 100 gives 100; zero
        // or less means no cap.
        first = context.getStartRow();
        if (context.getRowLimit() > 0) {
            last = Math.min(context.getEndRow(), context.getRowLimit());
        } else {
            last = context.getEndRow();
        }

        // Rows are written unless the range is inverted or the sheet looks blank: last row 0, no
        // row 0, no styled columns in range and no page blocks for this sheet.
        if (first <= last && (last != 0 || sheet.getRow(0) != null
                || !isEmpty || context.getPageBreakCollector().hasBlocks(sheet.getIndex()))) {
            // n counts written rows, so only the first call passes true. Because this path runs
            // only when mergeRows is false, every row writer here also gets false.
            for (int i = first, n = 0; i <= last; i++, n++) {
                if (i == first) {
                    rowWriter = new HtmlRowWriter(context, i, false, isEmpty);
                } else {
                    rowWriter = new HtmlRowWriter(context, i, mergeRows, isEmpty);
                }
                rowWriter.writeRow(writer, indent + 1, n == 0);
            }
        } else {
            // Write the style for the default row.
            rowWriter = new HtmlRowWriter(context, -1, false, isEmpty);
            rowWriter.writeRow(writer, indent + 1, true);
        }
    }

    private void writeRowsMerged(Writer writer, int indent) throws IOException {
        Sheet sheet = context.getSheet();
        boolean isEmpty = isEmptyRange(context.getStartCol(), context.getEndCol());
        HtmlRowWriter rowWriter, writerToMerge = null;

        // The row limit and blank-sheet test match writeRowsPlain, so both paths write the same
        // row range.
        int currentRow = context.getStartRow();
        int lastRow;

        if (context.getRowLimit() > 0) {
            lastRow = Math.min(context.getEndRow(), context.getRowLimit());
        } else {
            lastRow = context.getEndRow();
        }

        if (currentRow <= lastRow && (lastRow != 0 || sheet.getRow(0) != null || !isEmpty
                || context.getPageBreakCollector().hasBlocks(sheet.getIndex()))) {
            int mergedCount = 0;
            int height = 0;
            for (int i = currentRow, n = 0; i <= lastRow; i++, n++) {
                if (i == currentRow) {
                    rowWriter = new HtmlRowWriter(context, i, false, isEmpty);
                } else {
                    rowWriter = new HtmlRowWriter(context, i, mergeRows, isEmpty);
                }
                // The first row is always written on its own, even when empty, so a run of empty
                // rows never starts at the first row.
                if (n == 0) {
                    rowWriter.writeRow(writer, indent + 1, true);
                } else {
                    if (rowWriter.isEmptyRow()) {
                        // A pending run starts with this empty row; its writer later writes the
                        // whole run.
                        if (mergedCount == 0) {
                            writerToMerge = rowWriter;
                            height = writerToMerge.getHeight();
                            mergedCount++;
                        } else {
                            // Example: empty rows 5, 6 and 7 with equal style and height 15 build
                            // one run with mergedCount 3 and height 45, written once by row 5's
                            // writer.
                            if (rowWriter.getStyleIndex() == writerToMerge.getStyleIndex()
                                    && rowWriter.getHeight() == writerToMerge.getHeight()
                                    && rowWriter.getRowIndex() == writerToMerge.getRowIndex() + mergedCount) {
                                // Adding the first row's height is the same as adding this row's
                                // height, since the condition requires equal heights.
                                height += writerToMerge.getHeight();
                                mergedCount++;
                            } else {
                                // A mismatch flushes the pending run and starts a new run with
                                // this row.
                                writerToMerge.writeMergedRow(writer, indent + 1, mergedCount, height);
                                writerToMerge = rowWriter;
                                height = writerToMerge.getHeight();
                                mergedCount = 1;
                            }
                        }
                    } else {
                        // Write merged row.
                        if (writerToMerge != null && mergedCount > 0) {
                            writerToMerge.writeMergedRow(writer, indent + 1, mergedCount, height);
                            writerToMerge = null;
                            mergedCount = 0;
                        }
                        // Write an non empty row.
                        rowWriter.writeRow(writer, indent + 1, false);
                    }
                }
            }
            // Flushes a run still pending after the last row; a non-null writerToMerge always has
            // a count of at least 1.
            if (writerToMerge != null) {
                writerToMerge.writeMergedRow(writer, indent + 1, mergedCount, height);
            }
        } else {
            // Write the style of the default row.
            rowWriter = new HtmlRowWriter(context, -1, false, isEmpty);
            rowWriter.writeRow(writer, indent + 1, true);
        }
    }

    /**
     * Tests whether no column in the given range has a style other than the
     * default style
     * @param minCol The min col
     * @param maxCol The max col
     * @return True if this is an empty range
     */
    boolean isEmptyRange(int minCol, int maxCol) {
        // Columns without a record count as default. An inverted range returns true because the
        // loop never runs. The result feeds the row writers and the blank-sheet test for rows.
        Sheet sheet = context.getSheet();
        Column col;
        int defstyle;
        ColumnInfo ci = sheet.getColumnInfo();
        defstyle = context.getDefaultStyle();

        for (int i = minCol; i <= maxCol; i++) {
            col = ci.getColumn(i);
            if (col != null && col.getStyleIndex() != defstyle) {
                return false;
            }
        }
        return true;
    }
}
