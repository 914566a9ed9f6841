/*
 * Exports a four-sheet workbook as sink type 0 into a temporary folder. It then reads back the
 * frameset page and the files folder written beside it: per-sheet pages, tab strip, stylesheet and
 * file list. book() builds the fixture and all() pulls capture group 1 out of every regex match,
 * so each assertion compares exact sequences. The second test exports the same workbook twice to
 * the same path, hiding the chart in between, and checks that the folder reflects only the later
 * export.
 */
package com.tf.calc.view.filter.html;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.cvcalc.doc.filter.FilterSink;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A whole workbook (sink type 0) as a frameset page and its files folder. */
class WorkbookExportTest {
    @TempDir
    Path dir;

    /**
     * Collects group 1 of each successive match in document order, so the regex needs at least one
     * capturing group; no match gives an empty list.
     */
    private static List<String> all(String text, String regex) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    /** Three worksheets, the second hidden and the third active, then a chart sheet. */
    private static CalcWorkbook book() {
        // The third name mixes quotes, angle brackets and a backslash so the tests can check
        // escaping both in the script array and in the tab strip.
        CalcWorkbook book = Books.book("First", "Hidden", "Say \"<a\\b>\"", "Chart");
        book.getSheet(0).setValue(0, 0, "one");
        book.getSheet(1).setValue(0, 0, "secret");
        // The hidden sheet's text "secret" must not reach the main page, and the sheet gets no
        // page of its own.
        book.getSheet(1).setHidden(true);
        book.getSheet(2).setValue(1, 1, 2.0);
        // Sheet type 2 turns the fourth sheet into a chart sheet, exported as chart001.htm with a
        // picture of its shape.
        book.getSheet(3).setSheetType(2);
        Books.shape(book.getSheet(3), 0, 0, 0, 0, 10, 0, 4, 0, Color.BLUE);
        // Index 2 counts all four sheets; among the three listed sheets it is position 1, which
        // the ActiveSheet assertion checks.
        book.setActiveSheetIndex(2);
        return book;
    }

    @Test
    void writesFramesetAndFilesFolder() throws Exception {
        FilterSink sink = Books.sink(book(), 0, dir.resolve("book.xls"));
        Books.export(sink);

        assertEquals(dir.resolve("book.htm").toString(), sink.getResult());
        String main = Books.read(dir.resolve("book.htm"));
        assertTrue(main.contains("<link rel=File-List href=\"book.files/filelist.xml\">"));
        // With the hidden sheet skipped, the worksheets at indexes 0 and 2 become sheet001 and
        // sheet002, while the chart is numbered on its own as chart001.
        assertEquals(List.of("book.files/sheet001.htm", "book.files/sheet002.htm", "book.files/chart001.htm"),
                all(main, "<link id=\"shLink\" href=\"([^\"]+)\""));
        assertTrue(main.contains("var c_lTabs=3;"));
        // Here the name is HTML-escaped and then its backslash doubled for the script string: Say
        // "<a\b>" becomes Say &quot;&lt;a\\b&gt;&quot;. The pattern matches only single-digit
        // indexes.
        assertEquals(List.of("First", "Say &quot;&lt;a\\\\b&gt;&quot;", "Chart"), all(main, "c_rgszSh\\[\\d\\] = \"(.*)\";"));
        // The first frame opens shLink[1], the link of the active sheet.
        assertTrue(main.contains("<frame src=\\\"\"+shLink[1]+\"\\\" name=\\\"frSheet\\\""), "active sheet's page first");
        assertFalse(main.contains("secret"));
        assertTrue(main.contains("<x:ActiveSheet>1</x:ActiveSheet>"), "position among the listed sheets");

        Path files = dir.resolve("book.files");
        String tabs = Books.read(files.resolve("tabstrip.htm"));
        assertEquals(List.of("sheet001.htm", "sheet002.htm", "chart001.htm"), all(tabs, "<a href=\"([^\"]+)\""));
        assertTrue(tabs.contains(">Say &quot;&lt;a\\b&gt;&quot;</font>"));

        // Worksheet page i reports its tab index i to the parent frameset and links one folder up
        // to the main page.
        for (int i = 0; i < 2; i++) {
            String page = Books.read(files.resolve("sheet00" + (i + 1) + ".htm"));
            assertTrue(page.contains("<link id=Main-File rel=Main-File href=\"../book.htm\">"));
            assertTrue(page.contains("<link rel=File-List href=\"filelist.xml\">"));
            assertTrue(page.contains("<link rel=Stylesheet href=\"stylesheet.css\">"));
            assertTrue(page.contains("onload=\"parent.fnSetActiveSheet(" + i + ");\""));
        }
        String chart = Books.read(files.resolve("chart001.htm"));
        assertTrue(chart.contains("<link id=Main-File rel=Main-File href=\"../book.htm\">"));
        // The chart page reports tab index 2, its place among the listed sheets.
        assertTrue(chart.contains("parent.fnSetActiveSheet(2);"));
        assertTrue(chart.contains("<img src=\"image001.gif\" alt=\"Chart\">"));
        assertTrue(Books.read(files.resolve("stylesheet.css")).contains(".style0\n\t{mso-number-format:General;"));

        String list = Books.read(files.resolve("filelist.xml"));
        // Shared files come first, then the pages, then the tab strip and the list itself.
        assertEquals(List.of("stylesheet.css", "image001.gif", "sheet001.htm", "sheet002.htm", "chart001.htm",
                "tabstrip.htm", "filelist.xml"), all(list, "<o:File HRef=\"([^\"]+)\"/>"));
        // Exactly seven entries, so no stray file, such as a page for the hidden sheet, is
        // written.
        assertEquals(7, files.toFile().list().length);
    }

    @Test
    void secondExportReplacesTheFirst() throws Exception {
        CalcWorkbook book = book();
        Books.export(Books.sink(book, 0, dir.resolve("book.xls")));
        // Hiding the chart means the second export lists only two sheets.
        book.getSheet(3).setHidden(true);
        Books.export(Books.sink(book, 0, dir.resolve("book.xls")));

        Path files = dir.resolve("book.files");
        // The chart page and its image from the first export must be gone, not left behind.
        assertFalse(Files.exists(files.resolve("chart001.htm")));
        assertFalse(Files.exists(files.resolve("image001.gif")));
        assertTrue(Files.exists(files.resolve("sheet002.htm")));
    }
}
