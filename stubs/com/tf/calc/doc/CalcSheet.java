// Stand-in for the host spreadsheet program's calc sheet: array formulas, and the cell setters the
// import uses. These take (col, row). Tokens whose text starts with '=' or '{' are a formula with
// the value as its cached result; other tokens are a constant entry stored as the value itself.
package com.tf.calc.doc;

import com.tf.cvcalc.doc.ArrayFormulaTable;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.util.CellEntry;

import java.nio.charset.StandardCharsets;

public class CalcSheet extends Sheet {
    private final ArrayFormulaTable arrayFormulas = new ArrayFormulaTable();

    public CalcSheet(Workbook book, String name, int index) {
        super(book, name, index);
    }

    public ArrayFormulaTable getArrayFormulaTable() { return arrayFormulas; }
    public ArrayFormulaTable getArrayFormulas() { return arrayFormulas; }

    /**
     * The value is a double's bits, or a boolean or error packed as 0xFFFF in the top 16 bits,
     * the value in bits 16-31 and the kind (1 boolean, 2 error) in the low 16 bits.
     */
    public void setFormulaCell(int col, int row, byte[] tokens, long value, byte options, short style) {
        CalcCell cell = newCell(col, row, tokens, style);
        if (value >>> 48 == 0xFFFF) {
            int v = (int) (value >> 16) & 0xFFFF;
            if ((value & 0xFFFF) == 1) {
                cell.setValue(v != 0, false);
            } else {
                cell.setValue(CellEntry.errorName(v), true);
            }
        } else {
            cell.setValue(Double.longBitsToDouble(value), false);
        }
    }

    public void setFormulaCell(int col, int row, byte[] tokens, String value, byte options, short style) {
        newCell(col, row, tokens, style).setValue(value, false);
    }

    public void setStringCell(int col, int row, int stringIndex, short style) {
        CalcCell cell = newCell(col, row, null, style);
        cell.setValue(getBook().getString(stringIndex), false);
    }

    /** Cells are kept from the moment they are set; nothing more is needed to register one. */
    public void registerCell(CalcCell cell) {
    }

    private CalcCell newCell(int col, int row, byte[] tokens, short style) {
        String text = tokens == null ? "" : new String(tokens, StandardCharsets.UTF_8);
        CalcCell cell = text.startsWith("=") || text.startsWith("{") ? new FormulaCell(row, col) : new CalcCell(row, col);
        if (cell instanceof FormulaCell) {
            cell.setFormula(tokens);
        }
        cell.setStyleIndex(style);
        putCell(cell);
        return cell;
    }
}
