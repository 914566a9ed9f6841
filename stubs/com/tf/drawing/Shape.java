// Stand-in for the host spreadsheet program's shape; the data is in DrawingShape.
package com.tf.drawing;

public class Shape extends DrawingShape {
    /** Picture scale along each axis, in 1/21600. */
    public static final String SCALE_HORIZONTAL = "scaleHorizontal";
    public static final String SCALE_VERTICAL = "scaleVertical";
}
