// Stand-in for the host spreadsheet program's filter marker type Filter.
package com.tf.common.filter;

public interface Filter {
}
