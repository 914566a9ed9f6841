// Stand-in for the host spreadsheet program's workbook: the book type the filters take, with the
// settings, options and initialisation that the import applies.
package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcBookSettings;
import com.tf.cvcalc.base.format.CellFont;

import java.util.HashMap;
import java.util.Map;

public class Workbook extends Book {
    private CalcBookSettings settings;
    private final Options options = new Options();

    public void setSettings(CalcBookSettings settings) { this.settings = settings; }
    public Options getOptions() { return options; }

    /**
     * Prepares an empty book from its settings and options: the default font, and the settings'
     * number of sheets named Sheet1, Sheet2...
     */
    public void initialize() {
        String name = options.get("font.name");
        if (name != null) {
            getFontTable().set(0, new CellFont(name, Integer.parseInt(options.get("font.size"))));
        }
        for (int i = getSheetCount(); i < settings.getSheetCount(); i++) {
            addSheet("Sheet" + (i + 1));
        }
    }

    /** Book options, filled from a table of defaults. */
    public static class Options {
        private final Map<String, String> values = new HashMap<>();
        public void setDefaults(Map<String, String> defaults) { values.putAll(defaults); }
        public String get(String key) { return values.get(key); }
    }
}
