// Stand-in for the host spreadsheet program's sheet anchor of a shape, and its conversions between
// cell positions and pixels (row heights in twips, 15 to a pixel; column widths in pixels).
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.drawing.Anchor;

import java.awt.Rectangle;

public class SheetAnchor implements Anchor {
    private final Sheet sheet;
    private final CellAnchor cells;

    public SheetAnchor(Sheet sheet, CellAnchor cells) {
        this.sheet = sheet;
        this.cells = cells;
    }

    public CellAnchor getCellAnchor() { return cells; }

    /** The anchor's rectangle in pixels at the given scale. */
    public Rectangle toPixels(float scale) {
        int x1 = columnToX(0, cells.c1, cells.dx1, sheet, scale);
        int y1 = rowToY(0, cells.r1, cells.dy1, sheet, scale);
        int x2 = columnToX(0, cells.c2, cells.dx2, sheet, scale);
        int y2 = rowToY(0, cells.r2, cells.dy2, sheet, scale);
        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    private static int width(Sheet sheet, int col) { return sheet.getColumnInfo().getWidth(col); }
    private static int height(Sheet sheet, int row) { return UnitConverter.toPixels(sheet.getRowHeight(row)); }

    public static int columnToX(int startCol, int col, int offset, Sheet sheet, float scale) {
        int x = 0;
        for (int c = startCol; c < col; c++) {
            x += width(sheet, c);
        }
        return Math.round((x + offset * width(sheet, col) / 1024F) * scale);
    }

    public static int rowToY(int startRow, int row, int offset, Sheet sheet, float scale) {
        int y = 0;
        for (int r = startRow; r < row; r++) {
            y += height(sheet, r);
        }
        return Math.round((y + offset * height(sheet, row) / 256F) * scale);
    }

    /** Puts the row holding pixel y and the offset within it (1/256 of its height) into pos. */
    public static void getRowAndOffset(Sheet sheet, float scale, int startRow, int y, int[] pos) {
        int r = startRow;
        int top = 0;
        while (top + height(sheet, r) * scale <= y && r < sheet.getMaxRow()) {
            top += height(sheet, r) * scale;
            r++;
        }
        pos[0] = r;
        pos[1] = (int) ((y - top) * 256 / (height(sheet, r) * scale));
    }

    /** Puts the column holding pixel x and the offset within it (1/1024 of its width) into pos. */
    public static void getColumnAndOffset(Sheet sheet, float scale, int startCol, int x, int[] pos) {
        int c = startCol;
        int left = 0;
        while (left + width(sheet, c) * scale <= x && c < sheet.getMaxCol()) {
            left += width(sheet, c) * scale;
            c++;
        }
        pos[0] = c;
        pos[1] = (int) ((x - left) * 1024 / (width(sheet, c) * scale));
    }
}
