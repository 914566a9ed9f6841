// Stand-in for the host spreadsheet program's window settings, in pixels.
package com.tf.calc.doc;

public class WindowSettings {
    public static double getWindowHeight() { return 600; }
    public static double getWindowWidth() { return 800; }
    public static double getWindowTopX() { return 0; }
    public static double getWindowTopY() { return 0; }
}
