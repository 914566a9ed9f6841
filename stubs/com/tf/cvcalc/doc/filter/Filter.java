// Stand-in for the host spreadsheet program's document filter type.
package com.tf.cvcalc.doc.filter;

public interface Filter {
}
