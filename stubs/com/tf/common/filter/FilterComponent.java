// Stand-in for the host spreadsheet program's filter marker type FilterComponent.
package com.tf.common.filter;

public interface FilterComponent {
}
