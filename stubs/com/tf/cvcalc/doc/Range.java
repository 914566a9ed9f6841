// Stand-in for the host spreadsheet program's range of cells, given as (first row, first column,
// last row, last column).
package com.tf.cvcalc.doc;

public class Range implements Cloneable {
    int r1, c1, r2, c2;

    public Range(int r1, int c1, int r2, int c2) {
        this.r1 = r1;
        this.c1 = c1;
        this.r2 = r2;
        this.c2 = c2;
    }

    public int getStartRow() { return r1; }
    public int getEndRow() { return r2; }
    public int getStartColumn() { return c1; }
    public int getEndColumn() { return c2; }
}
