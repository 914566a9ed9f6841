// Stand-in for the host spreadsheet program's cell anchor of a shape: (row, offset in 1/256 of its
// height, column, offset in 1/1024 of its width) for the top-left and the bottom-right corner.
package com.tf.cvcalc.doc;

public class CellAnchor {
    final int r1, dy1, c1, dx1, r2, dy2, c2, dx2;

    public CellAnchor(int r1, int dy1, int c1, int dx1, int r2, int dy2, int c2, int dx2) {
        this.r1 = r1;
        this.dy1 = dy1;
        this.c1 = c1;
        this.dx1 = dx1;
        this.r2 = r2;
        this.dy2 = dy2;
        this.c2 = c2;
        this.dx2 = dx2;
    }

    public int getFirstRow() { return r1; }
    public int getFirstColumn() { return c1; }
    public int getLastRow() { return r2; }
    public int getLastColumn() { return c2; }

    public boolean intersects(CellAnchor o) {
        return o.r1 <= r2 && o.r2 >= r1 && o.c1 <= c2 && o.c2 >= c1;
    }
}
