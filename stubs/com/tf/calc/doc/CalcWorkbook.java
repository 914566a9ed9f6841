// Stand-in for the host spreadsheet program's calc workbook: the formula parser and the list of
// cells to recalculate.
package com.tf.calc.doc;

import com.tf.cvcalc.doc.formula.FormulaParser;

import java.util.ArrayList;
import java.util.List;

public class CalcWorkbook extends CalcBook {
    private final FormulaParser parser = new FormulaParser();
    private final List<CalcCell> recalcList = new ArrayList<>();

    public CalcWorkbook getFormulaContext() { return this; }
    public FormulaParser getParser() { return parser; }
    public List<CalcCell> getRecalcList() { return recalcList; }
}
