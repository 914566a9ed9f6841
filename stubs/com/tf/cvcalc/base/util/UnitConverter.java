// Stand-in for the host spreadsheet program's unit conversions: twips (1/20 point), pixels at 96
// an inch (15 twips), points and inches.
package com.tf.cvcalc.base.util;

public class UnitConverter {

    public static int toPixels(int twips) { return twips / 15; }
    public static float toPoints(short twips) { return twips / 20F; }
    public static float toPoints(int pixels, boolean fromPixels) { return pixels * 0.75F; }
    public static float widthToPoints(int pixels, boolean fromChars) { return pixels * 0.75F; }
    public static double toInches(double twips) { return twips / 1440; }
    public static int toTwips(int pixels) { return pixels * 15; }
    public static double toTwips(double pixels) { return pixels * 15; }
    public static long toRoundedTwips(double pixels) { return Math.round(pixels * 15); }
}
