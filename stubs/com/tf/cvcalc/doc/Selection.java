// Stand-in for the host spreadsheet program's selection: ranges and the active cell.
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

public class Selection {
    public final List<CellRange> ranges = new ArrayList<>(List.of(new CellRange(0, 0, 0, 0)));
    public int activeRow, activeCol;

    public int getRangeCount() { return ranges.size(); }
    public CellRange getRange(int i) { return ranges.get(i); }
    public CellRange getFirstRange() { return ranges.get(0); }
    public int getActiveRow() { return activeRow; }
    public int getActiveCol() { return activeCol; }
    /** True when the selection is only the active cell. */
    public boolean isActiveRange() {
        CellRange r = getFirstRange();
        return ranges.size() == 1 && r.isSingleCell() && r.getRow() == activeRow && r.getCol() == activeCol;
    }
}
