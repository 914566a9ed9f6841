// Stand-in for the host spreadsheet program's HTML table reader. It walks the table's rows and
// cells, keeping the cell's col and row (past cells that spans cover, and past the empty rows an
// mso-xlrowspan row stands for), its baseRange, the x:arrayrange in force and the merged ranges
// (whose cells get a copy of their format with the merged flag, as the host's sheet holds a merge),
// and calls readCellValue(x:fmla or null, value, style) once for each cell that has something;
// the value is the x:num or x:str attribute where one holds it, else the cell's text.
package com.tf.cvcalc.view.filter.html.read;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeReference;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import org.jsoup.nodes.Element;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class HtmlReader {
    private static final Pattern ROW_SPAN = Pattern.compile("mso-xlrowspan:\\s*(\\d+)");

    protected Workbook book;
    protected Sheet sheet;
    protected int col;
    protected int row;
    protected CellRange baseRange;
    protected CellRange arrayRange;
    private final Map<Short, Short> mergedFormats = new HashMap<>();

    public HtmlReader(Sheet sheet, boolean opt) {
        this.sheet = sheet;
        this.book = sheet.getBook();
    }

    protected abstract void readCellValue(String formula, String value, short styleID);

    protected abstract boolean canMerge(CellRange prevMergedRange, CellRange mergedRange);

    public void read(Element table) {
        Set<Long> covered = new HashSet<>();
        CellRange merged = null;
        row = 0;
        for (Element section : table.children()) {
            for (Element tr : section.children()) {
                if (!tr.tagName().equals("tr")) {
                    continue;
                }
                col = 0;
                for (Element td : tr.children()) {
                    while (covered.contains(((long) row << 16) | col)) {
                        col++;
                    }
                    int cols = span(td, "colspan"), rows = span(td, "rowspan");
                    for (int r = row; r < row + rows; r++) {
                        for (int c = col; c < col + cols; c++) {
                            covered.add(((long) r << 16) | c);
                        }
                    }
                    if ((cols > 1 || rows > 1) && !td.attr("style").contains("mso-ignore")) {
                        CellRange range = new CellRange(row, col, row + rows - 1, col + cols - 1);
                        if (canMerge(merged, range)) {
                            merged.extend(range);
                        } else {
                            if (merged != null) {
                                addMerged(merged);
                            }
                            merged = range;
                        }
                    }
                    if (!td.attr("x:arrayrange").isEmpty()) {
                        arrayRange = RangeReference.parse(td.attr("x:arrayrange"));
                    }
                    String formula = td.hasAttr("x:fmla") ? td.attr("x:fmla") : null;
                    String value = !td.attr("x:num").isEmpty() ? td.attr("x:num")
                            : !td.attr("x:str").isEmpty() ? td.attr("x:str") : td.text();
                    if (formula != null || !value.isEmpty()) {
                        baseRange = new CellRange(row, col, row, col);
                        readCellValue(formula, value, (short) 0);
                    }
                    col += cols;
                }
                Matcher m = ROW_SPAN.matcher(tr.attr("style"));
                row += m.find() ? Integer.parseInt(m.group(1)) : 1;
            }
        }
        if (merged != null) {
            addMerged(merged);
        }
    }

    private void addMerged(CellRange range) {
        sheet.getMergedCells().add(range);
        for (int r = range.getStartRow(); r <= range.getEndRow(); r++) {
            for (int c = range.getStartColumn(); c <= range.getEndColumn(); c++) {
                sheet.setStyle(r, c, mergedFormats.computeIfAbsent(sheet.getStyleIndex(r, c), i -> {
                    CellFormat format = sheet.getCellFormat(i).copy();
                    format.merged = true;
                    return book.addCellFormat(format);
                }));
            }
        }
    }

    private static int span(Element td, String name) {
        return td.attr(name).isEmpty() ? 1 : Integer.parseInt(td.attr(name));
    }
}
