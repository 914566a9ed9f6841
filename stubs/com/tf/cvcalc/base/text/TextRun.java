// Stand-in for the host spreadsheet program's text run of a cell; the data is in FormatRun.
package com.tf.cvcalc.base.text;

public class TextRun extends FormatRun {

    public TextRun(int start, short font) {
        super(start, font);
    }
}
