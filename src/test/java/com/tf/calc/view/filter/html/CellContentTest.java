/*
 * Exports small workbooks through the HTML filter and reads each page back with Books.grid as td
 * elements keyed "row,col", so each assertion checks what a given sheet position shows or carries.
 * The cases cover plain values on both page types; the x: attributes for value kinds, formulas,
 * array formulas, rich text and links; merged and overflowing text; and column widths, row heights
 * and collapsed empty rows.
 */
package com.tf.calc.view.filter.html;

import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.cvcalc.base.format.CellFont;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.FilterSink;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What a page shows, computed from the sheet. */
class CellContentTest {
    @TempDir
    Path dir;

    private String page(CalcWorkbook book, int type) throws Exception {
        FilterSink sink = Books.sink(book, type, dir.resolve("page.htm"));
        // A type 2 sink with neither a sheet index nor ranges exports the whole book, so the range
        // page must name sheet 0 to get a single page of this sheet.
        if (type == 2) {
            sink.setSheetIndex(0);
        }
        Books.export(sink);
        return Books.read(dir.resolve("page.htm"));
    }

    @Test
    void everyValueInItsOwnRowAndColumn() throws Exception {
        CalcWorkbook book = Books.book("S");
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 7; c++) {
                // Each value encodes its own position: row 1, column 3 holds 103.0, which is shown
                // as "103".
                book.getSheet(0).setValue(r, c, r * 100.0 + c);
            }
        }
        for (int type = 1; type <= 2; type++) {
            Map<String, Element> grid = Books.grid(page(book, type));
            for (int r = 0; r < 2; r++) {
                for (int c = 0; c < 7; c++) {
                    assertEquals(String.valueOf(r * 100 + c), grid.get(r + "," + c).text(), "type " + type + " " + r + "," + c);
                }
            }
            // Two rows by 7 columns give 14 positions. Any extra td would add keys and break this
            // count.
            assertEquals(14, grid.size());
        }
    }

    @Test
    void valueAttributesFormulasRichTextAndLinks() throws Exception {
        CalcWorkbook book = Books.book("S");
        CalcSheet s = (CalcSheet) book.getSheet(0);
        s.setValue(0, 0, 0.5);
        s.setValue(0, 1, 2.0);
        s.setValue(0, 2, true);
        s.setError(0, 3, "#DIV/0!");
        s.setValue(0, 4, "'quoted");
        s.setFormula(1, 0, "=A1+B1", 2.5);
        s.setFormula(1, 1, "=\"a\"&\"b\"", "ab");
        s.setFormula(1, 2, "={1,2}", 1.0);
        s.setFormula(1, 3, "={1,2}", 2.0);
        // The table entry covers row 1, columns 2 to 3, which the page writes as x:arrayrange
        // C2:D2 on the top-left cell only.
        s.getArrayFormulaTable().add(new ArrayFormula(0, new CellRange(1, 2, 1, 3), "={1,2}".getBytes(), (byte) 0));
        short bold = book.addFont(new CellFont("Arial", 10));
        s.setValue(2, 0, "rich text");
        // The runs start at character 0 with font 0 and at character 5 with the added font. So
        // "rich " stays plain and "text" is wrapped in the font1 class.
        s.setTextRuns(2, 0, new TextRun[] {new TextRun(0, (short) 0), new TextRun(5, bold)});
        s.setValue(2, 1, "ext");
        // The space in the external address must come out percent-encoded as %20.
        s.getHyperlinks().add(2, 1, new Hyperlink("http://host/a b.htm", null));
        s.setValue(2, 2, "doc");
        // A link that has only a location inside the book becomes a fragment href, #S!A1.
        s.getHyperlinks().add(2, 2, new Hyperlink(null, "S!A1"));

        Map<String, Element> grid = Books.grid(page(book, 1));
        // 0.5 is shown as its own value, so x:num is present but empty. 2.0 is shown as "2", so
        // the exact value goes into x:num.
        assertEquals("", grid.get("0,0").attr("x:num"));
        assertTrue(grid.get("0,0").hasAttr("x:num"));
        assertEquals("2.0", grid.get("0,1").attr("x:num"), "the value when the shown text differs");
        assertEquals("2", grid.get("0,1").text());
        assertEquals("TRUE", grid.get("0,2").attr("x:bool"));
        assertEquals("#DIV/0!", grid.get("0,3").attr("x:err"));
        // The leading apostrophe stays in x:str but is dropped from the shown text.
        assertEquals("'quoted", grid.get("0,4").attr("x:str"));
        assertEquals("quoted", grid.get("0,4").text());
        assertEquals("=A1+B1", grid.get("1,0").attr("x:fmla"));
        assertEquals("2.5", grid.get("1,0").text());
        assertEquals("=\"a\"&\"b\"", grid.get("1,1").attr("x:fmla"));
        assertEquals("C2:D2", grid.get("1,2").attr("x:arrayrange"));
        assertEquals("={1,2}", grid.get("1,2").attr("x:fmla"));
        assertFalse(grid.get("1,3").hasAttr("x:fmla"), "only the top-left cell carries the array formula");
        assertEquals("rich <font class=\"font1\">text</font>", grid.get("2,0").html());
        assertEquals("http://host/a%20b.htm", grid.get("2,1").selectFirst("a").attr("href"));
        assertEquals("#S!A1", grid.get("2,2").selectFirst("a").attr("href"));
    }

    @Test
    void mergedAndSpillingCells() throws Exception {
        CalcWorkbook book = Books.book("S");
        Sheet s = book.getSheet(0);
        CellFormat merged = new CellFormat();
        merged.merged = true;
        short m = book.addCellFormat(merged);
        // Each of the four cells of A1:B2 carries the merged format, and the range is also
        // registered as merged.
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 2; c++) {
                s.setStyle(r, c, m);
            }
        }
        s.setValue(0, 0, "merged");
        s.getMergedCells().add(new CellRange(0, 0, 1, 1));
        s.setValue(0, 2, "end");
        s.setValue(2, 0, "a long text that spills over the next cells");
        // A 13-digit whole number in a default-width column is wider than its cell, and it is
        // expected as a run of # signs.
        s.setValue(2, 4, 1234567890123.0);
        // This text in column 4, the last column with data, has nowhere to spill. Its overflow
        // goes into a hidden span, while text() still returns the whole string.
        s.setValue(3, 4, "tail text longer than its column");
        s.setValue(4, 0, "a long text with a conditional format");
        // The conditional format on row 4, column 0 keeps that long text from spilling into a
        // colspan.
        book.getConditionalFormats().setFormat(0, 4, 0, "red when long");

        String page = page(book, 2);
        Map<String, Element> grid = Books.grid(page);
        Element top = grid.get("0,0");
        assertEquals("2", top.attr("colspan"));
        assertEquals("2", top.attr("rowspan"));
        assertEquals(top, grid.get("1,1"));
        assertEquals("end", grid.get("0,2").text());

        Element spill = grid.get("2,0");
        assertTrue(spill.attr("style").contains("mso-ignore:colspan"));
        assertTrue(Integer.parseInt(spill.attr("colspan")) > 1);
        assertFalse(spill.html().contains("display:none"));
        assertTrue(grid.get("2,4").text().matches("#+"), "a whole number too wide is shown as #");
        Element tail = grid.get("3,4");
        assertTrue(tail.selectFirst("span[style=display:none]").text().length() > 0, "the part past the last column is hidden");
        assertEquals("tail text longer than its column", tail.text());
        assertFalse(grid.get("4,0").hasAttr("colspan"), "conditionally formatted text does not spill");
    }

    @Test
    void columnsRowHeightsAndEmptyRows() throws Exception {
        CalcWorkbook book = Books.book("S");
        Sheet s = book.getSheet(0);
        // The default width of 64 px is written as 48.0pt. The set widths of 100 and 80 come out
        // as 75.0pt and 60.0pt, the same 3/4 ratio, and each width change starts a new col.
        s.setColumn(1, 100, (short) 0);
        s.setColumn(2, 80, (short) 0);
        s.setValue(0, 0, "a");
        s.setValue(0, 3, "b");
        // Row 1, set to 400, is written as height 26 and 20.0pt, with userset as the height
        // source.
        s.setRowHeight(1, (short) 400);
        s.setValue(1, 0, "tall");
        s.setValue(6, 0, "after");
        s.setValue(300, 0, "far");

        String page = page(book, 1);
        assertTrue(page.contains("<col width=64 style='width:48.0pt'>\n"
                + "<col width=100 style='mso-width-source:userset;mso-width-alt:2844;width:75.0pt'>\n"
                + "<col width=80 style='mso-width-source:userset;mso-width-alt:2275;width:60.0pt'>\n"
                + "<col width=64 style='width:48.0pt'>\n"), "a width change starts a new col");
        assertTrue(page.contains("<tr height=26 style='mso-height-source:userset;height:20.0pt'>"));
        // Empty rows 2 to 5 become one tr with mso-xlrowspan:4. Four default rows of 17 px and
        // 12.75pt give 68 and 51.0pt. Books.grid steps its row counter by that span, so "after"
        // lands on row 6.
        assertTrue(page.contains("<tr height=68 style='height:51.0pt;mso-xlrowspan:4'>"), "rows 2 to 5 in one");
        assertEquals("after", Books.grid(page).get("6,0").text());
        // Row 300 shows that type 1 pages do not stop at row 255.
        assertEquals("far", Books.grid(page).get("300,0").text(), "book pages reach past row 255");
        // The type 2 page of the same sheet writes each empty row itself rather than collapsing
        // them.
        assertFalse(page(book, 2).contains("mso-xlrowspan"), "range pages write every row");
    }
}
