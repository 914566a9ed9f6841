// Stand-in for the host spreadsheet program's calc book: a workbook with a formula environment.
package com.tf.calc.doc;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.formula.FormulaEnv;

public class CalcBook extends Workbook {
    private final FormulaEnv formulaEnv = new FormulaEnv();

    public FormulaEnv getFormulaEnv() { return formulaEnv; }
}
