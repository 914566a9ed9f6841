// Stand-in for the host spreadsheet program's font format: name, size in points, colour index,
// style bits (1 bold, 2 italic), underline and effects.
package com.tf.cvcalc.base.format;

import java.awt.Font;

public class FontFormat {
    private final String name;
    private final int size;
    public byte color = 56;
    public int style;
    public byte underline;
    public boolean strikeout, superscript, subscript;
    public Font physicalFont;

    public FontFormat(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() { return name; }
    public int getSize() { return size; }
    public String getPointSize() { return String.valueOf(size); }
    public byte getColor() { return color; }
    public int getStyle() { return style; }
    public boolean isBold() { return (style & 1) != 0; }
    public boolean isItalic() { return (style & 2) != 0; }
    public byte getUnderline() { return underline; }
    public boolean isStrikeout() { return strikeout; }
    public boolean isSuperscript() { return superscript; }
    public boolean isSubscript() { return subscript; }

    /** The Java font drawn for this format, at 96 pixels an inch. */
    public Font getPhysicalFont() {
        if (physicalFont == null) {
            physicalFont = new Font(name, (isBold() ? Font.BOLD : 0) | (isItalic() ? Font.ITALIC : 0), size * 4 / 3);
        }
        return physicalFont;
    }
}
