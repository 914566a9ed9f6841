// Stand-in for the host spreadsheet program's document: a book of sheets with its format, font,
// number format and string tables, palette and conditional formats. Plain data.
package com.tf.cvcalc.doc;

import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.base.format.CellFont;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.ColorPalette;
import com.tf.cvcalc.base.format.ColorTable;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.format.Palette;

import java.util.ArrayList;
import java.util.List;

public class Book {
    private final List<Sheet> sheets = new ArrayList<>();
    private int activeSheet;
    private final List<CellFormat> cellFormats = new ArrayList<>();
    private final FontTable fonts = new FontTable();
    private final FormatTable numberFormats = new FormatTable();
    private final List<String> strings = new ArrayList<>();
    private final int[] colors = ColorTable.DEFAULT_COLORS.clone();
    private final ConditionalFormats conditionalFormats = new ConditionalFormats();

    public Book() {
        addFont(new CellFont("Arial", 10));
        addNumberFormat("General");
        addCellFormat(new CellFormat());
    }

    public CalcSheet addSheet(String name) {
        CalcSheet sheet = new CalcSheet((Workbook) this, name, sheets.size());
        sheets.add(sheet);
        return sheet;
    }

    public short addCellFormat(CellFormat format) { cellFormats.add(format); return (short) (cellFormats.size() - 1); }
    public short addFont(CellFont font) { fonts.add(font); return (short) (fonts.size() - 1); }
    public short addNumberFormat(String pattern) { numberFormats.add(new NumberFormat(pattern)); return (short) (numberFormats.size() - 1); }

    public int getSheetCount() { return sheets.size(); }
    public Sheet getSheet(int index) { return sheets.get(index); }
    public Sheet getActiveSheet() { return sheets.get(activeSheet); }
    public Sheet getCurrentSheet() { return getActiveSheet(); }
    public int getActiveSheetIndex() { return activeSheet; }
    public void setActiveSheetIndex(int index) { activeSheet = index; }

    public int getSheetIndex(String name) {
        for (int i = 0; i < sheets.size(); i++) {
            if (sheets.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getMaxRow() { return 65535; }
    public int getMaxCol() { return 255; }
    public int getMaxColumn() { return getMaxCol(); }

    public List<CellFormat> getCellFormats() { return cellFormats; }
    public List<CellFormat> getCellFormatTable() { return cellFormats; }
    public FontTable getFonts() { return fonts; }
    public FontTable getFontTable() { return fonts; }
    public FontTable getFontList() { return fonts; }
    public FormatTable getFormatList() { return numberFormats; }

    public Palette getPalette() { return new Palette(colors); }
    public ColorPalette getColorPalette() { return new ColorPalette(colors); }
    public ConditionalFormats getConditionalFormats() { return conditionalFormats; }

    public int getStringIndex(String text) {
        int index = strings.indexOf(text);
        if (index < 0) {
            strings.add(text);
            index = strings.size() - 1;
        }
        return index;
    }

    public String getString(int index) { return strings.get(index); }

    /** The fonts of the book, looked up by index. */
    public static class FontTable extends ArrayList<CellFont> {
        public CellFont getFont(int index) { return get(index); }
    }

    /** The number formats of the book, looked up by index. */
    public static class FormatTable extends ArrayList<NumberFormat> {
        public NumberFormat getFormat(int index) { return get(index); }
    }
}
