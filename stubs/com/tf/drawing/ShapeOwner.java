// Stand-in for the host spreadsheet program's owner of shapes that are drawn.
package com.tf.drawing;

public interface ShapeOwner {
}
