/*
 * Generates the CSS for the HTML export of a whole workbook, one sheet or one cell range. A
 * constructor picks the scope and scans it once. Each distinct non-zero column, row and cell style
 * index becomes a CssStyleRule through CellStyleFilter, and each font index seen in cell format
 * runs becomes one through FontStyleFilter. Rules live in maps keyed by Short, with lists
 * recording their order. The write methods then emit fixed element rules, page setup and the
 * collected rules, either bare (writeDocument) or inside a style element. Range scope sets
 * rangeMode, which drops the style0 rule and td's parent link and adds a hidden rt rule.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.common.filter.Filter;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnInfoList;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.Range;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.util.Cell;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CSS를 export하는 클래스.
 */
public class HtmlStyleSheetWriter implements HtmlOutputConstants, Filter {
    /**
     * Workbook whose cell format table and font table supply the defaults for the style0, td and
     * rt rules.
     */
    private Workbook document;

    /**
     * Keys in the order they were first registered; collectStyles sorts styleKeys afterwards,
     * while formatKeys keeps discovery order.
     */
    private List styleKeys;
    private List formatKeys;

    /**
     * Rules keyed by Short index, so each style or font index appears at most once.
     */
    private Map formatRules;
    private Map styleRules;

    /**
     * True only for the range constructor. It must be set before CellStyleFilter is built, because
     * the factory takes it at construction.
     */
    private boolean rangeMode;

    private CellStyleFilter styleFactory;
    /**
     * Created lazily by registerFormat on the first format index, so it stays null when no format
     * runs are found.
     */
    private FontStyleFilter formatFactory;

    /**
     * Entire workbook style sheet writer constructor.
     */
    public HtmlStyleSheetWriter(Workbook doc) {
        // initState must run first, because collectStyles uses document and fills the lists and
        // maps it creates.
        initState(doc);
        collectStyles(doc, null, null);
    }

    /**
     * Sheet style sheet writer constructor.
     */
    public HtmlStyleSheetWriter(Sheet sheet) {
        initState(sheet.getBook());
        collectStyles(null, sheet, null);
    }

    /**
     * Range style sheet writer constructor.
     */
    public HtmlStyleSheetWriter(Sheet sheet, Range range) {
        initState(sheet.getBook());
        collectStyles(null, sheet, range);
    }

    /**
     * Initialize the state of writer.
     */
    private void initState(Workbook doc) {
        document = doc;
        styleKeys = new LinkedList();
        formatKeys = new LinkedList();
        styleRules = new Hashtable();
        formatRules = new Hashtable();
    }

    public CellStyleFilter getStyleFactory() {
        return styleFactory;
    }

    /**
     * Collect styles.
     */
    private void collectStyles(Book doc, Sheet sheet, Range range) {
        if (doc != null) {
            styleFactory = new CellStyleFilter(document, rangeMode);
            for (int idx = 0; idx < doc.getSheetCount(); idx++) {
                // Each sheet is scanned over the full grid, from row 0 and column 0 to the book's
                // maximum row and column; collectRange then narrows this to used cells.
                collectRange(doc.getSheet(idx), new Range(0, 0, doc.getMaxRow(), doc.getMaxColumn()));
            }
        } else if (sheet != null && range == null) {
            styleFactory = new CellStyleFilter(document, rangeMode);
            collectRange(sheet, new Range(0, 0, document.getMaxRow(), document.getMaxColumn()));
        } else {
            rangeMode = true;
            styleFactory = new CellStyleFilter(document, rangeMode);
            collectRange(sheet, range);
        }
        // Shorts sort numerically, so style rules found as 7, 3, 5 are written as 3, 5, 7;
        // formatKeys are left unsorted.
        Collections.sort(styleKeys);
    }

    /**
     * Returns the leftmost column index to scan for column styles. It is the first column in the
     * range that has a non-zero column style, or else the first used column clipped to the range
     * start.
     */
    private int findFirstColumn(Sheet sheet, Range range) {
        // Example: with range columns 2 to 10, first used column 4 and a column style on column 3,
        // the result is 3. If the first used column were 1, Math.max would clip it to 2. The loop
        // stops at the first styled column from the left.
        int firstCol = Math.max(sheet.getFirstColumn(range.getStartRow(), range.getEndRow()), range.getStartColumn());
        ColumnInfoList columns = sheet.getColumnInfoList();
        ColumnInfo column;

        for (int c = range.getStartColumn(); c <= range.getEndColumn(); c++) {
            column = columns.getColumnInfo(c);
            if (column != null && column.getStyleIndex() != 0) {
                firstCol = Math.min(firstCol, c);
                break;
            }
        }

        return firstCol;
    }

    /**
     * Mirror of findFirstColumn: it returns the rightmost column to scan, widened to the last column
     * in the range that has a non-zero column style.
     */
    private int findLastColumn(Sheet sheet, Range range) {
        // Example: with range columns 2 to 10, last used column 6 and a column style on column 8,
        // the result is 8. The scan runs right to left and stops at the first styled column.
        int lastCol = Math.min(sheet.getLastColumn(range.getStartRow(), range.getEndRow()), range.getEndColumn());
        ColumnInfoList columns = sheet.getColumnInfoList();
        ColumnInfo column;

        for (int c = range.getEndColumn(); c >= range.getStartColumn(); c--) {
            column = columns.getColumnInfo(c);
            if (column != null && column.getStyleIndex() != 0) {
                lastCol = Math.max(lastCol, c);
                break;
            }
        }

        return lastCol;
    }

    /**
     * Passes column, row and cell style indexes to registerStyle and format-run font indexes to
     * registerFormat. It returns true whenever it completes.
     */
    private boolean collectRange(Sheet sheet, Range range) {
        int firstCol = findFirstColumn(sheet, range);
        int lastCol = findLastColumn(sheet, range);

        // Column styles are registered for the whole widened span, including columns that have no
        // cells.
        for (int c = firstCol; c <= lastCol; c++) {
            registerStyle(sheet.getColumnStyleIndex(c));
        }

        // Row bounds come from the used rows within the range's columns; missing rows are skipped
        // below.
        int firstRow = sheet.getFirstRow(range.getStartColumn(), range.getEndColumn());
        int lastRow = sheet.getLastRow(range.getStartColumn(), range.getEndColumn());

        for (int r = firstRow; r <= lastRow; r++) {
            if (sheet.getRow(r) == null) {
                continue;
            }
            registerStyle(sheet.getRowStyleIndex(r));

            // Within each row, the used columns are clipped to the range: a row using columns 0 to
            // 20 in a range of 3 to 8 is scanned over 3 to 8.
            int min = sheet.getFirstColumn(r, r);
            int max = sheet.getLastColumn(r, r);

            int first = Math.max(min, range.getStartColumn());
            int last = Math.min(max, range.getEndColumn());

            for (int col = first; col <= last; col++) {
                Cell cell = sheet.getCell(r, col);
                // Empty cells add no cell style, but their format runs are still read below.
                if (cell != null && !cell.isEmpty()) {
                    registerStyle(cell.getStyleIndex());
                }
                // Format runs are read for every scanned column, even for empty cells. A failure
                // on one cell is swallowed, and printed only when Debug.ENABLED, so the scan
                // continues with the next cell.
                try {
                    FormatRun runs[] = sheet.getFormatRuns(r, col);
                    if (runs != null) {
                        for (int i = 0; i < runs.length; i++) {
                            registerFormat(runs[i].getFontIndex());
                        }
                    }
                } catch (Exception e) {
                    if (com.tf.common.debug.Debug.ENABLED)
                        e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Register a style.
     * @param id style index
     */
    private void registerStyle(short id) {
        // Index 0 is never registered, and an index is stored only when createStyle returns a
        // rule. A null result leaves it unstored, so the factory is asked again if the same index
        // recurs.
        Short key = new Short(id);
        if (styleRules.get(key) == null && id != 0) {
            CssStyleRule rule = styleFactory.createStyle(id);
            if (rule != null) {
                styleKeys.add(key);
                styleRules.put(key, rule);
            }
        }
    }

    /**
     * Register a format.
     * @param id format index
     */
    private void registerFormat(short id) {
        // Unlike registerStyle, this accepts index 0, and the key is added to formatKeys before
        // the rule is created.
        Short key = new Short(id);
        if (formatRules.get(key) == null) {
            if (formatFactory == null)
                formatFactory = new FontStyleFilter(document);
            formatKeys.add(key);
            formatRules.put(key, formatFactory.createStyle(id));
        }
    }

    public CssStyleRule getStyleRule(short id) {
        // Returns null for indexes never registered, including 0 and any for which CellStyleFilter
        // gave no rule.
        return (CssStyleRule)styleRules.get(new Short(id));
    }

    public CssStyleRule getFormatRule(short id) {
        return (CssStyleRule)formatRules.get(new Short(id));
    }

    /**
     * {@inheritDoc}
     */
    public int getKind() {
        // ExcelWorkbookWriter.writeWindowInfo looks for this kind among the written items to find
        // the stylesheet href.
        return MODE_STYLESHEET;
    }

    /**
     * {@inheritDoc}
     */
    public String getFileName() {
        return "stylesheet.css";
    }

    /**
     * {@inheritDoc}
     */
    public void setMode(int index) {
        throw new IllegalStateException("Not support !");
    }

    /**
     * {@inheritDoc}
     */
    public void setTitle(String name) {
        throw new IllegalStateException("Not support !");
    }

    /**
     * Writes stylesheet.css: the cell styles and formats that the linked pages use.
     */
    public void writeDocument(Writer writer) throws IOException {
        // Unlike writeStyleSheet, this writes no style element, table rule or @page block, only
        // the output of writeCellStyles.
        writeCellStyles(writer);
    }

    /**
     * Write styles and page setup to the writer.
     */
    public void writeStyleSheet(Writer writer, Sheet sheet) throws IOException {
        // Output order is a table rule with the displayed separators, then the @page block, then
        // the cell styles, all inside an HTML comment within one style element.
        writer.write("<style>\n" + "<!--\n" + "table\n" + "\t{");

        writer.write("mso-displayed-decimal-separator:");
        // The separators are written as the CSS strings "\." and "\,", with the backslash escaping
        // each character.
        writer.write("\"\\.\";\n\t");

        writer.write("mso-displayed-thousand-separator:");
        writer.write("\"\\,\";}\n");

        writePageSetup(writer, sheet);

        writeCellStyles(writer);

        writer.write("-->\n" + "</style>\n");
    }

    /**
     * Write page setup to the writer.
     */
    public void writePageSetup(Writer writer, Sheet sheet) throws IOException {
        // Header and footer entries appear only when their formatter returns data. Margins and
        // header/footer margins are always written; orientation and centring are written only when
        // set.
        writer.write("@page\n" + "\t{");

        com.tf.cvcalc.ctrl.filter.HeaderFooterFormatter hdr = null;
        String data = null;

        // 0: header
        hdr = new com.tf.cvcalc.ctrl.filter.HeaderFooterFormatter(sheet, 0, false);

        if ((data = hdr.getData()) != null) {
            writer.write("mso-header-data:");
            writer.write(quoteString(data) + ";\n" + "\t");
        }

        // 1: footer
        hdr = new com.tf.cvcalc.ctrl.filter.HeaderFooterFormatter(sheet, 1, false);

        if ((data = hdr.getData()) != null) {
            writer.write("mso-footer-data:");
            writer.write(quoteString(data) + ";\n" + "\t");
        }

        PageSetup pageSetup = sheet.getPageSetup();

        // The shorthand order is top, right, bottom, left, as CSS expects, with each value
        // followed by "in".
        writer.write("margin:");
        writer.write(formatInches(pageSetup.getTopMargin()) + ' ');
        writer.write(formatInches(pageSetup.getRightMargin()) + ' ');
        writer.write(formatInches(pageSetup.getBottomMargin()) + ' ');
        writer.write(formatInches(pageSetup.getLeftMargin()) + ";");

        writer.write("\n\tmso-header-margin:");
        writer.write(formatInches(pageSetup.getHeaderMargin()) + ";");

        writer.write("\n\tmso-footer-margin:");
        writer.write(formatInches(pageSetup.getFooterMargin()) + ";");

        if (pageSetup.isLandscape()) {
            writer.write("\n\tmso-page-orientation:");
            writer.write("landscape;");
        }

        if (pageSetup.isCenterHorizontally()) {
            writer.write("\n\tmso-horizontal-page-align:");
            writer.write("center;");
        }

        if (pageSetup.isCenterVertically()) {
            writer.write("\n\tmso-vertical-page-align:");
            writer.write("center;");
        }

        writer.write("}\n");
    }

    private String formatInches(double inches) {
        // US symbols keep the decimal point a dot whatever the default locale. The "0.##" pattern
        // allows at most two decimals and drops trailing zeros.
        DecimalFormat fmt = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        String ret = fmt.format(UnitConverter.toInches(inches));
        // A leading zero is dropped: 0.75 becomes ".75in" and 1.5 stays "1.5in". Exactly 0 formats
        // as "0", so it becomes "0in".
        if (ret.startsWith("0.")) {
            return ret.substring(1) + "in";
        } else {
            return ret + "in";
        }
    }

    /**
     * Commas become \, and double quotes become \0022 so the text stays inside one quoted CSS
     * string. Backslashes, angle brackets and line breaks become six-digit escapes such as
     * \00003C, so the text can neither end the string nor the style element. Other characters
     * pass through unchanged.
     */
    private String quoteString(String str) {
        StringBuffer ret = new StringBuffer("\"");
        char ch;

        for (int i = 0; i < str.length(); i++) {
            ch = str.charAt(i);
            switch (ch) {
            case ',':
                ret.append("\\,");
                break;
            case '"':
                ret.append("\\0022");//includes escape character
                break;
            case '\\':
            case '<':
            case '>':
            case '\n':
            case '\r':
                // A line feed, for example, is written as \00000A.
                ret.append(String.format("\\%06X", (int) ch));
                break;
            default:
                ret.append(ch);
            }
        }

        // Example: a,b"c is returned as "a\,b\0022c", including the surrounding quotes.
        return ret.toString() + "\"";
    }

    /**
     * Write styles and ruby related style, page setup.
     */
    public void writeRubyStyles(Writer writer, Sheet sheet) throws IOException {
        // Only the default font is used here, to set the rt rule's font family.
        CellFormat defaultFormat = (CellFormat)document.getCellFormatTable().get(0);//default cell style
        FontFormat defaultFontAttr = (FontFormat)document.getFontTable().get(defaultFormat.getFontIndex()); //default font

        writer.write("<style>\n" + "<!--\n" + "table\n" + "\t{");

        writer.write("mso-displayed-decimal-separator:");
        writer.write("\"\\.\";\n\t");

        writer.write("mso-displayed-thousand-separator:");
        writer.write("\"\\,\";}\n");

        // This writes the same table rule and @page block as writeStyleSheet, but follows them
        // with ruby and rt rules instead of the collected class rules.
        writePageSetup(writer, sheet);

        //first, write the style rule for "ruby" element
        writer.write("ruby\n" + "\t{");

        writer.write("ruby-align:");
        writer.write("left;}\n");

        //second, write the style rule for the ruby text
        writer.write("rt\n" + "\t{");

        writer.write("color:");
        writer.write("windowtext;\n\t");

        writer.write("font-size:");
        writer.write("8.0pt;\n\t");

        writer.write("font-weight:");
        writer.write("400;\n\t");

        writer.write("font-style:");
        writer.write("normal;\n\t");

        writer.write("text-decoration:");
        writer.write("none;\n\t");

        writer.write("font-family:");
        writer.write(styleFactory.getFontFamily(defaultFontAttr));
        writer.write(";\n\t");

        writer.write("mso-font-charset:");
        writer.write("129;\n\t");

        writer.write("mso-char-type:");
        writer.write("none;\n\t");

        writer.write("display:");
        // display:none hides the ruby text in the rendered page.
        writer.write("none;}\n");

        writer.write("-->\n" + "</style>\n");
    }

    /**
    * Write cell styles and formats.
    */
    public void writeCellStyles(Writer writer) throws IOException {
        // Writes the fixed element rules, then style0 (outside range mode), the format rules, the
        // td rule, the sorted style rules and, in range mode, an rt rule. Rules that depend on the
        // book use the default cell format and its font.
        CellFormat defaultFormat = (CellFormat)document.getCellFormatTable().get(0);//default cell style
        FontFormat defaultFontAttr = (FontFormat)document.getFontTable().get(defaultFormat.getFontIndex()); //default font

        // tr (table row) element
        writer.write("tr\n\t{");

        writer.write("mso-height-source:");
        writer.write("auto;\n\t");

        writer.write("mso-ruby-visibility:");
        writer.write("none;}\n");

        // col (table column) element
        writer.write("col\n\t{");

        writer.write("mso-width-source:");
        writer.write("auto;\n\t");

        writer.write("mso-ruby-visibility:");
        writer.write("none;}\n");

        // br (line break) element
        writer.write("br\n\t{");

        writer.write("mso-data-placement:");
        writer.write("same-cell;}\n");

        //ruby rule
        writer.write("ruby\n\t{");

        writer.write("ruby-align:");
        writer.write("left;}\n");

        // class style rules
        if (!rangeMode) {
            // class style rule for the normal style
            writer.write(".style0\n\t{");

            // style0 is the parent named by td below and by each CssStyleRule with properties
            // built with inheritsParent false; range output omits it.
            writer.write("mso-number-format:");
            writer.write("General;\n\t");

            writer.write("text-align:");
            writer.write(styleFactory.getHorizontalAlign(defaultFormat.getHorizontalAlignment()));

            writer.write(";\n\t");

            writer.write("vertical-align:");
            writer.write(styleFactory.getVerticalAlign(defaultFormat.getVerticalAlignment()));

            writer.write(";\n\t");

            writer.write("white-space:");
            writer.write("nowrap;\n\t");

            writer.write("mso-rotate:");
            writer.write("0;\n\t");

            writer.write("mso-background-source:");
            writer.write("auto;\n\t");

            writer.write("mso-pattern:");
            writer.write("auto;\n\t");

            writer.write("color:");
            writer.write(HtmlColorUtil.toCssColor(document, defaultFontAttr.getColor(), "windowtext"));

            writer.write(";\n\t");

            writer.write("font-size:");
            writer.write(defaultFontAttr.getPointSize());
            writer.write("pt;\n\t");

            writer.write("font-weight:");
            if (defaultFontAttr.isBold())
                writer.write("700;\n\t");
            else
                writer.write("400;\n\t");

            writer.write("font-style:");
            if (defaultFontAttr.isItalic())
                writer.write("italic;\n\t");
            else
                writer.write("normal;\n\t");

            writer.write("text-decoration:");
            writer.write("none;\n\t");

            writer.write("font-family:");
            // The raw font name is written here, while td and rt pass the font through
            // styleFactory.getFontFamily.
            writer.write(defaultFontAttr.getName());

            writer.write(";\n\t");

            writer.write("mso-font-charset:");
            writer.write("129;\n\t");

            writer.write("border:");
            writer.write("none;\n\t");

            writer.write("mso-protection:");
            writer.write("locked visible;\n\t");

            writer.write("mso-style-name:");
            writer.write("\uD45C\uC900;\n\t");
            writer.write("mso-style-id:");
            writer.write("0;}\n");
        }

        // class style rules for formats
        for (int i = 0; i < formatKeys.size(); i++) {
            // Format rules without properties render as an empty string, so they add nothing.
            writer.write(formatRules.get(formatKeys.get(i)).toString());
        }

        // td (table cell) rule
        writer.write("td\n\t{");

        if (!rangeMode) {
            // Outside range mode, td inherits from style0 and then repeats the default font,
            // alignment and fill values itself.
            writer.write("mso-style-parent:");
            writer.write("style0;\n\t");
        }

        writer.write("padding-top:");
        writer.write("1px;\n\t");

        writer.write("padding-right:");
        writer.write("1px;\n\t");

        writer.write("padding-left:");
        writer.write("1px;\n\t");

        writer.write("mso-ignore:");
        writer.write("padding;\n\t");

        writer.write("color:");
        writer.write(HtmlColorUtil.toCssColor(document, defaultFontAttr.getColor(), "windowtext"));
        writer.write(";\n\t");

        writer.write("font-size:");
        writer.write(defaultFontAttr.getPointSize());
        writer.write("pt;\n\t");

        writer.write("font-weight:");
        if (defaultFontAttr.isBold())
            writer.write("700;\n\t");
        else
            writer.write("400;\n\t");

        writer.write("font-style:");
        if (defaultFontAttr.isItalic())
            writer.write("italic;\n\t");
        else
            writer.write("normal;\n\t");

        writer.write("text-decoration:");
        writer.write("none;\n\t");

        writer.write("font-family:");
        writer.write(styleFactory.getFontFamily(defaultFontAttr));

        writer.write(";\n\t");

        writer.write("mso-font-charset:");
        writer.write("129;\n\t");

        writer.write("mso-number-format:");
        writer.write("General;\n\t");

        writer.write("text-align:");
        writer.write(styleFactory.getHorizontalAlign(defaultFormat.getHorizontalAlignment()));

        writer.write(";\n\t");

        writer.write("vertical-align:");
        writer.write(styleFactory.getVerticalAlign(defaultFormat.getVerticalAlignment()));

        writer.write(";\n\t");

        writer.write("border:");
        writer.write("none;\n\t");

        writer.write("mso-background-source:");
        writer.write("auto;\n\t");

        writer.write("mso-pattern:");
        writer.write("auto;\n\t");

        writer.write("mso-protection:");
        writer.write("locked visible;\n\t");

        writer.write("white-space:");
        writer.write("nowrap;\n\t");

        writer.write("mso-rotate:");
        writer.write("0;}\n");

        // class style rules for styles
        for (int i = 0; i < styleKeys.size(); i++) {
            // These are sorted by style index in collectStyles. As with format rules, those
            // without properties write nothing.
            writer.write(styleRules.get(styleKeys.get(i)).toString());
        }

        // ruby text rule in range mode
        if (rangeMode) {
            // Only range output gets the hidden ruby-text rule from this method, with the same
            // declarations that writeRubyStyles writes.
            writer.write("rt\n\t{");

            writer.write("color:");
            writer.write("windowtext;\n\t");

            writer.write("font-size:");
            writer.write("8.0pt;\n\t");

            writer.write("font-weight:");
            writer.write("400;\n\t");

            writer.write("font-style:");
            writer.write("normal;\n\t");

            writer.write("text-decoration:");
            writer.write("none;\n\t");

            writer.write("font-family:");
            writer.write(styleFactory.getFontFamily(defaultFontAttr));
            writer.write(";\n\t");

            writer.write("mso-font-charset:");
            writer.write("129;\n\t");

            writer.write("mso-char-type:");
            writer.write("none;\n\t");

            writer.write("display:");
            writer.write("none;}\n");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void writeStream(OutputStream stream) throws IOException {
        // Always throws; output goes only through the Writer-based methods.
        throw new IOException("Not support !");
    }
}
