// Stand-in for the host spreadsheet program's shared HTML import base. It parses the file with
// jsoup and reads each top-level table into a sheet of the book (the first table into the first
// sheet) through the reader that the subclass creates.
package com.tf.cvcalc.view.filter.html;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.Filter;
import com.tf.cvcalc.view.filter.html.read.HtmlReader;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.IOException;

public abstract class HtmlFilter implements Filter {
    protected Workbook book;

    public HtmlFilter(Workbook book) {
        this.book = book;
    }

    protected abstract HtmlReader createReader(Sheet sheet, boolean opt);

    protected abstract void initBook(Workbook book);

    /** Reads the HTML file into the book and returns it. */
    public Workbook read(File file) throws IOException {
        initBook(book);
        int n = 0;
        for (Element table : Jsoup.parse(file, null).select("table")) {
            if (table.parents().is("table")) {
                continue;
            }
            Sheet sheet = n < book.getSheetCount() ? book.getSheet(n) : book.addSheet("Sheet" + (n + 1));
            createReader(sheet, true).read(table);
            n++;
        }
        return book;
    }
}
