// Stand-in for the host spreadsheet program's point to pixel conversion (96 pixels an inch).
package com.tf.cvcalc.base.util;

public class Units {

    public static int toPixels(double points, boolean round) {
        return (int) (round ? Math.round(points * 4 / 3) : points * 4 / 3);
    }
}
