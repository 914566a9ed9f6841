// Stand-in for the host spreadsheet program's export filter contract.
package com.tf.cvcalc.doc.filter;

import java.io.IOException;

public interface ExportFilter extends Filter {
    boolean export() throws IOException;
    void setSink(FilterSink sink) throws IOException;
    SubFilter[] getInputFilters();
    SubFilter[] getOutputFilters();
}
