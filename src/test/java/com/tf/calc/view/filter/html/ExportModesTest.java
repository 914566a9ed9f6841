/*
 * Drives the HTML filter through its sink settings on a two-sheet book in which each cell holds
 * its own sheet name, row and column, so finding a text such as ">A34<" tells which sheet and
 * cells a page took. The sink type, sheet index, range list and properties choose between a
 * single-sheet page with workbook XML, a range page, the whole book, and a direct write into
 * memory through the cell writer factory. The assertions also cover the sink's result path, pane
 * options for frozen and split views, row limits, URL prefixes and image file lists.
 */
package com.tf.calc.view.filter.html;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.view.filter.html.write.CellWriterFactory;
import com.tf.calc.view.filter.html.write.MemoryExportContext;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.FilterSink;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One sheet as a page (type 1), a range (type 2), and a page in memory. */
class ExportModesTest {
    @TempDir
    Path dir;

    /** Two sheets of 4 rows by 5 columns holding "A12" for sheet A, row 1, column 2; B is active. */
    private static CalcWorkbook book() {
        CalcWorkbook book = Books.book("A", "B");
        for (int s = 0; s < 2; s++) {
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 5; c++) {
                    // "A12" means sheet A, row 1, column 2. Rows and columns here are single
                    // digits, so no two cells hold the same text.
                    book.getSheet(s).setValue(r, c, book.getSheet(s).getName() + r + c);
                }
            }
        }
        // Sheet B is made active so that an explicit index 0 can be told apart from the
        // active-sheet choice.
        book.setActiveSheetIndex(1);
        return book;
    }

    private String export(CalcWorkbook book, int type, int sheet, CellRange range) throws Exception {
        FilterSink sink = Books.sink(book, type, dir.resolve("out.htm"));
        sink.setSheetIndex(sheet);
        if (range != null) {
            RangeList ranges = new RangeList();
            ranges.add(range);
            // The whole data range is always appended second, so a page showing only the first
            // range proves that later ranges are ignored.
            ranges.add(new CellRange(0, 0, 3, 4));
            sink.setRanges(ranges);
        }
        Books.export(sink);
        return Books.read(dir.resolve("out.htm"));
    }

    @Test
    void singleSheetPageInWorkbookForm() throws Exception {
        CalcWorkbook book = book();
        // Only sheet A's active row is moved, yet the page must still mark the sheet with
        // x:Selected.
        book.getSheet(0).getSelection().activeRow = 1;
        FilterSink sink = Books.sink(book, 1, dir.resolve("one.xls"));
        sink.setSheetIndex(0);
        HtmlExportFilter filter = Books.export(sink);

        // The .xls target is replaced by one.htm, and that path is stored as the sink's result.
        assertEquals(dir.resolve("one.htm").toString(), sink.getResult());
        String page = Books.read(dir.resolve("one.htm"));
        assertTrue(page.contains(">A34</td>") && !page.contains(">B00<"));
        assertTrue(page.contains(".style0\n\t{mso-number-format:General;"), "styles inline");
        assertTrue(page.contains("<!--[if gte mso 9]><xml>\n<x:ExcelWorkbook>\n<x:ExcelWorksheets>\n"
                + "<x:ExcelWorksheet>\n<x:Name>A</x:Name>\n"));
        assertTrue(page.contains("<x:Selected/>"));
        assertFalse(page.contains("mso-xlrowspan"), "no rows past the data");
        assertFalse(page.contains("File-List"), "no images, no file list");
        // With no shape on sheet A, the page gets no companion folder and no file list link.
        assertFalse(Files.exists(dir.resolve("one.files")));
        assertEquals(4, filter.getWriteState());

        // A shape on the active sheet B makes the next page write two.files with a gif and a
        // File-List link.
        Books.shape(book.getSheet(1), 0, 0, 0, 0, 1, 0, 1, 0, Color.RED);
        sink = Books.sink(book, 1, dir.resolve("two.htm"));
        Books.export(sink);
        page = Books.read(dir.resolve("two.htm"));
        assertTrue(page.contains(">B34</td>"), "index -1 is the active sheet");
        assertTrue(page.contains("<x:Selected/>"), "a sheet with content lists its options at any selection");
        assertTrue(page.contains("<link rel=File-List href=\"two.files/filelist.xml\">"));
        assertTrue(Files.exists(dir.resolve("two.files/image001.gif")));
    }

    private static List<String> panes(String page) {
        // Collects the digit of each x:Number pane entry, in page order.
        return Pattern.compile("<x:Number>(\\d)</x:Number>").matcher(page).results().map(m -> m.group(1)).toList();
    }

    @Test
    void frozenSheetListsFourPanesAndSplitSheetTwo() throws Exception {
        CalcWorkbook book = book();
        Sheet sheet = book.getSheet(1);
        sheet.getSelection().activeRow = 3;
        Sheet.View view = sheet.getView();
        view.frozen = true;
        // Frozen at 2 rows and 1 column with pane 0 active, the page writes four pane entries: 3,
        // 1, 2, 0.
        view.horizontalSplit = view.topRowBottomPane = 2;
        view.verticalSplit = view.leftColumnRightPane = 1;
        view.activePane = 0;
        String frozen = export(book, 1, 1, null);
        assertTrue(frozen.contains("<x:FreezePanes/>\n<x:SplitHorizontal>2</x:SplitHorizontal>\n"
                + "<x:TopRowBottomPane>2</x:TopRowBottomPane>\n<x:SplitVertical>1</x:SplitVertical>\n"
                + "<x:LeftColumnRightPane>1</x:LeftColumnRightPane>\n<x:ActivePane>0</x:ActivePane>\n"));
        assertEquals(List.of("3", "1", "2", "0"), panes(frozen));

        view.frozen = false;
        view.split = true;
        // With a split and the vertical split set to 0, only the horizontal options are written,
        // and the pane list drops to 3 and 2.
        view.verticalSplit = 0;
        view.activePane = 2;
        String split = export(book, 1, 1, null);
        assertFalse(split.contains("<x:FreezePanes/>"));
        assertTrue(split.contains("<x:SplitHorizontal>2</x:SplitHorizontal>\n<x:TopRowBottomPane>2</x:TopRowBottomPane>\n"
                + "<x:ActivePane>2</x:ActivePane>\n"));
        assertEquals(List.of("3", "2"), panes(split));
    }

    @Test
    void rangeExportBranches() throws Exception {
        CalcWorkbook book = book();
        // Sheet A's view range is B2:C3, and only the branch with index 0 and no ranges uses it.
        book.getSheet(0).getView().range = new CellRange(1, 1, 2, 2);

        // Index -1 with no ranges gives the whole book: a tab script counting 2 sheets, with
        // sheet002.htm in out.files.
        String page = export(book, 2, -1, null);
        assertTrue(page.contains("var c_lTabs=2;"), "neither: the whole book");
        assertTrue(Files.exists(dir.resolve("out.files/sheet002.htm")));

        page = export(book, 2, 0, null);
        assertTrue(page.contains(">A11<") && page.contains(">A22<"));
        assertFalse(page.contains(">A10<") || page.contains(">A23<") || page.contains(">A33<"), "the view range");

        // Index -1 with ranges takes the active sheet B and only the first range, rows 2 to 3 and
        // columns 3 to 4.
        page = export(book, 2, -1, new CellRange(2, 3, 3, 4));
        assertTrue(page.contains(">B23<") && page.contains(">B34<"));
        assertFalse(page.contains(">B22<") || page.contains(">A"), "the active sheet, the first range only");

        page = export(book, 2, 0, new CellRange(0, 0, 0, 1));
        assertTrue(page.contains(">A00<") && page.contains(">A01<"));
        assertFalse(page.contains(">A02<") || page.contains(">A10<") || page.contains(">B"));
        // Range pages leave out the .style0 rule but still write the rt rule.
        assertFalse(page.contains(".style0"), "range pages have no .style0");
        assertTrue(page.contains("rt\n\t{color:windowtext;"));
    }

    @Test
    void limitCapsRowsAndPrefixLeadsLinks() throws Exception {
        CalcWorkbook book = book();
        Books.shape(book.getSheet(1), 0, 0, 0, 0, 1, 0, 1, 0, Color.RED);
        FilterSink sink = Books.sink(book, 2, dir.resolve("range.htm"));
        RangeList ranges = new RangeList();
        ranges.add(new CellRange(0, 0, 3, 4));
        sink.setRanges(ranges);
        // A limit of 1 keeps rows 0 and 1: B14, in row 1, is written and B20 is not.
        sink.setProperty("limit", 1);
        // The prefix goes in front of the companion folder path in each image src.
        sink.setProperty("prefixUrl", "http://host/x/");
        Books.export(sink);

        assertNull(sink.getResult(), "type 2 stores no result");
        String page = Books.read(dir.resolve("range.htm"));
        assertTrue(page.contains(">B14<"));
        assertFalse(page.contains(">B20<"), "rows past the limit");
        assertTrue(page.contains("src=\"http://host/x/range.files/image001.gif\""));
    }

    @Test
    void resultAlreadyOnTheSinkIsKept() throws Exception {
        FilterSink sink = Books.sink(book(), 0, dir.resolve("book.xls"));
        // A result set on the sink before export is still there afterwards.
        sink.setResult("earlier");
        Books.export(sink);
        assertEquals("earlier", sink.getResult());
    }

    @Test
    void writesPageIntoMemory() throws Exception {
        MemoryExportContext memory = new MemoryExportContext(dir.resolve("mem.htm").toString());
        // Writes sheet A's B2:D3, with -1 as the third argument, as a whole html document into the
        // memory context. Nothing is written to the path it was given.
        CellWriterFactory.createSheetWriter(book().getSheet(0), new CellRange(1, 1, 2, 3), -1).writeWith(memory);

        String page = memory.getContent();
        assertTrue(page.startsWith("<html ") && page.endsWith("</html>"));
        assertTrue(page.contains(">A11<") && page.contains(">A23<"));
        assertFalse(page.contains(">A10<"));
        assertFalse(Files.exists(dir.resolve("mem.htm")));
    }
}
