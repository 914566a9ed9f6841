// Stand-in for the host spreadsheet program's conditional format table.
package com.tf.cvcalc.doc;

import java.util.HashMap;
import java.util.Map;

public class ConditionalFormats {
    private final Map<String, Object> formats = new HashMap<>();

    public void setFormat(int sheetIndex, int row, int col, Object format) {
        formats.put(sheetIndex + ":" + row + ":" + col, format);
    }

    /** The conditional format of the cell at (row, col), or null. */
    public Object getFormat(int sheetIndex, int row, int col) {
        return formats.get(sheetIndex + ":" + row + ":" + col);
    }
}
