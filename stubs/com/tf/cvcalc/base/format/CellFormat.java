// Stand-in for the host spreadsheet program's cell format: font and number format indexes,
// alignment codes, borders, fill, protection and the merged flag. Plain data with public fields.
package com.tf.cvcalc.base.format;

public class CellFormat implements Cloneable {
    /** Horizontal code: 0 general, 0x800000 left, 0x1000000 center, 0x2000000 right... */
    public int horizontal;
    /** Vertical code: 0 top, 0x80000 middle, 0x100000 bottom... */
    public int vertical = 0x100000;
    public boolean wrap, shrink, merged, locked = true, hidden;
    public int indent, rotation, orientation, readingOrder;
    public short font, numberFormat;
    /** Border styles and colours, in the order top, right, bottom, left. */
    public byte[] borders = new byte[4];
    public byte[] borderColors = {56, 56, 56, 56};
    public byte diagonalType, diagonalStyle, diagonalColor = 56;
    public byte pattern, foreground = 56, background = 56;
    /** Whether the format was changed from its style, its flags and its style's index. */
    public boolean modified;
    public int flags;
    public short styleIndex = 57;

    /** A copy of this format, its arrays included. */
    public CellFormat copy() {
        try {
            CellFormat copy = (CellFormat) clone();
            copy.borders = borders.clone();
            copy.borderColors = borderColors.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public short getFontIndex() { return font; }
    public short getFormatIndex() { return numberFormat; }

    /** All alignment settings packed in one word. */
    public int getAlignment() {
        return horizontal | vertical | (wrap ? 1 : 0) | (shrink ? 2 : 0) | indent << 2 | rotation << 8 | readingOrder << 16;
    }
    public int getHorizontalAlignment() { return horizontal; }
    public int getVerticalAlignment() { return vertical; }
    public boolean isWrapText() { return wrap; }
    public boolean isShrinkToFit() { return shrink; }
    public int getIndent() { return indent; }
    public int getRotation() { return rotation; }
    public int getOrientation() { return orientation; }
    public int getReadingOrder() { return readingOrder; }
    public int getReadingDirection() { return readingOrder == 2 ? Integer.MIN_VALUE : readingOrder; }

    public byte getTopBorder() { return borders[0]; }
    public byte getRightBorder() { return borders[1]; }
    public byte getBottomBorder() { return borders[2]; }
    public byte getLeftBorder() { return borders[3]; }
    public byte getTopBorderStyle() { return borders[0]; }
    public byte getRightBorderStyle() { return borders[1]; }
    public byte getBottomBorderStyle() { return borders[2]; }
    public byte getLeftBorderStyle() { return borders[3]; }
    public byte getTopBorderColor() { return borderColors[0]; }
    public byte getRightBorderColor() { return borderColors[1]; }
    public byte getBottomBorderColor() { return borderColors[2]; }
    public byte getLeftBorderColor() { return borderColors[3]; }
    public boolean hasBorders() { return borders[0] != 0 || borders[1] != 0 || borders[2] != 0 || borders[3] != 0; }
    public byte getDiagonalType() { return diagonalType; }
    public byte getDiagonalStyle() { return diagonalStyle; }
    public byte getDiagonalBorderStyle() { return diagonalStyle; }
    public byte getDiagonalColor() { return diagonalColor; }
    public byte getDiagonalBorderColor() { return diagonalColor; }

    public byte getPattern() { return pattern; }
    public byte getFillPattern() { return pattern; }
    public byte getForegroundColor() { return foreground; }
    public byte getBackgroundColor() { return background; }

    public boolean isLocked() { return locked; }
    public boolean isHidden() { return hidden; }
    public boolean isMerged() { return merged; }
    /** True when a column width must be written for the cell: its text wraps. */
    public boolean isWidthRequired() { return wrap; }
    public boolean isModified() { return modified; }
    public int getFlags() { return flags; }
    public short getStyleIndex() { return styleIndex; }
}
