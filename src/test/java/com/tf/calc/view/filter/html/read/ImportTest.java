/*
 * Reads HTML tables into a new workbook through the type 3 filter and checks the resulting cells,
 * formulas, array formulas and merges. It also round-trips a page through the type 4 export
 * filter. read() writes the markup to a temporary file and returns the workbook the filter builds.
 * shown() renders a cell as its formula text, a space, then its value text, so one string
 * comparison covers both. The round-trip test exports sheet 0 with sink types 1 and 2, reads each
 * page back, and compares the first three rows and five columns cell by cell.
 */
package com.tf.calc.view.filter.html.read;

import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.view.filter.SecondaryViewFilterProvider;
import com.tf.calc.view.filter.ViewFilterProvider;
import com.tf.calc.view.filter.html.HtmlBookFilter;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.filter.FilterSink;
import com.tf.cvcalc.doc.util.Cell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** HTML read into a new workbook (type 3). */
class ImportTest {
    @TempDir
    Path dir;

    private Workbook read(String html) throws Exception {
        // Naming the file by the markup's hash keeps separate reads in one test on separate files.
        Path in = dir.resolve("in" + html.hashCode() + ".htm");
        Files.writeString(in, html);
        HtmlBookFilter filter = (HtmlBookFilter) new SecondaryViewFilterProvider().createFilter(3);
        return filter.read(in.toFile());
    }

    private static String shown(Workbook book, Sheet sheet, int row, int col) {
        Cell cell = sheet.getCell(row, col);
        // For a formula cell the bytes are decoded with the platform charset; for example a cell
        // with =A1*2 caching 3 gives "=A1*2 3".
        return (cell.isFormula() ? new String(cell.getFormulaBytes()) + " " : "") + cell.getValueText(book);
    }

    @Test
    void readsTableIntoNewWorkbook() throws Exception {
        Workbook book = read("<table><tr><td>1.5</td><td>TRUE</td><td>text</td><td>x</td></tr>"
                + "<tr><td x:fmla=\"=A1*2\">3</td><td>#N/A</td></tr></table>");

        assertTrue(book instanceof CalcWorkbook);
        // One sheet, as the default book settings give, even though the HTML holds one table.
        assertEquals(1, book.getSheetCount(), "the settings' sheet count");
        assertEquals("Arial", book.getFontTable().getFont(0).getName(), "the option defaults");
        Sheet sheet = book.getSheet(0);
        assertEquals(1.5, sheet.getCell(0, 0).getNumber());
        assertTrue(sheet.getCell(0, 1).isBoolean());
        assertEquals("text", shown(book, sheet, 0, 2));
        assertEquals("x", shown(book, sheet, 0, 3));
        assertEquals("=A1*2 3", shown(book, sheet, 1, 0));
        assertTrue(sheet.getCell(1, 1).isError());
    }

    @Test
    void readsNumbersLiteralsArraysAndFallsBackToText() throws Exception {
        Workbook book = read("<table>"
                + "<tr><td>12.5</td><td x:num=\"0.125\">0.13</td><td>false</td><td>#DIV/0!</td><td>#name?</td>"
                + "<td x:fmla=\"=&quot;a&quot;\">a</td></tr>"
                + "<tr><td x:fmla=\"={1,2}\" x:arrayrange=\"A2:B3\">1</td><td>2</td><td colspan=2 rowspan=2>merged</td>"
                + "<td x:fmla=\"=SUM(\">bad</td><td>=1+</td></tr>"
                + "<tr><td>3</td><td>4</td><td>after</td></tr></table>");
        CalcSheet sheet = (CalcSheet) book.getSheet(0);

        assertEquals(12.5, sheet.getCell(0, 0).getNumber());
        // The x:num attribute wins over the shown 0.13.
        assertEquals(0.125, sheet.getCell(0, 1).getNumber(), "x:num holds the value");
        assertEquals("FALSE", shown(book, sheet, 0, 2));
        assertEquals("#DIV/0!", shown(book, sheet, 0, 3));
        // Error text is matched regardless of case and stored in upper case.
        assertEquals("#NAME?", shown(book, sheet, 0, 4));
        // The &quot; entities in x:fmla decode to quotes, giving the formula ="a" with cached "a".
        assertEquals("=\"a\" a", shown(book, sheet, 0, 5));

        assertEquals(1, sheet.getArrayFormulaTable().size());
        assertEquals("A2:B3", sheet.getArrayFormulaTable().get(2, 1).getRange().toString());
        assertEquals("={1,2}", new String(sheet.getArrayFormulaTable().get(2, 1).getFormulaBytes()));
        // A2:B3 is rows 1-2, columns 0-1, so the array takes over the cells 3 and 4 the third row
        // gave as plain values.
        for (int r = 1; r <= 2; r++) {
            for (int c = 0; c <= 1; c++) {
                assertTrue(sheet.getCell(r, c).isFormula(), "the array fills " + r + "," + c);
            }
        }
        // Only the array's top-left cell is queued for recalculation.
        assertEquals(List.of(sheet.getCell(1, 0)), ((CalcWorkbook) book).getRecalcList());

        // The span starts at row 1, column 2, so two by two gives C2:D3. On the next row columns 2
        // and 3 are covered, which puts "after" at column 4.
        assertEquals(List.of("C2:D3"), sheet.getMergedCells().stream().map(CellRange::toString).toList());
        assertEquals("merged", shown(book, sheet, 1, 2));
        assertEquals("after", shown(book, sheet, 2, 4), "spans push later cells along");
        assertEquals("bad", shown(book, sheet, 1, 4));
        // The unparsable =SUM( is dropped and the cell keeps its shown text "bad".
        assertFalse(sheet.getCell(1, 4).isFormula(), "a refused formula becomes text");
        // Text starting with = but lacking x:fmla stays plain text.
        assertEquals("=1+", shown(book, sheet, 1, 5));
        assertTrue(sheet.getCell(1, 5).isText());
    }

    @Test
    void exportedPageReadsBackToTheSameCells() throws Exception {
        String html = "<table><tr><td>1.5</td><td>TRUE</td><td>#N/A</td><td>text</td><td x:fmla=\"=A1*2\">3</td></tr>"
                + "<tr><td></td><td>7</td><td>'quoted</td></tr><tr><td colspan=2 rowspan=2>merged</td><td>x</td></tr></table>";
        Workbook book = read(html);
        for (int type = 1; type <= 2; type++) {
            Path out = dir.resolve("out" + type + ".htm");
            ExportFilter filter = (ExportFilter) new ViewFilterProvider().createFilter(4);
            FilterSink sink = new FilterSink(book, type, out.toString());
            sink.setSheetIndex(0);
            filter.setSink(sink);
            filter.export();

            Workbook again = read(Files.readString(out));
            // The span in the third row, two by two from column 0, covers A3:B4.
            assertEquals(List.of("A3:B4"), again.getSheet(0).getMergedCells().stream().map(CellRange::toString).toList());
            // Empty, quoted and formula cells must all survive the export and the second read.
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 5; c++) {
                    assertEquals(shown(book, book.getSheet(0), r, c), shown(again, again.getSheet(0), r, c), r + "," + c);
                }
            }
        }
        // The empty source cell still reports no formula bytes after both exports.
        assertNull(book.getSheet(0).getCell(1, 0).getFormulaBytes());
    }
}
