/*
 * Export filter provider that answers type 4 with an HtmlExportFilter and passes every other type
 * to the inherited ExportFilterProvider lookup.
 */
package com.tf.calc.view.filter;

import com.tf.calc.ctrl.filter.ExportFilterProvider;
import com.tf.calc.view.filter.html.HtmlExportFilter;
import com.tf.cvcalc.doc.filter.Filter;

public class ViewFilterProvider extends ExportFilterProvider {
    
    /**
     * Creates a filter for the file type.
     */
    @Override
    public Filter createFilter(int type) {
        Filter filter = null;
        switch (type) {
            case 4:
                // A new export filter is created per call and gets its sink later through setSink.
                filter = new HtmlExportFilter();
                break;
            default:
                filter = super.createFilter(type);
                break;
        }        
        return filter;
    }
    
}
