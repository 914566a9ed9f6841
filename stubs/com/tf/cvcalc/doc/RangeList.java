// Stand-in for the host spreadsheet program's list of ranges.
package com.tf.cvcalc.doc;

import java.util.ArrayList;

public class RangeList extends ArrayList<CellRange> {
    public int getCount() { return size(); }
    public CellRange getRange(int i) { return get(i); }
}
