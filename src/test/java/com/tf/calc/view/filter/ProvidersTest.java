/*
 * Checks the two view filter providers and the HTML export filter from the outside: which filter
 * each provider builds for a given type code, what status the export filter reports before and
 * after a run, and how failures reach the caller. Each test builds its own workbook and writes
 * under a JUnit temporary directory, so no test depends on another's files.
 */
package com.tf.calc.view.filter;

import com.tf.calc.ctrl.filter.ExportFilterProvider;
import com.tf.calc.ctrl.filter.ImportFilterProvider;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.view.filter.html.HtmlBookFilter;
import com.tf.calc.view.filter.html.HtmlExportFilter;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.doc.filter.Filter;
import com.tf.cvcalc.doc.filter.FilterSink;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The providers' types, the writer's status and failures. */
class ProvidersTest {
    @TempDir
    Path dir;

    @Test
    void ownTypesMakeNewFiltersOthersGoToTheInheritedProvider() {
        ViewFilterProvider export = new ViewFilterProvider();
        Filter first = export.createFilter(4);
        assertTrue(first instanceof HtmlExportFilter);
        // Each call must build a new filter; getting the same instance back twice fails here.
        assertNotSame(first, export.createFilter(4));
        // A code the view provider does not handle must give what the inherited export provider
        // gives for it, compared with equals.
        assertEquals(new ExportFilterProvider().createFilter(3), export.createFilter(3));

        SecondaryViewFilterProvider imports = new SecondaryViewFilterProvider();
        Filter reader = imports.createFilter(3);
        assertTrue(reader instanceof HtmlBookFilter);
        assertNotSame(reader, imports.createFilter(3));
        // On the import side it is the other way round: code 3 builds the HTML book reader here,
        // and code 4 must match the inherited import provider.
        assertEquals(new ImportFilterProvider().createFilter(4), imports.createFilter(4));
    }

    @Test
    void reportsTheWritersStatusAfterExport() throws Exception {
        CalcWorkbook book = new CalcWorkbook();
        book.addSheet("S").setValue(0, 0, 1.0);
        HtmlExportFilter filter = (HtmlExportFilter) new ViewFilterProvider().createFilter(4);
        filter.setSink(new FilterSink(book, 1, dir.resolve("s.htm").toString()));
        // Before export, both the file type and the write state read 0. After a run on a type 1
        // sink, both read 4 and the depth is back at 0.
        assertEquals(0, filter.getFileType());
        assertEquals(0, filter.getWriteState());

        filter.export();
        assertEquals(4, filter.getFileType());
        assertEquals(4, filter.getWriteState());
        assertEquals(0, filter.getDepth());
    }

    @Test
    void failuresReachTheCallerAsFilterException3() throws Exception {
        CalcWorkbook book = new CalcWorkbook();
        book.addSheet("S").setValue(0, 0, 1.0);
        HtmlExportFilter filter = new HtmlExportFilter();
        // The sink is built with type 7, and the export is expected to end in FilterException code
        // 3.
        filter.setSink(new FilterSink(book, 7, dir.resolve("s.htm").toString()));
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // System.err is swapped for a buffer so the test can check that the failure prints no
        // stack trace; the finally restores it even when the assertion fails.
        System.setErr(new PrintStream(trace));
        try {
            assertEquals(3, assertThrows(FilterException.class, filter::export).getCode());
        } finally {
            System.setErr(err);
        }
        assertEquals("", trace.toString(), "no stack trace with debug off");

        // A regular file used as a parent directory makes the write itself fail, and that I/O
        // failure must also reach the caller as code 3.
        File notADirectory = Files.writeString(dir.resolve("file"), "x").toFile();
        filter.setSink(new FilterSink(book, 0, new File(notADirectory, "book.xls").getPath()));
        assertEquals(3, assertThrows(FilterException.class, filter::export).getCode());
    }
}
