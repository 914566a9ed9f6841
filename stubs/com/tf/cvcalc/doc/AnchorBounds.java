// Stand-in for the host spreadsheet program's anchor bounds; the same corners as a CellAnchor.
package com.tf.cvcalc.doc;

public class AnchorBounds extends CellAnchor {

    public AnchorBounds(int r1, int dy1, int c1, int dx1, int r2, int dy2, int c2, int dx2) {
        super(r1, dy1, c1, dx1, r2, dy2, c2, dx2);
    }
}
