package com.tf.calc.view.filter.html;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.view.filter.ViewFilterProvider;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetAnchor;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterSink;
import com.tf.drawing.Shape;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helpers: workbooks built as the host builds them, exports run as the host runs them. */
final class Books {

    private Books() {
    }

    static CalcWorkbook book(String... sheetNames) {
        CalcWorkbook book = new CalcWorkbook();
        for (String name : sheetNames) {
            book.addSheet(name);
        }
        return book;
    }

    /**
     * A rectangle shape anchored at two corners, each (row, offset in 1/256 of its height,
     * column, offset in 1/1024 of its width), filled with the colour.
     */
    static Shape shape(Sheet s, int r1, int dy1, int c1, int dx1, int r2, int dy2, int c2, int dx2, Color fill) {
        Shape shape = new Shape();
        // Each corner is given as row, row offset, column, column offset, in that order.
        shape.setAnchor(new SheetAnchor(s, new CellAnchor(r1, dy1, c1, dx1, r2, dy2, c2, dx2)));
        shape.fill = fill;
        // The shape must be in the sheet's own list for an export to see it.
        s.getShapeList().add(shape);
        return shape;
    }

    static FilterSink sink(Workbook book, int type, Path target) {
        return new FilterSink(book, type, target.toString());
    }

    static HtmlExportFilter export(FilterSink sink) throws IOException {
        // The filter comes from the provider as type 4, not from a direct constructor.
        HtmlExportFilter filter = (HtmlExportFilter) new ViewFilterProvider().createFilter(4);
        filter.setSink(sink);
        filter.export();
        return filter;
    }

    /** The cells of the page's table by sheet position, each as its td element (covered positions hold the spanning one). */
    static Map<String, Element> grid(String page) {
        Map<String, Element> grid = new HashMap<>();
        int row = 0;
        // Only the body table's own rows are read. Nested tables are skipped.
        for (Element tr : Jsoup.parse(page).select("body > table > tbody > tr")) {
            int col = 0;
            for (Element td : tr.children()) {
                // Positions already filled by a rowspan from an earlier row are skipped.
                while (grid.containsKey(row + "," + col)) {
                    col++;
                }
                int rows = td.hasAttr("rowspan") ? Integer.parseInt(td.attr("rowspan")) : 1;
                int cols = td.hasAttr("colspan") ? Integer.parseInt(td.attr("colspan")) : 1;
                for (int r = row; r < row + rows; r++) {
                    for (int c = col; c < col + cols; c++) {
                        // A spanning cell is stored under every position it covers, so grid.size()
                        // counts positions, not td elements.
                        grid.put(r + "," + c, td);
                    }
                }
                col += cols;
            }
            // A row carrying mso-xlrowspan:N stands for N sheet rows. With rows 2 to 5 merged, the
            // next tr is row 6.
            Matcher span = Pattern.compile("mso-xlrowspan:(\\d+)").matcher(tr.attr("style"));
            row += span.find() ? Integer.parseInt(span.group(1)) : 1;
        }
        return grid;
    }

    static String read(Path file) throws IOException {
        // UTF-8 matches the charset declared in the page's meta element.
        return Files.readString(file, StandardCharsets.UTF_8);
    }
}
