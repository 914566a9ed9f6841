package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetAnchor;

import java.awt.Rectangle;
import java.util.List;

/**
 * A page block consists of segments whose cell ranges overlap each other.
 */
class PageBlock {
    /**
     * Holds ChartImage objects; the gap and floating getters read the first element, so the list
     * must not be empty.
     */
    List segments;
    CellRange range;
    Rectangle bounds;
    Sheet sheet;
    private static final byte STATE_YES = 1;
    private static final byte STATE_NO = 0;
    private static final byte STATE_UNKNOWN = -1;
    /**
     * Lazily computed cache for overlapsContent(): STATE_UNKNOWN until the first call, then
     * STATE_YES or STATE_NO for the life of the block.
     */
    int overlapState = STATE_UNKNOWN;
    boolean selected;

    PageBlock(Sheet sheet, List segments, CellRange range) {
        this.sheet = sheet;
        this.segments = segments;
        this.range = range;

        // Bounds are computed at scale 1.0, from the top-left corner of the first cell to the far
        // edge of the last cell, using offsets 1023 and 255 for the last column and row.
        int minx = SheetAnchor.columnToX(0, range.getFirstColumn(), 0, sheet,
                1.0F);
        int miny = SheetAnchor.rowToY(0, range.getFirstRow(), 0, sheet,
                1.0F);
        int maxx = SheetAnchor.columnToX(0, range.getLastColumn(), 1023,
                sheet, 1.0F);
        int maxy = SheetAnchor.rowToY(0, range.getLastRow(), 255, sheet,
                1.0F);

        bounds = new Rectangle(minx, miny, maxx - minx, maxy - miny);
    }

    /**
     * Returns true if this block overlaps cell content of the sheet.
     */
    public boolean overlapsContent() {
        if (overlapState == STATE_UNKNOWN) {
            // does this block contain a segment with content ?
            for (int i = 0; i < segments.size(); i++) {
                if (((ChartImage) segments.get(i)).isFullSheet()) {
                    overlapState = STATE_YES;
                    break;
                }
            }
            if (overlapState == STATE_UNKNOWN) {
                // Clamp the scan to the part of the block that lies inside the sheet's used rows
                // and columns, so an empty sheet yields an empty loop.
                int sr = Math.max(range.getFirstRow(), sheet.getFirstRow());
                int er = Math.min(range.getLastRow(), sheet.getLastRow());
                int sc = Math.max(range.getFirstColumn(), sheet.getFirstColumn(sr, er));
                int ec = Math.min(range.getLastColumn(), sheet.getLastColumn(sr, er));
                for (int r = sr; r <= er; r++) {
                    for (int c = sc; c <= ec; c++) {
                        // is this cell outside the segments and is there a
                        // valid cell at (r,c) ?
                        if (containsCell(r, c) == false) {
                            if (HtmlColorUtil.hasVisibleContent(sheet, r, c)) {
                                overlapState = STATE_YES;
                                break;
                            }
                        }
                    }
                    if (overlapState == STATE_YES) {
                        break;
                    }
                }
                // Nothing found in the segments or the cells, so the negative answer is cached.
                if (overlapState == STATE_UNKNOWN) {
                    overlapState = STATE_NO;
                }
            }
        }

        return (overlapState == STATE_YES);
    }

    private boolean containsCell(int r, int c) {
        for (int j = 0; j < segments.size(); j++) {
            if (((ChartImage) segments.get(j)).getPosition().containsCell(r, c)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFloating() {
        // The first segment stands for the whole block; calling this on a block with no segments
        // throws.
        return ((ChartImage) segments.get(0)).isClipped();
    }

    public int getTopGap() {
        return ((ChartImage) segments.get(0)).getCropTop();
    }

    public int getLeftGap() {
        return ((ChartImage) segments.get(0)).getCropLeft();
    }

    public int getHeight() {
        return bounds.height;
    }

    public int getWidth() {
        return bounds.width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean m) {
        this.selected = m;
    }

    public int indexOf(ChartImage segm) {
        return segments.indexOf(segm);
    }

    /**
     * Returns true if the top left cell of this block is (r, c).
     */
    public boolean startsAt(int r, int c) {
        // Compares only the top-left cell, so two blocks that share a corner both match.
        return r == range.getFirstRow() && c == range.getFirstColumn();
    }

    public int getSheetIndex() {
        return sheet.getIndex();
    }
}
