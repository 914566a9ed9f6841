// Stand-in for the host spreadsheet program's list of shapes.
package com.tf.drawing;

public interface IShapeList {
    int size();
    Shape get(int index);
    void add(Shape shape);
}
