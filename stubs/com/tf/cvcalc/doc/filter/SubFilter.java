// Stand-in for the host spreadsheet program's sub-filter type.
package com.tf.cvcalc.doc.filter;

public interface SubFilter {
}
