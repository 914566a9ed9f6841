// Stand-in for the host spreadsheet program's view of a sheet.
package com.tf.cvcalc.view;

import com.tf.cvcalc.doc.Sheet;
import com.tf.drawing.Anchor;

import java.awt.Rectangle;

public interface ViewModel {
    void setZoom(int percent);
    void setSheet(Sheet sheet);
    /** The anchor's rectangle in the view's pixels. */
    Rectangle toRectangle(Anchor anchor);
}
