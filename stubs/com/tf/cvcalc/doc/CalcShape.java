// Stand-in for the host spreadsheet program's worksheet shape.
package com.tf.cvcalc.doc;

import com.tf.drawing.Shape;

public class CalcShape extends Shape {

}
