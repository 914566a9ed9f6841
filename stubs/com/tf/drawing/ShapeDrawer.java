// Stand-in for the host spreadsheet program's shape drawer for an owner of shapes.
package com.tf.drawing;

public class ShapeDrawer {

    public ShapeDrawer(ShapeOwner owner) {
    }

    public PaintableShape getPaintableShape(DrawingShape shape) {
        return new PaintableShape(shape);
    }
}
