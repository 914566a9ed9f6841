// Stand-in for the host spreadsheet program's sheet view: anchors to pixels at its zoom.
package com.tf.calc.view;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetAnchor;
import com.tf.cvcalc.view.ViewModel;
import com.tf.drawing.Anchor;

import java.awt.Rectangle;

public class SheetViewModel implements ViewModel {
    private int zoom = 100;

    public void setZoom(int percent) { zoom = percent; }
    public void setSheet(Sheet sheet) { }
    public Rectangle toRectangle(Anchor anchor) { return ((SheetAnchor) anchor).toPixels(zoom / 100F); }
}
