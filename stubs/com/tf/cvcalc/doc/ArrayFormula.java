// Stand-in for the host spreadsheet program's array formula: its range and its formula tokens.
package com.tf.cvcalc.doc;

public class ArrayFormula {
    private final CellRange range;
    private final byte[] tokens;

    public ArrayFormula(CellRange range, byte[] tokens) {
        this.range = range;
        this.tokens = tokens;
    }

    public CellRange getRange() { return range; }
    public byte[] getFormulaBytes() { return tokens; }
}
