// Stand-in for the host spreadsheet program's shape type helper.
package com.tf.drawing.util;

public class ShapeTypeUtil {

    /** Type 75 is a picture. */
    public static boolean isPictureType(int type) { return type == 75; }
}
