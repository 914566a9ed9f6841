// Stand-in for the host spreadsheet program's calc options: the default font of a new book.
package com.tf.calc.doc;

import java.util.Map;

public class CalcOptions {
    private static final CalcOptions INSTANCE = new CalcOptions();

    public static CalcOptions getInstance() { return INSTANCE; }
    public Map<String, String> getDefaults() { return Map.of("font.name", "Arial", "font.size", "10"); }
}
