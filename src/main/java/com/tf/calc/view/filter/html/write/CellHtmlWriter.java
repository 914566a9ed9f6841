/*
 * Turns one spreadsheet cell into an HTML td element. The constructor resolves the cell's style,
 * value and any image block from the page-break collector. It also picks a span range, which is a
 * non-overlapping drawing block, a merge anchored at this cell, or wrapped text running right, and
 * registers that range in the shared context so neighbouring cells can look it up. writeCell or
 * writeEmptyCell then emits the tag with class, alignment, size, colspan/rowspan and an inline
 * style. writeCell fills the tag through writeContent, which either lays out images as a nested
 * table grid or writes the display value, optionally inside a hyperlink.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.common.filter.FilterElement;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnWidths;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.util.CellValue;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Write each cell as html code.
 *
 */
public class CellHtmlWriter implements FilterElement {

    HtmlWriteContext context;
    short styleIndex;
    int row;
    int column;
    CellFormat cellFormat;
    HtmlCellValue value;
    /**
     * Image block from the page-break collector that covers this cell, or null when there is none.
     */
    PageBlock drawing;
    /**
     * Span this cell anchors; null when the cell occupies only itself.
     */
    CellRange mergeRange;
    /**
     * Height in sheet units, summed over all rows of mergeRange when one is set; converted with
     * UnitConverter before it is written.
     */
    int rowHeight;
    /**
     * Width in sheet units, summed over all columns of mergeRange when one is set; written raw as
     * the width attribute and through widthToPoints in the style.
     */
    int colWidth;

    /**
     * Leaves every field at its default and does not run init.
     */
    CellHtmlWriter() {
    }

    /**
     * Constructor.
     * 
     * @param context
     * @param row
     * @param column
     */
    CellHtmlWriter(HtmlWriteContext context, int row, int column) {
        this.context = context;
        this.row = row;
        this.column = column;
        // init reads context, row and column, so those must be assigned before this call.
        init();
    }

    private void init() {
        Sheet sheet = context.getSheet();
        styleIndex = sheet.getStyleIndex(row, column);
        cellFormat = sheet.getCellFormat(styleIndex);
        PageBreakCollector pageCollector = context.getPageBreakCollector();
        CellValue attr = sheet.getCellValue(row, column);
        drawing = pageCollector.findSelectableBlock(sheet, row, column);
        // A missing, empty or blank cell keeps value null, which every later method treats as "no
        // content to write".
        boolean hasValue = attr != null && !attr.isEmpty() && !attr.isBlank();
        if (hasValue) {
            value = new HtmlCellValue(context, attr, row, column);
        }
        // findMergeRange reads drawing and value, so both must already be set here.
        mergeRange = findMergeRange(sheet);

        ColumnWidths sheetWidth = sheet.getColumnWidths();
        if (mergeRange != null) {
            // Registering the range lets findCellFormat of later cells map any position inside the
            // span to the format of its last cell.
            context.addMergeRange(mergeRange);
            // Example: a span over columns 2..4 takes the combined width of those three columns,
            // and the height is likewise summed over the span's rows.
            colWidth = sheetWidth.getWidth(mergeRange.getFirstColumn(), mergeRange.getLastColumn());
            rowHeight = sheet.getRowsHeight(mergeRange.getFirstRow(), mergeRange.getLastRow());
        } else {
            colWidth = sheetWidth.getWidth(column);
            rowHeight = sheet.getRowHeight(row);
        }
    }

    /**
     * Finds merged range.
     * 
     * @param sheet
     * @return
     */
    private CellRange findMergeRange(Sheet sheet) {
        // Priority: a drawing block that does not overlap content wins, then a merged region, then
        // wrapped text spilling right; the first match decides and the later checks are skipped.
        CellRange mergeCell = null;
        if (drawing != null && !drawing.overlapsContent()) {
            mergeCell = drawing.range;
        } else if (cellFormat.isMerged()) {
            mergeCell = sheet.getMergedRegions()
                    .findRange(row, column);
            // A cell inside a merged region but not at its top-left corner gets no range, so only
            // the anchor cell emits colspan/rowspan for the region.
            if (mergeCell == null || mergeCell.getFirstRow() != row || mergeCell.getFirstColumn() != column) {
                mergeCell = null;
            } else {
                // The clone, not the sheet's own region object, is kept and later added to the
                // context.
                mergeCell = (CellRange) mergeCell.clone();
            }
        } else if (value != null && value.isWrapped()) {
            int lastCol = value.getLastIndex();
            // Example: text at column 3 wrapping to last index 5 with export end column 10 gives
            // range (row,3)-(row,5); a last index past the end column, or not beyond this column,
            // gives no span.
            if (lastCol <= context.getEndCol() && lastCol > column) {
                mergeCell = new CellRange(row, column, row, lastCol);
            }
        }
        return mergeCell;
    }

    int getWidth() {
        return colWidth;
    }

    /**
     * Writes nothing when the sheet ignores alignment or when the cell's horizontal alignment
     * differs from the default style's; otherwise the align value is chosen from the kind of value
     * in the cell.
     */
    private void writeAlign(Writer writer) throws IOException {
        Sheet sheet = context.getSheet();
        if (sheet.isAlignmentIgnored()) {
            return;
        }

        CellValue attr = context.getSheet().getCellValue(row, column);
        int alExcel = cellFormat.getHorizontalAlignment();
        boolean isDefault = alExcel == sheet.getCellFormat(context.getDefaultStyle())
                .getHorizontalAlignment();
        if (isDefault) {
            // A null value is handled like a number and gets right alignment.
            if (attr == null || attr.isNumeric()) {
                writer.write(" align=right");
            } else if (attr.isText()) {
                // Text gets align=left unless the alignment is 0 or 8388608, in which case nothing
                // is written.
                if (cellFormat.getHorizontalAlignment() != 0 && cellFormat.getHorizontalAlignment() != 8388608) {
                    writer.write(" align=left");
                }
            } else if (attr.isBoolean() || attr.isError()) {
                writer.write(" align=center");
            } else if (attr.hasTextAlignment()) {
                int alOpenDoc = attr.getTextAlignment();
                // Text-alignment code 2 gives left or center depending on the same two alignment
                // values as above, 3 and 4 give center, and 17 and 33 give right; any other code
                // writes nothing.
                switch (alOpenDoc) {
                    case 2:
                        if (cellFormat.getHorizontalAlignment() != 0 && cellFormat.getHorizontalAlignment() != 8388608) {
                            writer.write(" align=left");
                        } else {
                            writer.write(" align=center");
                        }
                        break;
                    case 3:
                    case 4:
                        writer.write(" align=center");
                        break;
                    case 17:
                    case 33:
                        writer.write(" align=right");
                        break;
                }
            }
        }
    }

    /**
     * Finds cell format.
     * 
     * @param row
     * @param column
     * @return
     */
    private CellFormat findCellFormat(int row, int column) {
        // Returns the format of the bottom-right cell of the first registered span containing the
        // position, so a neighbour inside a merged block reports that block's bottom and right
        // borders; otherwise it returns the position's own format.
        CellFormat cellXf = null;
        List mergeList = context.getMergeRanges();
        for (int i = 0; i < mergeList.size(); i++) {
            CellRange range = (CellRange) mergeList.get(i);
            if (range.contains(row, column)) {
                cellXf = context.getSheet()
                        .getCellFormatAt(range.getLastRow(), range.getLastColumn());
                row = range.getLastRow();
                column = range.getLastColumn();
                break;
            }
        }

        if (cellXf == null) {
            cellXf = context.getSheet()
                    .getCellFormatAt(row, column);
        }
        return cellXf;
    }

    /**
     * Suppresses a shared edge that the neighbour already draws: if this cell has a top border and
     * the cell above has a bottom border, border-top:none is added, and the left edge is handled
     * the same way against the left cell's right border. Cells in the first exported row or column
     * keep their borders.
     */
    protected void appendBorderStyles(StringBuffer styleBuffer, int row, int column) {
        if (cellFormat.getTopBorder() != 0) {
            // if top cell-s bottom border is not none
            if (row > context.getStartRow()) {
                CellFormat topCell = findCellFormat(row - 1, column);
                int topBottom = topCell.getBottomBorder();
                if (topBottom != 0) {
                    // A semicolon is added only when the buffer already holds a declaration, so
                    // the style never starts with one.
                    if (styleBuffer.length() > 0) {
                        styleBuffer.append(";");
                    }
                    styleBuffer.append("border-top:");
                    styleBuffer.append("none");
                }
            }
        }
        if (cellFormat.getLeftBorder() != 0) {
            if (column > context.getStartCol()) {
                CellFormat leftCell = findCellFormat(row, column - 1);
                int leftRight = leftCell.getRightBorder();
                if (leftRight != 0) {
                    if (styleBuffer.length() > 0) {
                        styleBuffer.append(";");
                    }
                    styleBuffer.append("border-left:");
                    styleBuffer.append("none");
                }
            }
        }
    }

    /**
     * Writes a td with no content; spanX is the number of columns it covers, and the rowHeight
     * argument, not the field, sets the height.
     */
    void writeEmptyCell(Writer writer, int depth, int spanX, int rowHeight, boolean writeHeight) throws IOException {
        // write empty <td>
        HtmlStyleSheetWriter cssWriter = context.getStyleWriter();
        writer.write("<td");
        // The class is skipped for the default style, and also when the style writer has no rule
        // for the index.
        if (styleIndex != context.getDefaultStyle()) {
            CssStyleRule rule = cssWriter.getStyleRule(styleIndex);
            if (rule != null) {
                writer.write(" class=" + rule.getSelectorName());
            }
        }
        if (writeHeight) {
            // The attribute carries pixels while the style below carries points, both derived from
            // the same sheet-unit height.
            writer.write(" height=" + UnitConverter.toPixels(rowHeight));
        }
        if (spanX > 1) {
            writer.write(" colspan=" + spanX);
        }
        StringBuffer styleBuffer = new StringBuffer();
        if (writeHeight) {
            // The height-source marker is added only when the height differs from the sheet's
            // default row height.
            if (rowHeight != context.getSheet().getDefaultRowHeight()) {
                styleBuffer.append("mso-height-source:");
                styleBuffer.append("userset;");
            }
            styleBuffer.append("height:");
            styleBuffer.append(UnitConverter.toPoints((short) rowHeight));
            styleBuffer.append("pt");
        }

        appendBorderStyles(styleBuffer, row, column);

        // For a span wider or taller than one cell, the block's outer right and bottom edges use
        // the borders of its last cell whenever these differ in style or colour from this cell's
        // own.
        if (mergeRange != null) {
            CellFormat cell = context.getSheet()
                    .getCellFormatAt(mergeRange.getLastRow(), mergeRange.getLastColumn());

            if (mergeRange.getColumnCount() > 1 && (cellFormat.getRightBorder() != cell.getRightBorder() || cellFormat.getRightBorderColor() != cell.getRightBorderColor())) {
                if (styleBuffer.length() > 0) {
                    styleBuffer.append(";");
                }
                styleBuffer.append("border-right:");
                String borderCss = cssWriter.getStyleFactory()
                        .getBorderStyle(cell.getRightBorder(), cell.getRightBorderColor());
                styleBuffer.append(borderCss);
            }
            if (mergeRange.getRowCount() > 1 && (cellFormat.getBottomBorder() != cell.getBottomBorder() || cellFormat.getBottomBorderColor() != cell.getBottomBorderColor())) {
                if (styleBuffer.length() > 0) {
                    styleBuffer.append(";");
                }
                styleBuffer.append("border-bottom:");
                String borderCss = cssWriter.getStyleFactory()
                        .getBorderStyle(cell.getBottomBorder(), cell.getBottomBorderColor());
                styleBuffer.append(borderCss);
            }
        }

        // for the merge range
        if (mergeRange != null && !cellFormat.isMerged()) {
            if (styleBuffer.length() > 0) {
                styleBuffer.append(";");
            }

            styleBuffer.append("mso-ignore:");
            if (mergeRange.getRowCount() > 1 && mergeRange.getColumnCount() > 1) {
                styleBuffer.append("colspan-rowspan");
            } else if (mergeRange.getRowCount() > 1) {
                styleBuffer.append("rowspan");
            } else if (mergeRange.getColumnCount() > 1) {
                styleBuffer.append("colspan");
            }
        } else if (spanX > 1) {
            if (styleBuffer.length() > 0) {
                styleBuffer.append(";");
            }
            styleBuffer.append("mso-ignore:");
            styleBuffer.append("colspan");
        }
        if (styleBuffer.length() > 0) {
            writer.write(" style='" + styleBuffer.toString() + "'");
        }
        writer.write("></td>\n");
    }

    /**
     * Writes the full td for a cell that has content, a span or a drawing; writeWidth and
     * writeHeight force the size attributes, and spanning or floating cells always get both.
     */
    void writeCell(Writer writer, int depth, boolean writeWidth, boolean writeHeight) throws IOException {
        HtmlStyleSheetWriter cssWriter = context.getStyleWriter();
        boolean hasOverlap = drawing != null && drawing.overlapsContent();
        writer.write("<td");
        // When a drawing overlaps content the class is left off here and written instead on the
        // inner td built by writeContent.
        if (styleIndex != context.getDefaultStyle() && !hasOverlap) {
            CssStyleRule rule = cssWriter.getStyleRule(styleIndex);
            if (rule != null) {
                writer.write(" class=" + rule.getSelectorName());
            }
        }
        if (cellFormat.getReadingDirection() != 0) {
            writer.write(" dir=");
            // Integer.MIN_VALUE gives RTL, any other non-zero direction gives LTR, and zero writes
            // no dir attribute.
            if (cellFormat.getReadingDirection() == Integer.MIN_VALUE) {
                writer.write("RTL");
            } else {
                writer.write("LTR");
            }
        }

        // Alignment precedence: an overlapping drawing forces left, horizontal alignment 268435456
        // forces center, and otherwise writeAlign is used only for cells with a value.
        if (hasOverlap) {
            writer.write(" align=left");
        } else if (cellFormat.getHorizontalAlignment() == 268435456) {
            writer.write(" align=center");
        } else if (value != null) {
            writeAlign(writer);
        }

        boolean floating = (drawing != null && drawing.isFloating());
        if (writeHeight || mergeRange != null || floating) {
            // Example: with a two-row span the pixel height is the converted sum of both rows, not
            // just this row's height.
            writer.write(" height=" + UnitConverter.toPixels(rowHeight));
        }

        if (writeWidth || cellFormat.isWidthRequired() || mergeRange != null || floating) {
            writer.write(" width=" + colWidth);
        }

        if (mergeRange != null) {
            // colspan and rowspan are written only when they exceed 1, so a one-row wrapped-text
            // span emits only colspan.
            if (mergeRange.getColumnCount() > 1) {
                writer.write(" colspan=" + mergeRange.getColumnCount());
            }
            if (mergeRange.getRowCount() > 1) {
                writer.write(" rowspan=" + mergeRange.getRowCount());
            }
        }

        StringBuffer styleBuffer = new StringBuffer();
        if (writeHeight || mergeRange != null || floating) {
            // The (short) cast feeds toPoints, so the sheet-unit height is taken as a 16-bit
            // value.
            styleBuffer.append("height:" + UnitConverter.toPoints((short) rowHeight) + "pt");
        }

        if (writeWidth || cellFormat.isWidthRequired() || mergeRange != null || floating) {
            if (styleBuffer.length() > 0) {
                styleBuffer.append(";");
            }
            styleBuffer.append("width:" + UnitConverter.widthToPoints(colWidth, false) + "pt");
        }

        appendBorderStyles(styleBuffer, row, column);

        if (mergeRange != null) {
            CellFormat cell = context.getSheet()
                    .getCellFormatAt(mergeRange.getLastRow(), mergeRange.getLastColumn());
            if (mergeRange.getColumnCount() > 1 && (cellFormat.getRightBorder() != cell.getRightBorder() || cellFormat.getRightBorderColor() != cell.getRightBorderColor())) {
                if (styleBuffer.length() > 0) {
                    styleBuffer.append(";");
                }
                styleBuffer.append("border-right:");
                String borderCss = cssWriter.getStyleFactory()
                        .getBorderStyle(cell.getRightBorder(), cell.getRightBorderColor());
                styleBuffer.append(borderCss);
            }
            if (mergeRange.getRowCount() > 1 && (cellFormat.getBottomBorder() != cell.getBottomBorder() || cellFormat.getBottomBorderColor() != cell.getBottomBorderColor())) {
                if (styleBuffer.length() > 0) {
                    styleBuffer.append(";");
                }
                styleBuffer.append("border-bottom:");
                String borderCss = cssWriter.getStyleFactory()
                        .getBorderStyle(cell.getBottomBorder(), cell.getBottomBorderColor());
                styleBuffer.append(borderCss);
            }
        }

        // for the merge range
        if (mergeRange != null && !cellFormat.isMerged()) {
            if (styleBuffer.length() > 0) {
                styleBuffer.append(";");
            }
            styleBuffer.append("mso-ignore:");
            if (mergeRange.getRowCount() > 1 && mergeRange.getColumnCount() > 1) {
                styleBuffer.append("colspan-rowspan");
            } else if (mergeRange.getRowCount() > 1) {
                styleBuffer.append("rowspan");
            } else if (mergeRange.getColumnCount() > 1) {
                styleBuffer.append("colspan");
            }
        }

        if (styleBuffer.length() > 0) {
            writer.write(" style='" + styleBuffer.toString() + "'");
        }
        // With any drawing, only an overlapping one adds valign=top and the value's own attributes
        // are not written here; the value's attributes appear only on drawing-free cells.
        if (drawing != null) {
            if (drawing.overlapsContent()) {
                writer.write(" valign=top");
            }
        } else if (value != null) {
            writer.write(value.getCellAttributes());
        }
        writer.write(">");

        // Content is written one level deeper than the td itself.
        writeContent(writer, depth + 1);

        writer.write("</td>\n");
    }

    /**
     * Write the content of cell into HTML file.
     * 
     * @param writer
     * @param depth
     * @throws IOException
     */
    private void writeContent(Writer writer, int depth) throws IOException {
        // Three layouts: an overlapping drawing is placed in an absolutely positioned span,
        // followed by a second span with a one-cell table that repeats the cell styling and holds
        // the value; a non-overlapping drawing gets an image grid with edge gaps; otherwise only
        // the value is written. A cell with neither a drawing nor a value gets no content.
        if (drawing != null && drawing.overlapsContent()) {
            writer.write("<span style='");
            writer.write("mso-ignore:vglayout;");
            writer.write("position:absolute;");
            writer.write("z-index:1;");
            // The gaps, width and height are written as pixels straight from the block.
            writer.write("margin-left:" + drawing.getLeftGap() + "px;");
            writer.write("margin-top:" + drawing.getTopGap() + "px;");
            writer.write("width:" + drawing.getWidth() + "px;");
            writer.write("height:" + drawing.getHeight());
            writer.write("px'>\n");
            // Several segments need the grid; a single segment is cast to ChartImage and written
            // as one img.
            if (drawing.segments.size() > 1) {
                writeImageGrid(writer, depth, drawing, false);
            } else {
                ChartImage cimage = (ChartImage) drawing.segments
                        .get(0);
                writer.write("<img width=" + cimage.getWidth());
                writer.write(" height=" + cimage.getHeight());
                writer.write(" src=\"");
                String imageName = null;
                ExportContext output = context.getOutput();
                // The flag passed to getHref is true when the output has a prefix or the whole
                // workbook is being written, and false otherwise.
                if (output.getPrefix() != null || context.getWriteMode() == HtmlOutputConstants.MODE_WORKBOOK) {
                    imageName = output.getHref(cimage, true);
                } else {
                    imageName = output.getHref(cimage, false);
                }
                writer.write(imageName);
                writer.write("\">");
            }
            writer.write("</span>");
            writer.write("<span style='mso-ignore:vglayout2'>\n");
            writer.write("<table cellpadding=0 cellspacing=0>\n");
            writer.write("<tr>\n");
            writer.write("<td");
            if (styleIndex != context.getDefaultStyle()) {
                CssStyleRule rule = context.getStyleWriter()
                        .getStyleRule(styleIndex);
                if (rule != null) {
                    writer.write(" class=" + rule.getSelectorName());
                }
            }

            if (cellFormat.getReadingDirection() != 0) {
                writer.write(" dir=");
                if (cellFormat.getReadingDirection() == Integer.MIN_VALUE) {
                    writer.write("RTL");
                } else {
                    writer.write("LTR");
                }
            }

            // Unlike writeCell, the inner td always carries both height and width, since it must
            // fill the space under the floating images.
            writer.write(" height=" + UnitConverter.toPixels(rowHeight));
            writer.write(" width=" + colWidth);

            if (mergeRange != null) {
                if (mergeRange.getColumnCount() > 1) {
                    writer.write(" colspan=" + mergeRange.getColumnCount());
                }
                if (mergeRange.getRowCount() > 1) {
                    writer.write(" rowspan=" + mergeRange.getRowCount());
                }
            }

            StringBuffer styleBuffer = new StringBuffer();

            styleBuffer.append("height:" + UnitConverter.toPoints((short) rowHeight) + "pt");
            styleBuffer.append(";");
            styleBuffer.append("width:" + UnitConverter.widthToPoints(colWidth, false) + "pt");

            // Here the span's outer borders are appended before appendBorderStyles, which only
            // changes the order of declarations within the style string.
            if (mergeRange != null) {
                CellFormat cell = context.getSheet()
                        .getCellFormatAt(mergeRange.getLastRow(), mergeRange.getLastColumn());
                if (mergeRange.getColumnCount() > 1 && (cellFormat.getRightBorder() != cell.getRightBorder() || cellFormat.getRightBorderColor() != cell.getRightBorderColor())) {
                    if (styleBuffer.length() > 0) {
                        styleBuffer.append(";");
                    }
                    styleBuffer.append("border-right:");
                    String borderCss = context.getStyleWriter()
                            .getStyleFactory()
                            .getBorderStyle(cell.getRightBorder(), cell.getRightBorderColor());
                    styleBuffer.append(borderCss);
                }
                if (mergeRange.getRowCount() > 1 && (cellFormat.getBottomBorder() != cell.getBottomBorder() || cellFormat.getBottomBorderColor() != cell.getBottomBorderColor())) {
                    if (styleBuffer.length() > 0) {
                        styleBuffer.append(";");
                    }
                    styleBuffer.append("border-bottom:");
                    String borderCss = context.getStyleWriter()
                            .getStyleFactory()
                            .getBorderStyle(cell.getBottomBorder(), cell.getBottomBorderColor());
                    styleBuffer.append(borderCss);
                }
            }

            appendBorderStyles(styleBuffer, row, column);

            if (mergeRange != null && !cellFormat.isMerged()) {
                if (styleBuffer.length() > 0) {
                    styleBuffer.append(";");
                }

                styleBuffer.append("mso-ignore:");
                if (mergeRange.getRowCount() > 1 && mergeRange.getColumnCount() > 1) {
                    styleBuffer.append("colspan-rowspan");
                } else if (mergeRange.getRowCount() > 1) {
                    styleBuffer.append("rowspan");
                } else if (mergeRange.getColumnCount() > 1) {
                    styleBuffer.append("colspan");
                }
            }

            if (styleBuffer.length() > 0) {
                writer.write(" style='" + styleBuffer.toString() + "'");
            }

            // writeAlign is called only for default-style cells with a value, and its outcome
            // still depends on the checks inside it.
            if (value != null && styleIndex == context.getDefaultStyle()) {
                writeAlign(writer);
            }
            if (value != null) {
                writer.write(value.getCellAttributes());
            }
            writer.write(">");
            if (value != null) {
                writeValue(writer, value);
            }
            writer.write("</td>\n");
            writer.write("</tr>\n");
            writer.write("</table>\n");
            writer.write("</span>\n");
        } else if (drawing != null && !drawing.overlapsContent()) {
            writer.write("<span style='");
            writer.write("mso-ignore:vglayout'>\n");
            // Passing true adds leading and trailing gap cells so the grid fills the block's full
            // bounds.
            writeImageGrid(writer, depth, drawing, true);
            writer.write("</span>");
        } else if (value != null) {
            writeValue(writer, value);
        }
    }

    /**
     * Writes the display value, wrapped in an anchor when the cell has a hyperlink.
     */
    private void writeValue(Writer writer, HtmlCellValue cellValue) throws IOException {
        String link = getHyperlink();
        if (link != null) {
            // Double quotes are turned into &quot; so the link cannot end the href attribute
            // early.
            writer.write("<a href=\"" + link.replace("\"", "&quot;") + "\">");
        }
        String cellString = cellValue.getDisplayValue();
        writer.write(cellString);

        if (link != null) {
            writer.write("</a>");
        }

    }

    /**
     * Returns hyperlink from the cell.
     * 
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getHyperlink() throws UnsupportedEncodingException {
        // External links use the address, or the target when the address is null; document links
        // become "#" plus the sub-address; any other link, or no link, yields null.
        Hyperlink link = context.getSheet()
                .getHyperlinks()
                .getHyperlink(row, column);
        String href = null;
        if (link != null) {
            if (link.isExternal()) {
                if (link.getAddress() != null) {
                    href = link.getAddress();
                } else {
                    href = link.getTarget();
                }
                if (href != null) {
                    // Only a space triggers the rewrite; the string is then trimmed and every
                    // whitespace character becomes %20, so " my file.htm " becomes
                    // "my%20file.htm", while a link containing a tab but no space is left
                    // unchanged.
                    if (href.indexOf(' ') > -1) {
                        href = href.trim()
                                .replaceAll("\\s", "%20");
                    }
                }
            } else if (link.isDocumentLink()) {
                href = '#' + link.getSubAddress();
            }
        }

        return href;
    }

    /**
     * Finds index in the image list,
     * 
     * @param list
     * @param image
     * @return
     */
    private int indexOfImage(List list, ChartImage image) {
        // Finds the start boundary of the image by identity rather than equals; returns -1 when it
        // is not in the list.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            RangeBoundary bound = (RangeBoundary) list.get(i);
            if (bound.type == RangeBoundary.startType && bound.image == image) {
                return i;
            }
        }
        return index;
    }

    /**
     * Generates table to place images.
     * 
     * @param writer
     * @param depth
     * @param block
     * @throws IOException
     */
    private void writeImageGrid(Writer writer, int depth, PageBlock block, boolean doCellBlock) throws IOException {
        // Lays out images as a table grid. Each image contributes a start and an end boundary on
        // both axes; after sorting, each gap between neighbouring boundaries becomes a column
        // width or a row height. Each image is placed in the row of its top boundary, spanning to
        // its end boundaries. The marked flag and the sequence are stored on the images themselves
        // and remain set after the call.
        List imageList = block.segments;
        List rowBounds = new ArrayList();
        List colBounds = new ArrayList();

        for (int i = 0; i < imageList.size(); i++) {
            ChartImage image = (ChartImage) imageList.get(i);
            Rectangle r = image.getBounds();
            rowBounds.add(new RangeBoundary(r.y, RangeBoundary.startType, image));
            rowBounds.add(new RangeBoundary(r.y + r.height, RangeBoundary.endType, image));
            colBounds.add(new RangeBoundary(r.x, RangeBoundary.startType, image));
            colBounds.add(new RangeBoundary(r.x + r.width, RangeBoundary.endType, image));
        }
        RangeBoundaryComparator comparator = new RangeBoundaryComparator();
        Collections.sort(rowBounds, comparator);
        Collections.sort(colBounds, comparator);
        writer.write("<table cellpadding=0 cellspacing=0>\n");
        writer.write("<tr>\n");
        int left = block.bounds.x;
        int top = block.bounds.y;
        int right = block.bounds.x + block.bounds.width;
        int bottom = block.bounds.y + block.bounds.height;
        if (doCellBlock) {
            // Example: block left 100 and first column boundary 120 give a leading width of 20;
            // without doCellBlock the leading cell has zero size instead.
            writer.write("<td width=" + (((RangeBoundary) colBounds.get(0)).position - left));
            writer.write(" height=" + (((RangeBoundary) rowBounds.get(0)).position - top) + "></td>\n");
        } else {
            writer.write("<td width=0 height=0></td>\n");
        }
        // Example: column boundaries 120, 200 and 260 give spacer widths 80 and 60.
        for (int i = 1; i < colBounds.size(); i++) {
            writer.write("<td width=" + (((RangeBoundary) colBounds.get(i)).position - ((RangeBoundary) colBounds.get(i - 1)).position) + "></td>\n");
        }
        if (doCellBlock) {
            // The trailing column is written only when the block extends past the last boundary.
            int w = right - ((RangeBoundary) colBounds.get(colBounds.size() - 1)).position;
            if (w > 0) {
                writer.write("<td width=" + w + "></td>\n");
            }
        }
        writer.write("</tr>\n");
        // Example: row boundaries 120, 180, 220 and 300 with block bottom 320 give heights 60, 40
        // and 80, plus 20 for the last row when doCellBlock is set; otherwise the last row has no
        // height cell.
        for (int r = 0; r < rowBounds.size(); r++) {
            RangeBoundary rbound = (RangeBoundary) rowBounds.get(r);
            int h = -1;
            if (r < rowBounds.size() - 1) {
                h = ((RangeBoundary) rowBounds.get(r + 1)).position - rbound.position;
            } else {
                if (doCellBlock) {
                    h = bottom - ((RangeBoundary) rowBounds.get(rowBounds.size() - 1)).position;
                }
            }
            writer.write("<tr>\n");
            if (h > -1) {
                writer.write("<td height=" + h + "></td>\n");
            }
            // Only rows starting at an image's top boundary place that image; other rows hold just
            // the height cell.
            if (rbound.type == RangeBoundary.startType) {
                ChartImage image = rbound.image;
                int startC = indexOfImage(colBounds, image);
                int colSpan = 0;
                // Counts the empty columns left of the image. On reaching the column end of an
                // already placed image whose bottom row has not been passed, so it still covers
                // this row, it writes the count minus that image's stored column span as an empty
                // cell and restarts the count.
                for (int i = 0; i < startC; i++) {
                    RangeBoundary cbound = (RangeBoundary) colBounds.get(i);
                    if (cbound.image.isMarked()) {
                        if (cbound.type == RangeBoundary.endType) {
                            boolean bfound = false;
                            for (int j = 0; j < r; j++) {
                                if (((RangeBoundary) rowBounds.get(j)).image == cbound.image
                                        && ((RangeBoundary) rowBounds.get(j)).type == RangeBoundary.endType) {
                                    bfound = true;
                                    break;
                                }
                            }
                            if (!bfound) {
                                int cs = colSpan - cbound.image.getSequence();
                                if (cs > 0) {
                                    writer.write("<td" + ((cs > 1) ? " colspan=" + cs : "") + "></td>\n");
                                }
                                colSpan = 0;
                            }
                        }
                    }
                    colSpan++;
                }
                if (colSpan > 0) {
                    writer.write("<td" + ((colSpan > 1) ? " colspan=" + colSpan : "") + "></td>\n");
                }
                int rspan = 0;
                // rspan counts row boundaries up to the next boundary belonging to the same image,
                // which in sorted order is its end.
                for (int i = r + 1; i < rowBounds.size(); i++) {
                    rspan++;
                    if (((RangeBoundary) rowBounds.get(i)).image == image) {
                        break;
                    }
                }
                int cspan = 0;
                // cspan counts column boundaries up to this image's end boundary; for example, an
                // image whose end lies two boundaries after its start spans 2.
                for (int i = startC + 1; i < colBounds.size(); i++) {
                    cspan++;
                    if (((RangeBoundary) colBounds.get(i)).type == RangeBoundary.endType
                            && ((RangeBoundary) colBounds.get(i)).image == image) {
                        break;
                    }
                }
                writer.write("<td" + ((cspan > 1) ? " colspan=" + cspan : "") + ((rspan > 1) ? " rowspan=" + rspan : "") + " align=left valign=top>");
                writer.write("<img");
                writer.write(" width=" + image.getWidth());
                writer.write(" height=" + image.getHeight() + "\n");
                String imageName = null;
                ExportContext output = context.getOutput();
                if (output.getPrefix() != null || context.getWriteMode() == HtmlOutputConstants.MODE_WORKBOOK) {
                    imageName = output.getHref(image, true);
                } else {
                    imageName = output.getHref(image, false);
                }
                writer.write(" src=\"" + imageName + "\">");
                writer.write("</td>\n");
                // Storing cspan and marking the image lets later rows subtract the columns this
                // image still covers.
                image.setSequence(cspan);
                image.setMarked(true);
            }
            writer.write("</tr>\n");
        }
        writer.write("</table>\n");
    }

    /**
     * Returns true if the cell has no value and no border.
     * 
     * @return
     */
    boolean isPlain() {
        // True only when the cell has no value, no drawing, no span and no borders.
        if (value == null && drawing == null && mergeRange == null && hasNoBorders()) {
            return true;
        }
        return false;
    }

    /**
     * Returns style index.
     * 
     * @return
     */
    short getStyleIndex() {
        return styleIndex;
    }

    /**
     * Returns column index of the cell.
     * 
     * @return
     */
    int getColumn() {
        return column;
    }

    /**
     * Checks all of the cell borders
     * are none.
     *  
     * @return
     */
    private boolean hasNoBorders() {
        // Zero is the only value treated as "no border" on each of the four sides.
        if (cellFormat.getTopBorder() == 0 && cellFormat.getRightBorder() == 0 && cellFormat.getBottomBorder() == 0 && cellFormat.getLeftBorder() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns merge range of the cell.
     * 
     * @return Returns the mergeRange.
     */
    public CellRange getMergeRange() {
        return mergeRange;
    }
}
