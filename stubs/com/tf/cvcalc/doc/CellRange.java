// Stand-in for the host spreadsheet program's cell range. One order for every member: rows first,
// (first row, first column, last row, last column), and (row, col) for a cell.
package com.tf.cvcalc.doc;

public class CellRange extends Range {

    public CellRange() { super(0, 0, 0, 0); }

    public CellRange(int r1, int c1, int r2, int c2) { super(r1, c1, r2, c2); }

    public int getStartCol() { return c1; }
    public int getEndCol() { return c2; }
    public int getFirstRow() { return r1; }
    public int getFirstColumn() { return c1; }
    public int getLastRow() { return r2; }
    public int getLastColumn() { return c2; }
    public int getRow() { return r1; }
    public int getCol() { return c1; }
    public int getRowCount() { return r2 - r1 + 1; }
    public int getColumnCount() { return c2 - c1 + 1; }
    public boolean isSingleCell() { return r1 == r2 && c1 == c2; }

    public boolean contains(int row, int col) { return row >= r1 && row <= r2 && col >= c1 && col <= c2; }
    public boolean containsCell(int row, int col) { return contains(row, col); }
    public boolean containsRow(int row) { return row >= r1 && row <= r2; }
    public boolean containsRange(int sr, int sc, int er, int ec) { return contains(sr, sc) && contains(er, ec); }

    public boolean intersects(CellRange o) {
        return o.r1 <= r2 && o.r2 >= r1 && o.c1 <= c2 && o.c2 >= c1;
    }

    /** Grows this range to cover the other. */
    public void extend(CellRange o) {
        r1 = Math.min(r1, o.r1);
        c1 = Math.min(c1, o.c1);
        r2 = Math.max(r2, o.r2);
        c2 = Math.max(c2, o.c2);
    }

    /** True when the two ranges lie side by side with the same extent, so together they are one rectangle. */
    public boolean isMergeableWith(CellRange o) {
        return (r1 == o.r1 && r2 == o.r2 && (c2 + 1 == o.c1 || o.c2 + 1 == c1))
                || (c1 == o.c1 && c2 == o.c2 && (r2 + 1 == o.r1 || o.r2 + 1 == r1));
    }

    public void moveTo(int row, int col) {
        translate(row - r1, col - c1);
    }

    public void translate(int rows, int cols) {
        r1 += rows;
        r2 += rows;
        c1 += cols;
        c2 += cols;
    }

    /** Copies the range, clipped to the limits. */
    public void setFrom(CellRange range, CellRange limits) {
        r1 = Math.max(range.r1, limits.r1);
        c1 = Math.max(range.c1, limits.c1);
        r2 = Math.min(range.r2, limits.r2);
        c2 = Math.min(range.c2, limits.c2);
    }

    public boolean coversSheet(Sheet sheet) {
        return r1 <= 0 && c1 <= 0 && r2 >= sheet.getMaxRow() && c2 >= sheet.getMaxCol();
    }

    public Object clone() {
        return new CellRange(r1, c1, r2, c2);
    }

    public String toString() {
        return RangeReference.format(null, this, false, 0, 0);
    }
}
