/*
 * Import filter provider that answers type 3 with an HTML reading filter built over a new
 * CalcWorkbook, and passes every other type to the inherited ImportFilterProvider lookup.
 */
package com.tf.calc.view.filter;

import com.tf.calc.ctrl.filter.ImportFilterProvider;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.view.filter.html.HtmlBookFilter;
import com.tf.cvcalc.doc.filter.Filter;

public class SecondaryViewFilterProvider extends ImportFilterProvider {

    /**
     * Gets a filter by the filter type.
     */
    @Override
    public Filter createFilter(int type) {
        Filter filter = null;

        switch (type) {
            case 3:
                // Each call creates its own workbook and filter, so separate imports do not share
                // a book.
                filter = new HtmlBookFilter(new CalcWorkbook());
                break;
            default:
                filter = super.createFilter(type);
                break;
        }

        return filter;
    }
}
