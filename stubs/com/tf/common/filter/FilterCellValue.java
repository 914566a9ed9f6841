// Stand-in for the host spreadsheet program's filter marker type FilterCellValue.
package com.tf.common.filter;

public interface FilterCellValue {
}
