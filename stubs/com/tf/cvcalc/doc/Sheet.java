// Stand-in for the host spreadsheet program's sheet: cells, row heights (twips), column records
// and widths (pixels), merged ranges, hyperlinks, shapes, rich text runs, page setup, selection,
// protection and window settings. Plain data; what callers compute from it is computed here.
//
// Argument order, one per member: the cell readers (getCell, getCellValue, getStyleIndex,
// getCellFormat(int, int), getCellFormatAt, getFormatIndex, getTextRuns, getFormatRuns,
// getDisplayChars) and the setters take (row, col); the import's CalcSheet.setFormulaCell and
// setStringCell take (col, row). getFirstRow/getLastRow(c1, c2) take columns, getFirstColumn/
// getLastColumn/getLastCol(r1, r2) take rows.
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFont;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.doc.util.Cell;
import com.tf.cvcalc.doc.util.CellValue;
import com.tf.drawing.Anchor;
import com.tf.drawing.ShapeList;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Sheet {
    private final Workbook book;
    private final String name;
    private final int index;
    private boolean hidden;
    private int sheetType;
    private final TreeMap<Long, CalcCell> cells = new TreeMap<>();
    private final Map<Long, TextRun[]> runs = new HashMap<>();
    private final RowHeightTable rowHeights = new RowHeightTable();
    private final Map<Integer, Short> rowStyles = new HashMap<>();
    final TreeMap<Integer, Column> columns = new TreeMap<>();
    private final MergedCells merged = new MergedCells();
    private final Hyperlinks hyperlinks = new Hyperlinks();
    private final ShapeList shapes = new ShapeList();
    private final PageSetup pageSetup = new PageSetup();
    private final Selection selection = new Selection();
    private final SheetProtection protection = new SheetProtection();
    private final View view = new View();

    public Sheet(Workbook book, String name, int index) {
        this.book = book;
        this.name = name;
        this.index = index;
    }

    private static long key(int row, int col) { return ((long) row << 16) | col; }

    // ---- building the sheet (the host's editing side) ----

    /** The cell at (row, col), created when missing. */
    public CalcCell cell(int row, int col) {
        return cells.computeIfAbsent(key(row, col), k -> new CalcCell(row, col));
    }

    public void setValue(int row, int col, Object value) { cell(row, col).setValue(value, false); }
    public void setError(int row, int col, String name) { cell(row, col).setValue(name, true); }

    /** Puts a formula cell, its text in the tokens, with its cached result. */
    public FormulaCell setFormula(int row, int col, String formula, Object cached) {
        FormulaCell cell = new FormulaCell(row, col);
        cell.setStyleIndex(getCell(row, col).getStyleIndex());
        cell.setFormula(formula.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        cell.setValue(cached, false);
        cells.put(key(row, col), cell);
        return cell;
    }

    public void putCell(CalcCell cell) { cells.put(key(cell.getRowIndex(), cell.getColIndex()), cell); }
    public void setStyle(int row, int col, short style) { cell(row, col).setStyleIndex(style); }
    public void setTextRuns(int row, int col, TextRun[] textRuns) { runs.put(key(row, col), textRuns); }
    public void setRowHeight(int row, short twips) { rowHeights.heights.put(row, twips); }
    public void setRowStyle(int row, short style) { rowStyles.put(row, style); }
    public void setColumn(int col, int width, short style) { columns.put(col, new Column(width, style)); }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public void setSheetType(int type) { sheetType = type; }

    // ---- identity ----

    public Workbook getBook() { return book; }
    public String getName() { return name; }
    public int getIndex() { return index; }
    public int getSheetIndex() { return index; }
    public int getId() { return index; }
    public boolean isHidden() { return hidden; }
    /** 0 for a worksheet, 2 for a chart sheet. */
    public int getSheetType() { return sheetType; }

    // ---- cells ----

    /** The cell at (row, col); an empty cell when there is none. */
    public Cell getCell(int row, int col) {
        CalcCell cell = cells.get(key(row, col));
        return cell != null ? cell : new CalcCell(row, col);
    }

    public CellValue getCellValue(int row, int col) { return (CellValue) getCell(row, col); }
    public short getStyleIndex(int row, int col) { return getCell(row, col).getStyleIndex(); }
    public short getFormatIndex(int row, int col) { return getStyleIndex(row, col); }
    public CellFormat getCellFormat(int index) { return book.getCellFormats().get(index); }
    public CellFormat getCellFormat(int row, int col) { return getCellFormat(getStyleIndex(row, col)); }
    public CellFormat getCellFormatAt(int row, int col) { return getCellFormat(row, col); }
    public CellFormat getFormat(short index) { return getCellFormat(index); }
    public CellFont getFont(CellFormat format) { return book.getFontTable().getFont(format.getFontIndex()); }
    public TextRun[] getTextRuns(int row, int col) { return runs.get(key(row, col)); }
    public FormatRun[] getFormatRuns(int row, int col) { return getTextRuns(row, col); }

    /** The text the cell shows: its value through the number format of its style. */
    public char[] getDisplayChars(int row, int col) {
        Cell cell = getCell(row, col);
        String shown;
        if (cell.getResultType() == Cell.NUMBER) {
            shown = book.getFormatList().getFormat(getCellFormat(row, col).getFormatIndex()).format(cell.getNumber());
        } else {
            shown = cell.getValueText(book);
        }
        return shown.toCharArray();
    }

    public Row getRow(int row) {
        int count = cells.subMap(key(row, 0), key(row + 1, 0)).size();
        return count > 0 || rowHeights.heights.containsKey(row) || rowStyles.containsKey(row) ? new Row(count) : null;
    }

    public int getRowCount() { return getLastRow() + 1; }

    /** First and last used rows, 0 and -1 on an empty sheet. */
    public int getFirstRow() { return cells.isEmpty() ? 0 : (int) (cells.firstKey() >> 16); }
    public int getLastRow() { return cells.isEmpty() ? -1 : (int) (cells.lastKey() >> 16); }

    /** First used row within columns c1..c2, 0 when none. */
    public int getFirstRow(int c1, int c2) {
        for (CalcCell c : cells.values()) {
            if (c.getColIndex() >= c1 && c.getColIndex() <= c2) {
                return c.getRowIndex();
            }
        }
        return 0;
    }

    /** Last used row within columns c1..c2, -1 when none. */
    public int getLastRow(int c1, int c2) {
        int last = -1;
        for (CalcCell c : cells.values()) {
            if (c.getColIndex() >= c1 && c.getColIndex() <= c2) {
                last = c.getRowIndex();
            }
        }
        return last;
    }

    /** First used column within rows r1..r2, 0 when none. */
    public int getFirstColumn(int r1, int r2) {
        int first = Integer.MAX_VALUE;
        for (CalcCell c : cells.subMap(key(r1, 0), key(r2 + 1, 0)).values()) {
            first = Math.min(first, c.getColIndex());
        }
        return first == Integer.MAX_VALUE ? 0 : first;
    }

    /** Last used column within rows r1..r2, -1 when none. */
    public int getLastColumn(int r1, int r2) {
        int last = -1;
        for (CalcCell c : cells.subMap(key(Math.max(r1, 0), 0), key(r2 + 1, 0)).values()) {
            last = Math.max(last, c.getColIndex());
        }
        return last;
    }

    public int getLastCol(int r1, int r2) { return getLastColumn(r1, r2); }
    public short getLastCol() { return (short) getLastColumn(0, getMaxRow()); }

    public int getMaxRow() { return book.getMaxRow(); }
    public int getMaxCol() { return book.getMaxCol(); }

    // ---- rows and columns ----

    public short getDefaultRowHeight() { return 255; }
    public short getRowHeight(int row) { return rowHeights.getHeight(row); }
    public int getRowsHeight(int r1, int r2) {
        int sum = 0;
        for (int r = r1; r <= r2; r++) {
            sum += getRowHeight(r);
        }
        return sum;
    }
    public RowHeightTable getRowHeights() { return rowHeights; }
    public RowHeightTable getRows() { return rowHeights; }
    public short getRowStyleIndex(int row) { return rowStyles.getOrDefault(row, (short) 0); }
    public short getDefaultStyle() { return 0; }

    public ColumnInfo getColumnInfo() { return new ColumnInfo(this, -1); }

    /** The column's information when it holds cells, else null. */
    public ColumnInfo getColumnInfo(int col) {
        return getLastRow(col, col) < 0 ? null : new ColumnInfo(this, col);
    }

    public ColumnInfoList getColumnInfoList() { return new ColumnInfoList(this); }
    public ColumnInfoList getColumns() { return getColumnInfoList(); }
    public short getColumnStyleIndex(int col) {
        Column c = columns.get(col);
        return c != null ? c.getStyleIndex() : 0;
    }
    public ColumnWidths getColumnWidths() { return new ColumnWidths(this); }
    public RowTable getRowTable() { return new RowTable(this); }

    // ---- merged cells, links, shapes ----

    public MergedCells getMergedCells() { return merged; }
    public MergedCells getMergedRegions() { return merged; }
    public Hyperlinks getHyperlinks() { return hyperlinks; }
    public ShapeList getShapeList() { return shapes; }
    public ShapeList getShapeGroups() { return shapes; }
    public int getShapeCount() { return shapes.size(); }

    /** The size of a chart sheet's page: the extent of its shapes, in pixels. */
    public Dimension getSize() {
        Rectangle r = new Rectangle();
        for (int i = 0; i < shapes.size(); i++) {
            r = r.union(((SheetAnchor) shapes.get(i).getAnchor()).toPixels(1.0F));
        }
        return new Dimension(r.x + r.width, r.y + r.height);
    }

    /** The anchor of a rectangle given in twips. */
    public Anchor toAnchor(Rectangle twips) {
        int[] top = new int[2], left = new int[2], bottom = new int[2], right = new int[2];
        SheetAnchor.getRowAndOffset(this, 1.0F, 0, UnitConverter.toPixels(twips.y), top);
        SheetAnchor.getColumnAndOffset(this, 1.0F, 0, UnitConverter.toPixels(twips.x), left);
        SheetAnchor.getRowAndOffset(this, 1.0F, 0, UnitConverter.toPixels(twips.y + twips.height), bottom);
        SheetAnchor.getColumnAndOffset(this, 1.0F, 0, UnitConverter.toPixels(twips.x + twips.width), right);
        return new SheetAnchor(this, new CellAnchor(top[0], top[1], left[0], left[1], bottom[0], bottom[1], right[0], right[1]));
    }

    // ---- page, window and protection ----

    public PageSetup getPageSetup() { return pageSetup; }
    public Selection getSelection() { return selection; }
    public SheetProtection getProtection() { return protection; }
    public View getView() { return view; }
    public float getZoom() { return view.zoom; }
    public int getTabColor() { return view.tabColor; }
    public int getActivePane() { return view.activePane; }
    public int getTopRow() { return view.topRow; }
    public int getLeftColumn() { return view.leftColumn; }
    public boolean isSplit() { return view.split; }
    public boolean isFrozen() { return view.frozen; }
    public boolean isFrozenNoSplit() { return view.frozenNoSplit; }
    public int getHorizontalSplit() { return view.horizontalSplit; }
    public int getVerticalSplit() { return view.verticalSplit; }
    public int getTopRowBottomPane() { return view.topRowBottomPane; }
    public int getLeftColumnRightPane() { return view.leftColumnRightPane; }
    public boolean isShowFormulas() { return view.showFormulas; }
    public boolean isAlignmentIgnored() { return view.alignmentIgnored; }

    /** A row record: the number of cells it holds. */
    public static class Row {
        private final int cellCount;
        Row(int cellCount) { this.cellCount = cellCount; }
        public int getCellCount() { return cellCount; }
    }

    /** The sheet's window: its zoom, the range it shows, its tab colour, panes and display options. */
    public class View {
        public float zoom = 1.0F;
        public int tabColor = -1, activePane = 3, topRow, leftColumn, horizontalSplit, verticalSplit;
        public int topRowBottomPane, leftColumnRightPane;
        public boolean split, frozen, frozenNoSplit, showFormulas, alignmentIgnored;
        public CellRange range;
        public CellRange getRange() {
            return range != null ? range : new CellRange(0, 0, getMaxRow(), getMaxCol());
        }
    }

    /** The merged ranges of the sheet. */
    public static class MergedCells extends ArrayList<CellRange> {
        /** The merged range holding (row, col), or null. */
        public CellRange findRange(int row, int col) {
            for (CellRange r : this) {
                if (r.contains(row, col)) {
                    return r;
                }
            }
            return null;
        }
    }

    /** The hyperlinks of the sheet, by cell. */
    public static class Hyperlinks extends HashMap<Long, Hyperlink> {
        public void add(int row, int col, Hyperlink link) { put(key(row, col), link); }
        public Hyperlink getHyperlink(int row, int col) { return get(key(row, col)); }
    }
}
