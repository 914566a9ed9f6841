/*
 * Exports books with chosen fonts and cell formats, compares whole CSS rules against expected
 * text, then checks that cells, rows and columns name those rules and that page setup and palette
 * entries come out. The book helper puts each format on a numbered cell of row 0 and rich text in
 * A2. In these tests the classes tf1, tf2 and so on follow the order in which the formats were
 * added, and a format equal to format 0 gets no class.
 */
package com.tf.calc.view.filter.html;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.cvcalc.base.format.CellFont;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.doc.Sheet;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The stylesheet, class rules, page setup and palette. */
class StyleSheetTest {
    @TempDir
    Path dir;

    private static String rule(String css, String selector) {
        int start = css.indexOf(selector + "\n\t{");
        // Cuts from the selector line to the first '}' after it, which assumes no brace inside a
        // rule body. A missing selector gives null, so absence can be asserted.
        return start < 0 ? null : css.substring(start, css.indexOf('}', start) + 1);
    }

    /** A book whose first row uses the given formats, one a cell, and whose A2 has rich text in the font. */
    private static CalcWorkbook book(CellFont font, CellFormat... formats) {
        CalcWorkbook book = Books.book("S");
        Sheet s = book.getSheet(0);
        short f = book.addFont(font);
        for (int i = 0; i < formats.length; i++) {
            s.setValue(0, i, i + 1.0);
            s.setStyle(0, i, book.addCellFormat(formats[i]));
        }
        s.setValue(1, 0, "rich text");
        // Font 0 applies from character 0 and the added font from character 5, so only "text"
        // takes the font class.
        s.setTextRuns(1, 0, new TextRun[] {new TextRun(0, (short) 0), new TextRun(5, f)});
        return book;
    }

    @Test
    void writesStylesheetFromTheBooksFormats() throws Exception {
        CellFont font = new CellFont("Times New Roman", 14);
        // Style 3 comes out as weight 700 and italic, underline 1 as single, and colour index 10
        // as red, both in .font1 and in .tf1, which uses font 1.
        font.style = 3;
        font.underline = 1;
        font.color = 10;
        CellFormat text = new CellFormat();
        text.font = 1;
        // In the rule these come out as text-align:center, vertical-align:top and
        // white-space:normal. Indent 2 becomes 36px, or 18 px per level, and rotation 135 becomes
        // mso-rotate:-45.
        text.horizontal = 0x1000000;
        text.vertical = 0;
        text.wrap = true;
        text.indent = 2;
        text.rotation = 135;
        CellFormat number = new CellFormat();
        CalcWorkbook book = book(font, text, number, new CellFormat());
        // In CSS the dot is escaped as \. and each quote as \0022. Setting locked to false adds
        // mso-protection:unlocked visible.
        number.numberFormat = book.addNumberFormat("0.00\"x\"");
        number.locked = false;
        Sheet s = book.getSheet(0);
        // Row 1 uses format 2 and column 1 uses format 1, so the tr names tf2 and the col names
        // tf1.
        s.setRowStyle(1, (short) 2);
        s.setColumn(1, 64, (short) 1);
        s.getPageSetup().landscape = true;
        s.getPageSetup().centerVertically = true;
        // The header escapes the comma as \, and the quotes and angle brackets as CSS hex escapes.
        s.getPageSetup().headerText = "&CPage, \"one\" <draft>";
        s.getPageSetup().footerText = "&R&P";
        // The changed palette entries are written into the main page: index 12 as #123456, and
        // index 13, pure red, by name.
        book.getPalette().setColor((byte) 12, 0x123456);
        book.getPalette().setColor((byte) 13, 0xFF0000);
        Books.export(Books.sink(book, 0, dir.resolve("b.xls")));

        // Type 0 puts the CSS in b.files/stylesheet.css. The type 1 export in the next test writes
        // it into the page itself.
        String css = Books.read(dir.resolve("b.files/stylesheet.css"));
        assertTrue(rule(css, ".style0").contains("font-family:Arial;"));
        assertTrue(css.indexOf(".font1") < css.indexOf("td\n"), "font rules before td");
        assertEquals(".font1\n\t{color:red;\n\tfont-size:14pt;\n\tfont-weight:700;\n\tfont-style:italic;\n\t"
                + "text-decoration:underline;\n\ttext-underline-style:single;\n\tfont-family:\"Times New Roman\";\n\t"
                + "mso-font-charset:129;}", rule(css, ".font1"));
        assertEquals(".tf1\n\t{mso-style-parent:style0;\n\tcolor:red;\n\tfont-size:14pt;\n\tfont-weight:700;\n\t"
                + "font-style:italic;\n\ttext-decoration:underline;\n\ttext-underline-style:single;\n\t"
                + "font-family:\"Times New Roman\";\n\tmso-font-charset:129;\n\ttext-align:center;\n\t"
                + "vertical-align:top;\n\twhite-space:normal;\n\tpadding-left:36px;\n\tmso-char-indent-count:2;\n\t"
                + "mso-rotate:-45;}", rule(css, ".tf1"));
        assertEquals(".tf2\n\t{mso-style-parent:style0;\n\tmso-number-format:\"0\\.00\\0022x\\0022\";\n\t"
                + "mso-protection:unlocked visible;}", rule(css, ".tf2"));
        // The third format equals format 0, so it gets no rule and its cell gets no class.
        assertEquals(null, rule(css, ".tf3"), "a format equal to format 0 gets no rule");

        String page = Books.read(dir.resolve("b.files/sheet001.htm"));
        Map<String, Element> grid = Books.grid(page);
        assertEquals("tf1", grid.get("0,0").attr("class"));
        assertEquals("tf2", grid.get("0,1").attr("class"));
        assertFalse(grid.get("0,2").hasAttr("class"));
        assertEquals("rich <font class=\"font1\">text</font>", grid.get("1,0").html());
        assertTrue(page.contains("<tr class=tf2 height=17"), "a row style names its rule");
        assertTrue(page.contains("<col class=tf1 width=64 style='width:48.0pt'>"), "a column style names its rule");
        assertTrue(page.contains("@page\n\t{mso-header-data:\"&CPage\\, \\0022one\\0022 \\00003Cdraft\\00003E\";\n\t"
                + "mso-footer-data:\"&R&P\";\n\tmargin:.75in .7in .75in .7in;\n\tmso-header-margin:.3in;\n\t"
                + "mso-footer-margin:.3in;\n\tmso-page-orientation:landscape;\n\tmso-vertical-page-align:center;}"));

        String main = Books.read(dir.resolve("b.htm"));
        assertTrue(main.contains("<o:Colors>\n<o:Color>\n<o:Index>12</o:Index>\n<o:RGB>#123456</o:RGB>\n</o:Color>\n"
                + "<o:Color>\n<o:Index>13</o:Index>\n<o:RGB>red</o:RGB>\n</o:Color>\n</o:Colors>"));
    }

    @Test
    void bordersBackgroundsAndPatterns() throws Exception {
        CellFormat same = new CellFormat();
        // The same style and colour on all four sides collapse into one border shorthand. Pattern
        // 1 with background 13 comes out as background:yellow and mso-pattern:auto none.
        same.borders = new byte[] {1, 1, 1, 1};
        same.borderColors = new byte[] {10, 10, 10, 10};
        same.pattern = 1;
        same.background = 13;
        CellFormat mixed = new CellFormat();
        // The thicker right side forces four separate border properties, with 1 as .5pt and 2 as
        // 1.0pt. Diagonal type 3 writes both diagonals, and pattern 3 writes background:red with
        // mso-pattern #123456 gray-50.
        mixed.borders = new byte[] {1, 2, 1, 1};
        mixed.diagonalType = 3;
        mixed.diagonalStyle = 1;
        mixed.pattern = 3;
        mixed.background = 12;
        mixed.foreground = 10;
        CellFormat diagonal = new CellFormat();
        // Diagonal type 1 with no borders writes border:none and only the down diagonal.
        diagonal.diagonalType = 1;
        diagonal.diagonalStyle = 1;
        CalcWorkbook book = book(new CellFont("Arial", 10), same, mixed, diagonal);
        book.getPalette().setColor((byte) 12, 0x123456);
        CellFormat blank = new CellFormat();
        blank.pattern = 1;
        blank.background = 12;
        // This format goes on B3, which holds no value. The cell still gets class tf4, so its fill
        // is kept.
        blank.modified = true;
        book.getSheet(0).setStyle(2, 1, book.addCellFormat(blank));
        Books.export(Books.sink(book, 1, dir.resolve("p.htm")));

        String css = Books.read(dir.resolve("p.htm"));
        assertEquals(".tf1\n\t{mso-style-parent:style0;\n\tborder:.5pt solid red;\n\tbackground:yellow;\n\t"
                + "mso-pattern:auto none;}", rule(css, ".tf1"));
        assertEquals(".tf2\n\t{mso-style-parent:style0;\n\tborder-top:.5pt solid windowtext;\n\t"
                + "border-right:1.0pt solid windowtext;\n\tborder-bottom:.5pt solid windowtext;\n\t"
                + "border-left:.5pt solid windowtext;\n\tmso-diagonal-down:.5pt solid windowtext;\n\t"
                + "mso-diagonal-up:.5pt solid windowtext;\n\tbackground:red;\n\tmso-pattern:#123456 gray-50;}",
                rule(css, ".tf2"));
        assertEquals(".tf3\n\t{mso-style-parent:style0;\n\tborder:none;\n\tmso-diagonal-down:.5pt solid windowtext;}",
                rule(css, ".tf3"));
        // Type 1 wrote both the CSS and the table into p.htm, so the grid is parsed from that same
        // text.
        assertEquals("tf4", Books.grid(css).get("2,1").attr("class"), "a blank cell keeps its fill");
        // A1's right border is the one drawn, so B1's inline style sets border-left:none.
        assertTrue(Books.grid(css).get("0,1").attr("style").contains("border-left:none"),
                "the left neighbour draws the shared border");
    }
}
