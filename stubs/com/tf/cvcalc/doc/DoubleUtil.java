// Stand-in for the host spreadsheet program's number helper: a double cut to 15 significant digits.
package com.tf.cvcalc.doc;

import java.math.BigDecimal;
import java.math.MathContext;

public class DoubleUtil {

    public static double normalize(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).round(new MathContext(15)).doubleValue();
    }
}
