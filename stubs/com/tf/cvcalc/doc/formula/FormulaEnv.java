// Stand-in for the host spreadsheet program's formula environment: its writer gives the text back.
package com.tf.cvcalc.doc.formula;

import java.nio.charset.StandardCharsets;

public class FormulaEnv {

    public FormulaEnv getFormulaWriter() { return this; }

    public String write(byte[] tokens, int sheetIndex) { return new String(tokens, StandardCharsets.UTF_8); }
}
