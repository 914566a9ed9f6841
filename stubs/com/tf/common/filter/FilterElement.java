// Stand-in for the host spreadsheet program's filter marker type FilterElement.
package com.tf.common.filter;

public interface FilterElement {
}
