/*
 * HTML reading filter that fills a calc workbook: each sheet is parsed by its own HtmlCellReader,
 * and initBook stores the book and applies default calc settings and option defaults before
 * initializing it.
 */
package com.tf.calc.view.filter.html;

import com.tf.calc.doc.CalcBookSettings;
import com.tf.calc.doc.CalcOptions;
import com.tf.calc.view.filter.html.read.HtmlCellReader;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.view.filter.html.HtmlFilter;
import com.tf.cvcalc.view.filter.html.read.HtmlReader;

public class HtmlBookFilter extends HtmlFilter {
    
    public HtmlBookFilter(Workbook book) {
        super(book);
    }
    
    /**
     * The opt flag is passed to the reader unchanged.
     */
    protected HtmlReader createReader(Sheet sheet, boolean opt) {
        return new HtmlCellReader(sheet, opt);
    }
    
    /**
     * Stores the book and prepares it for reading.
     */
    protected void initBook(Workbook book) {
        this.book = book;
        book.setSettings(CalcBookSettings.getDefault());
        // Settings and option defaults are applied before initialize runs.
        book.getOptions().setDefaults(CalcOptions.getInstance().getDefaults());
        book.initialize();
    }

}
