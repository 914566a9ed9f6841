// Stand-in for the host spreadsheet program's book settings: how many sheets a new book has.
package com.tf.calc.doc;

public class CalcBookSettings {
    private final int sheetCount;

    public CalcBookSettings(int sheetCount) {
        this.sheetCount = sheetCount;
    }

    public static CalcBookSettings getDefault() { return new CalcBookSettings(1); }
    public int getSheetCount() { return sheetCount; }
}
