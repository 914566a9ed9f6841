// Stand-in for the host spreadsheet program's import filter provider. The stand-in holds no
// filters of its own, so every type it is asked for gives null.
package com.tf.calc.ctrl.filter;

import com.tf.cvcalc.doc.filter.Filter;

public class ImportFilterProvider {

    public Filter createFilter(int type) {
        return null;
    }
}
