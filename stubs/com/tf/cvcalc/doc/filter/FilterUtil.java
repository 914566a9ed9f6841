// Stand-in for the host spreadsheet program's filter helper: palette index to spreadsheet colour index.
package com.tf.cvcalc.doc.filter;

public class FilterUtil {

    public static int toExcelColorIndex(int paletteIndex) { return paletteIndex; }
}
