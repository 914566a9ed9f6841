// Stand-in for the host spreadsheet program's border helper.
package com.tf.cvcalc.doc;

public class BorderUtil {

    /** True when the first border style is drawn over the second: a line over none, a heavier over a lighter. */
    public static boolean dominates(byte first, byte second) {
        return first > second;
    }
}
