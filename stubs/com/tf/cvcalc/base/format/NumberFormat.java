// Stand-in for the host spreadsheet program's number format: its pattern, and numbers shown
// through it ("General", or a java.text.DecimalFormat pattern).
package com.tf.cvcalc.base.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberFormat {
    private final String pattern;

    public NumberFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(double value) {
        if (!pattern.equals("General")) {
            try {
                return new DecimalFormat(pattern.replace('"', '\'')).format(value);
            } catch (IllegalArgumentException e) {
                // not a decimal pattern: shown in general form
            }
        }
        return general(value);
    }

    /** The general form: the shortest decimal text, no exponent and no trailing zeros. */
    public static String general(double value) {
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    public String toString() {
        return pattern;
    }
}
