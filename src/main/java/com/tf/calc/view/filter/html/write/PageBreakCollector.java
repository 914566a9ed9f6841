package com.tf.calc.view.filter.html.write;

import com.tf.calc.view.SheetViewModel;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.OleObject;
import com.tf.cvcalc.doc.OleShape;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetAnchor;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.view.ViewModel;
import com.tf.drawing.IShapeList;
import com.tf.drawing.Shape;
import com.tf.drawing.ShapeDrawer;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeOwner;
import com.tf.drawing.util.ShapeTypeUtil;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects {@link Shape shapes} as segments to display them
 * later as page blocks.
 */
class PageBreakCollector implements ShapeOwner {

    /**
     * Keyed by sheet index; each value is a CellRange that grows to cover every segment added for
     * that sheet.
     */
    protected Map boundsBySheet = new HashMap();
    /**
     * Keyed by sheet index; buildBlocks replaces the whole list for a sheet every time it runs.
     */
    protected Map blocksBySheet = new HashMap();

    /**
     * list of excluded shape types.
     */
    private static final int[] EXCLUDED_SHAPE_TYPES = new int[] {
            189, 190, 191, 192, 193, 194,
            195, 196, 197, 198, 199, 200 };

    /**
     * default constructor.
     */
    public PageBreakCollector() {
    }

    /**
     * Returns true if there are blocks for the given sheet.
     */
    public boolean hasBlocks(int sheetIndex) {
        // The int key is autoboxed to Integer, which matches the keys written by put(sheetIndex,
        // ...).
        List v = (List) blocksBySheet.get(sheetIndex);
        if (v != null && v.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the given shape is printable.
     */
    protected boolean isPrintable(Sheet sheet, Shape shape) {
        if (shape == null) {
            return false;
        }

        if (shape.isHidden()) {
            return false;
        }

        int type = shape.getShapeType();

        // check exclude list
        for (int i = 0; i < EXCLUDED_SHAPE_TYPES.length; i++) {
            if (type == EXCLUDED_SHAPE_TYPES[i]) {
                return false;
            }
        }

        // exclude oleobjects in an ole_shape
        if (shape instanceof OleShape
                && (Object) ((OleShape) shape).getEmbeddedObject() instanceof OleObject) {
            return false;
        }

        // exclude objects that are included in a group
        if (sheet.getShapeGroups().getParentGroup(shape) != null) {
            return false;
        }

        return true;
    }

    /**
     * Returns the bounds of the shapes of the given sheet in cell coordinates.
     */
    public CellRange getBounds(int sheetIndex) {
        return (CellRange) boundsBySheet.get(sheetIndex);
    }

    /**
     * Returns a page block that starts at the cell given as (r, c).
     */
    public PageBlock findSelectableBlock(Sheet sh, int r, int c) {
        List v = (List) blocksBySheet.get(sh.getIndex());
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                PageBlock blk = (PageBlock) v.get(i);
                if (blk.getSheetIndex() == sh.getIndex()) {
                    // check if the left top cell of the block is the given
                    // cell (r,c)
                    if (blk.isSelected() == false && blk.startsAt(r, c)) {
                        blk.setSelected(true);
                        return blk;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a segment of the given sheet that occupies the area defined by
     * the parameters r and c.
     */
    public ChartImage findSegmentAt(int sheetIndex, int r, int c) {
        List blocks = (List) blocksBySheet.get(sheetIndex);
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                PageBlock pb = (PageBlock) blocks.get(i);
                for (int j = 0; j < pb.segments.size(); j++) {
                    ChartImage segm = (ChartImage) pb.segments.get(j);
                    if (segm.getIndex() == sheetIndex) {
                        if (segm.containsCell(r, c)) {
                            return segm;
                        }
                    }
                }
            }
        }
        return null;
    }

    public List getBlocks(int sheetIndex) {
        return (List) blocksBySheet.get(sheetIndex);
    }

    /**
     * Returns true if a block of the given sheet starts at the given row.
     */
    boolean hasBlockStartingAtRow(int sheetIndex, int row) {
        boolean found = false;
        List blocks = (List) blocksBySheet.get(sheetIndex);
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                if (row == ((PageBlock) blocks.get(i)).range.getFirstRow()) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Returns a copy of the given shape list.
     */
    private IShapeList copyShapes(IShapeList list) {
        // Shapes are copied into a separate list so that changes to the sheet's list cannot affect
        // the indices used by the grouping loops.
        IShapeList copy = new ShapeList();
        for (int i = 0; i < list.size(); i++) {
            copy.add(list.get(i));
        }
        return copy;
    }

    /**
     * Rotates the given bounds according to the given angle
     * @param b rectangle of the bounds
     * @param angle angle to rotate by
     */
    private void rotateBounds(Rectangle b, double angle) {

        // center
        int cx = b.x + b.width / 2;
        // Integer division: a width of 5 at x = 10 puts the center at 12.
        int cy = b.y + b.height / 2;

        // angle in radians
        double alpha = Math.toRadians(angle);

        // rotate NW and NE
        int NWx = (int) (Math.cos(alpha) * (b.x - cx) -
                Math.sin(alpha) * (b.y - cy)) + cx;
        int NWy = (int) (Math.sin(alpha) * (b.x - cx) +
                Math.cos(alpha) * (b.y - cy)) + cy;
        int NEx = (int) (Math.cos(alpha) * (b.x + b.width - cx) -
                Math.sin(alpha) * (b.y - cy)) + cx;
        int NEy = (int) (Math.sin(alpha) * (b.x + b.width - cx) +
                Math.cos(alpha) * (b.y - cy)) + cy;

        // mirror SE and SW
        int SEx = 2 * cx - NEx;
        int SEy = 2 * cy - NEy;
        int SWx = 2 * cx - NWx;
        int SWy = 2 * cy - NWy;

        // find extrema
        b.x = Math.min(Math.min(NWx, NEx), Math.min(SEx, SWx));
        b.y = Math.min(Math.min(NWy, NEy), Math.min(SEy, SWy));

        b.width = Math.max(Math.max(NWx, NEx), Math.max(SEx, SWx)) - b.x;
        b.height = Math.max(Math.max(NWy, NEy), Math.max(SEy, SWy)) - b.y;
    }

    /**
     * Scales the given bounds according to the given scale factor
     * @param bounds bounds
     * @param scaleX HORZ scale
     * @param scaleY VERT scale
     */
    private void scaleBounds(Rectangle bounds, int scaleX, int scaleY) {
        // Scale values are read as units of 1/21600, so 21600 leaves the size unchanged. Only
        // growth or a negative value changes the bounds, and a negative value extends them up or
        // to the left.
        int scaledWidth = (int) ((double) bounds.width / 21600 * scaleX);
        int scaledHeight = (int) ((double) bounds.height / 21600 * scaleY);

        // set scaled w
        if (scaledWidth > bounds.width) {
            bounds.width = scaledWidth;
        } else if (scaledWidth < 0) {
            bounds.x += scaledWidth;
            bounds.width += -scaledWidth;
        }

        // set scaled h
        if (scaledHeight > bounds.height) {
            bounds.height = scaledHeight;
        } else if (scaledHeight < 0) {
            bounds.y += scaledHeight;
            bounds.height += -scaledHeight;
        }
    }

    /**
     * Adds a single shape as its own segment and rebuilds the blocks of the
     * sheet.
     */
    void addShape(Sheet sheet, Shape shape) {
        // A fresh view at 100% zoom, so the pixel bounds do not depend on the user's current zoom.
        ViewModel vm = new SheetViewModel();
        vm.setZoom(100);
        vm.setSheet(sheet);

        if (isPrintable(sheet, shape) == false) {
            return;
        }

        // special handling of picture objects
        Rectangle bounds = vm.toRectangle(shape.getAnchor());
        if (ShapeTypeUtil.isPictureType(shape.getShapeType())) {
            scaleBounds(bounds,
                    ((Integer) shape.getProperty(Shape.SCALE_HORIZONTAL)).intValue(),
                    ((Integer) shape.getProperty(Shape.SCALE_VERTICAL)).intValue());
        }

        // rotate shape bounds
        if (shape.getRotation() != 0) {
            rotateBounds(bounds, shape.getRotation());
        }

        List segments = new LinkedList();
        segments.add(shape);
        // The cell range comes straight from the anchor, even when the bounds were scaled or
        // rotated.
        CellAnchor gr = ((SheetAnchor) shape.getAnchor()).getCellAnchor();
        CellRange range = new CellRange(gr.getFirstRow(), gr.getFirstColumn(),
                gr.getLastRow(), gr.getLastColumn());
        ChartImage segment = new ChartImage(this,
                sheet.getIndex(), segments, bounds, range, false);

        // Only this one segment is passed on, so buildBlocks replaces all earlier blocks of the
        // sheet with one block.
        List blocks = new ArrayList(1);
        blocks.add(segment);
        int sheetIndex = sheet.getIndex();
        if (boundsBySheet.get(sheetIndex) == null) {
            // The range is cloned before storing, because later extend() calls change the stored
            // range and must not alter the segment's own range.
            boundsBySheet.put(sheetIndex, segment.getPosition().clone());
        } else {
            CellRange sheetBounds = (CellRange) boundsBySheet.get(sheetIndex);
            sheetBounds.extend(segment.getPosition());
            boundsBySheet.put(sheetIndex, sheetBounds);
        }
        buildBlocks(sheet, blocks);
    }

    /**
     * Builds segments from the overlapping shapes of the given sheet.
     */
    void groupShapes(Sheet sheet, CellRange selectedRange) {
        IShapeList shapesCopy = copyShapes(sheet.getShapeList());
        if (shapesCopy.size() == 0) {
            // we are done
            return;
        }
        float scale = 1;
        CellAnchor selectedCellRange = null;
        if (selectedRange.coversSheet(sheet) == false) {
            selectedCellRange = new CellAnchor(selectedRange.getFirstRow(), 0,
                    selectedRange.getFirstColumn(), 0, selectedRange.getLastRow(), 0,
                            selectedRange.getLastColumn(), 0);
        }
        List segments = new ArrayList();
        ViewModel vm = new SheetViewModel();
        vm.setZoom(100);
        vm.setSheet(sheet);

        // Reset for each seed shape. It marks the shapes already merged into the current cluster
        // so the rescan does not add them twice.
        boolean[] matched = new boolean[shapesCopy.size()];
        Rectangle tmpBounds = new Rectangle();
        for (int i = 0; i < shapesCopy.size(); ++i) {
            Shape shp = shapesCopy.get(i);
            if (isPrintable(sheet, shp) == false) {
                continue;
            }

            // shape already added to a segment ?
            if (indexOfShapeSegment(segments, shp) > -1) {
                continue;
            }

            Rectangle bounds = vm.toRectangle(shp.getAnchor());
            if (ShapeTypeUtil.isPictureType(shp.getShapeType())) {
                scaleBounds(bounds,
                        ((Integer) shp.getProperty(Shape.SCALE_HORIZONTAL)).intValue(),
                        ((Integer) shp.getProperty(Shape.SCALE_VERTICAL)).intValue());
            }

            // rotate shapes bounds
            if (shp.getRotation() != 0) {
                rotateBounds(bounds, shp.getRotation());
            }

            List shapes = new LinkedList();
            shapes.add(shp);
            Arrays.fill(matched, false);
            matched[i] = true;
            for (int j = 0; j < shapesCopy.size(); j++) {
                if (!matched[j]) {
                    Shape s2 = shapesCopy.get(j);
                    if (isPrintable(sheet, s2)) {
                        Rectangle r2 = vm.toRectangle(s2.getAnchor());
                        if (ShapeTypeUtil.isPictureType(s2.getShapeType())) {
                            scaleBounds(r2,
                                    ((Integer) s2.getProperty(Shape.SCALE_HORIZONTAL)).intValue(),
                                    ((Integer) s2.getProperty(Shape.SCALE_VERTICAL)).intValue());
                        }

                        // rotate shapes bounds
                        if (s2.getRotation() != 0) {
                            rotateBounds(r2, s2.getRotation());
                        }
                        if (bounds.intersects(r2)) {
                            // Re-assign shapes to the new segment.
                            int idx = indexOfShapeSegment(segments, s2);
                            // The earlier segment is taken into this larger one: its bounds join
                            // these, so the rescan below adds its other shapes as well.
                            if (idx > -1) {
                                bounds = bounds.union(((ChartImage) segments.remove(idx)).getBounds());
                            }
                            shapes.add(s2);
                            bounds = bounds.union(r2);
                            matched[j] = true;
                            // Setting j to -1 restarts the scan at 0 after the increment. The
                            // bounds grew, so shapes skipped before may now intersect. The cost is
                            // quadratic per merge.
                            j = -1;// rescan to add other intersecting shapes
                        }
                    }
                }
            }

            // convert coordinates to cell range
            CellAnchor gr;

            // pictures, rotated shapes and groups of shapes take their cell
            // range from the computed bounds, a single other shape uses its own anchor
            if (ShapeTypeUtil.isPictureType(shp.getShapeType())
                    || shp.getRotation() != 0 || shapes.size() > 1) {
                // View pixels are converted to twips before toAnchor maps the rectangle back to
                // cells.
                tmpBounds.x = UnitConverter
                        .toTwips(bounds.x);
                tmpBounds.y = UnitConverter
                        .toTwips(bounds.y);
                tmpBounds.width = UnitConverter
                        .toTwips(bounds.width);
                tmpBounds.height = UnitConverter
                        .toTwips(bounds.height);
                gr = ((SheetAnchor) sheet
                        .toAnchor(tmpBounds)).getCellAnchor();
            } else {
                gr = ((SheetAnchor) shp.getAnchor()).getCellAnchor();
            }

            // accept this segment only if it is neighboring the selection
            if (selectedCellRange != null) {
                if (selectedCellRange.intersects(gr) == false) {
                    continue;
                }
            }

            int startCol = gr.getFirstColumn();
            int startRow = gr.getFirstRow();
            int endCol = gr.getLastColumn();
            int endRow = gr.getLastRow();

            // grow the range to include all merged cells touched by this
            // segmentation.
            CellRange r = sheet.getMergedCells().findRange(startRow, startCol);
            if (r != null) {
                startRow = r.getFirstRow();
                startCol = r.getFirstColumn();
            }
            r = sheet.getMergedCells().findRange(endRow, endCol);
            if (r != null) {
                endRow = r.getLastRow();
                endCol = r.getLastColumn();
            }

            boolean containsContent = false;
            CellRange range = null;
            range = new CellRange(startRow,
                    startCol, endRow, endCol);

            Rectangle g = cellBounds(vm,
                    sheet, range, scale);
            // A segment is checked for cell content only when it lies inside the selection and is
            // offset from its top-left cell on both axes. Otherwise it is treated as having
            // content.
            if (selectedRange.containsRange(
                    startRow, startCol,
                    endRow, endCol)
                    && bounds.y - g.y != 0
                    && bounds.x - g.x != 0) {
                // look for valid cells within the range of the segment
                for (int y = startRow; y <= endRow; y++) {
                    for (int x = startCol; x <= endCol; x++) {
                        if (HtmlColorUtil.hasVisibleContent(sheet, y, x)) {
                            containsContent = true;
                            // This break leaves only the inner loop, so the outer rows are still
                            // scanned; the result stays true either way.
                            break;
                        }
                    }
                }
            } else {
                containsContent = true;
            }

            ChartImage segment = new ChartImage(this,
                    sheet.getIndex(), shapes, bounds, range, containsContent);

            // the gap between segment and its cell range
            segment.setCrop(bounds.x - g.x,
                    bounds.y - g.y,
                    g.x + g.width
                            - (bounds.x + bounds.width),
                    g.y + g.height
                            - (bounds.y + bounds.height));

            segments.add(segment);
            int sheetIndex = sheet.getIndex();
            if (boundsBySheet.get(sheetIndex) == null) {
                boundsBySheet.put(sheetIndex, segment.getPosition().clone());
            } else {
                CellRange sheetBounds = (CellRange) boundsBySheet
                        .get(sheetIndex);
                sheetBounds.extend(segment.getPosition());
                boundsBySheet.put(sheetIndex, sheetBounds);
            }
        }
        buildBlocks(sheet, segments);
    }

    /**
     * Groups the segments of the given sheet into blocks of overlapping
     * cell ranges.
     */
    private void buildBlocks(Sheet sheet, List segments) {
        int sheetIndex = sheet.getIndex();
        List blocks = new ArrayList();
        blocksBySheet.put(sheetIndex, blocks);
        boolean[] matched = new boolean[segments.size()];
        CellRange range;
        for (int i = 0; i < segments.size(); i++) {
            ChartImage seg1 = (ChartImage) segments.get(i);
            // Segments from other sheets are skipped, although they still take up slots in the
            // matched array.
            if (seg1.getIndex() != sheetIndex) {
                continue;
            }

            // segment already in a block ?
            int idx = findBlockIndex(sheetIndex, seg1);
            if (idx > -1) {
                continue;
            }

            Arrays.fill(matched, false);
            matched[i] = true;
            List segs = new ArrayList();
            segs.add(seg1);
            range = (CellRange) seg1.getPosition().clone();
            for (int j = 0; j < segments.size(); j++) {
                if (matched[j] == false) {
                    ChartImage seg2 = (ChartImage) segments.get(j);
                    if (seg2.getIndex() == sheetIndex) {
                        if (seg2.getPosition().intersects(range)) {
                            // Re-assign segment to the new block.
                            idx = findBlockIndex(sheetIndex, seg2);
                            if (idx > -1) {
                                // The earlier block is taken into this one: its range joins this
                                // range, so the rescan below adds its other segments as well.
                                range.extend(((PageBlock) blocks.remove(idx)).range);
                            }
                            segs.add(seg2);
                            range.extend(seg2.getPosition());
                            matched[j] = true;
                            j = -1;// restart to add other intersecting segments
                        }
                    }
                }
            }
            blocks.add(new PageBlock(sheet, segs,
                    range));
        }
    }

    /**
     * Returns the index of the block containing the given segment.
     */
    private int findBlockIndex(int sheetIndex, ChartImage segment) {
        List blocks = (List) blocksBySheet.get(sheetIndex);
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                PageBlock blk = (PageBlock) blocks.get(i);
                if (blk.indexOf(segment) > -1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns index of the segment containing objShape
     */
    int indexOfShapeSegment(List segments, Shape objShape) {
        for (int i = 0; i < segments.size(); i++) {
            ChartImage segm = (ChartImage) segments.get(i);
            if (segm.indexOfShape(objShape) > -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Computes 1-based ordinal of given segment across all relevant blocks.
     */
    int segmentOrdinal(int minSheetIdx, ChartImage segment) {
        // The count starts with the segments of all sheets before minSheetIdx, so ordinals run
        // across the whole workbook starting at 1.
        int ordinal = 0;
        for (int i = 0; i < minSheetIdx; i++) {
            List blocks = (List) blocksBySheet.get(i);
            if (blocks != null) {
                for (int j = 0; j < blocks.size(); j++) {
                    PageBlock blk = (PageBlock) blocks.get(j);
                    ordinal += blk.segments.size();
                }
            }
        }
        List blocks = (List) blocksBySheet.get(minSheetIdx);
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                PageBlock blk = (PageBlock) blocks.get(i);
                int idx = blk.segments.indexOf(segment);
                if (idx > -1) {
                    // segment found
                    return ordinal + (idx + 1);
                } else {
                    ordinal += blk.segments.size();
                }
            }
        }
        // If the segment is not found, this returns the total count up to and including the sheet,
        // not an error value.
        return ordinal;
    }

    /**
     * Returns a Rectangle containing the bounds of the cell selection.
     */
    Rectangle cellBounds(ViewModel vm,
            Sheet sheet, CellRange range, float scale) {
        // The end row and column are one past the range, so the rectangle includes the full last
        // cell.
        SheetAnchor gr = new SheetAnchor(sheet, new CellAnchor(
                range.getFirstRow(), 0, range.getFirstColumn(),
                0, range.getLastRow() + 1, 0,
                range.getLastColumn() + 1, 0));
        Rectangle tmp = vm.toRectangle(gr);

        // shrink by one so the bounds end inside the last cell
        tmp.width = tmp.width == 1 ? 1 : tmp.width - 1;
        tmp.height = tmp.height == 1 ? 1 : tmp.height - 1;
        return tmp;
    }

    /**
     * Passes all collected segments to the given export context.
     */
    void writeSegments(Workbook workbook,
            ExportContext exportContext) throws IOException {
        SheetViewModel vm = new SheetViewModel();
        vm.setZoom(100);
        ShapeDrawer drawer = new ShapeDrawer(this);
        for (int i = 0; i < workbook.getSheetCount(); i++) {
            List blocks = (List) blocksBySheet.get(i);
            if (blocks == null) {
                continue;
            }
            vm.setSheet(workbook.getSheet(i));
            for (int j = 0; j < blocks.size(); j++) {
                PageBlock blk = (PageBlock) blocks.get(j);
                for (int k = 0; k < blk.segments.size(); k++) {
                    ChartImage segment = (ChartImage) blk.segments.get(k);
                    // Bounds are refreshed against a 100% view of each sheet just before export.
                    segment.updateBounds(vm);
                    segment.setDrawer(drawer);
                    exportContext.export(segment);
                }
            }
        }
    }
}
