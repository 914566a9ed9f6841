// Stand-in for the host spreadsheet program's cell: a value (number, text, boolean or error), an
// optional formula whose tokens carry its text, a style index and its own text alignment. Plain data.
package com.tf.cvcalc.doc.util;

import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.doc.Book;

public class CellEntry {
    public static final byte EMPTY = 0, NUMBER = 1, TEXT = 2, BOOLEAN = 3, ERROR = 4;
    private static final int[] ERROR_CODES = {0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A};
    private static final String[] ERROR_NAMES = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};

    private final int row, col;
    private byte kind = EMPTY;
    private double number;
    private String text;
    private byte[] formula;
    private short style;
    /** The cell's own text alignment code, 0 for none. */
    public int textAlignment;

    public CellEntry(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /** Sets the value: a Number, String or Boolean, or an error name such as "#N/A" when error is true. */
    public void setValue(Object value, boolean error) {
        text = null;
        if (value == null) {
            kind = EMPTY;
        } else if (error) {
            kind = ERROR;
            number = errorCode((String) value);
        } else if (value instanceof Number) {
            kind = NUMBER;
            number = ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            kind = BOOLEAN;
            number = ((Boolean) value) ? 1 : 0;
        } else {
            kind = TEXT;
            text = value.toString();
        }
    }

    public void setFormula(byte[] tokens) { formula = tokens; }
    public void setStyleIndex(short style) { this.style = style; }

    public static int errorCode(String name) {
        for (int i = 0; i < ERROR_NAMES.length; i++) {
            if (ERROR_NAMES[i].equalsIgnoreCase(name)) {
                return ERROR_CODES[i];
            }
        }
        throw new IllegalArgumentException("not an error: " + name);
    }

    public static String errorName(int code) {
        for (int i = 0; i < ERROR_CODES.length; i++) {
            if (ERROR_CODES[i] == code) {
                return ERROR_NAMES[i];
            }
        }
        throw new IllegalArgumentException("error code " + code);
    }

    public boolean isEmpty() { return kind == EMPTY && formula == null && style == 0; }
    public boolean isBlank() { return kind == EMPTY && formula == null; }
    public boolean isFormula() { return formula != null; }
    public boolean isNumber() { return kind == NUMBER && formula == null; }
    public boolean isText() { return kind == TEXT && formula == null; }
    public boolean isBoolean() { return kind == BOOLEAN && formula == null; }
    public boolean isError() { return kind == ERROR && formula == null; }
    public boolean isNumeric() { return kind == NUMBER; }
    public boolean hasTextAlignment() { return textAlignment != 0; }
    public int getTextAlignment() { return textAlignment; }

    /** The kind of the value, or of the formula's cached result. */
    public int getResultType() { return kind; }
    public byte[] getFormulaBytes() { return formula; }
    public double getNumber() { return number; }
    public String getString(Book book) { return text; }
    public short getStyleIndex() { return style; }
    public short getFormatIndex() { return style; }
    public int getRowIndex() { return row; }
    public int getColIndex() { return col; }

    /** The value as text: TRUE/FALSE, the error name, the number in general form, or the text. */
    public String getValueText(Book book) {
        switch (kind) {
            case BOOLEAN: return number != 0 ? "TRUE" : "FALSE";
            case ERROR: return errorName((int) number);
            case NUMBER: return NumberFormat.general(number);
            case TEXT: return text;
            default: return "";
        }
    }
}
