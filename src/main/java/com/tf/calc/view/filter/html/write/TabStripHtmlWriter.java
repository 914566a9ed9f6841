/*
 * Writes the tab-strip page that links to each exported sheet. writeDocument emits a head whose
 * Main-File link points at the main page, plus a script that redirects there when the page is not
 * in a frame named "frTabs". It then writes one table row holding a cell for each written sheet or
 * chart output, with each link targeting frame "frSheet" and labelled in the font of the
 * workbook's first cell format. setMode, setTitle and writeStream all throw.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.Sheet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * Generate html code for tabstrip.htm.
 *
 */
public class TabStripHtmlWriter implements HtmlOutputConstants {
    private Book workbook;

    private ExportContext context;

    public TabStripHtmlWriter(Book workbook, ExportContext context) {
        this.workbook = workbook;
        this.context = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tf.calc.view.filter.html.write.HtmlOutputConstants#getKind()
     */
    public int getKind() {
        return MODE_TABSTRIP;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tf.calc.view.filter.html.write.HtmlOutputConstants#getFileName()
     */
    public String getFileName() {
        return "tabstrip.htm";
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tf.calc.view.filter.html.write.HtmlOutputConstants#setMode(int)
     */
    public void setMode(int index) {
        // Any call fails; this output has no mode to select.
        throw new IllegalStateException("Not support !");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tf.calc.view.filter.html.write.HtmlOutputConstants#setTitle(java.
     * lang.String)
     */
    public void setTitle(String title) {
        throw new IllegalStateException("Not support !");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tf.calc.view.filter.html.write.HtmlOutputConstants#writeDocument(
     * java.io.Writer)
     */
    public void writeDocument(Writer writer) throws IOException {
        writer.write("<html>\n");

        writer.write("<head>\n");
        writer.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
        writer.write("<meta name=ProgId content=Excel.Sheet>\n");

        String firstPage = null;
        // With a prefix the context's main-file href is used; otherwise the page links one
        // directory up to the HTML file name.
        if (context.getPrefix() != null) {
            firstPage = context.getMainFileHref();
        } else {
            firstPage = "../" + context.getHtmlFileName();
        }
        writer.write("<link id=Main-File rel=Main-File href=\"" + firstPage + "\">\n\n");

        writer.write("<script language=\"JavaScript\">\n");
        writer.write("<!--\n");
        writer.write("if (window.name!=\"frTabs\")\n");
        writer.write(" window.location.replace(document.all.item(\"Main-File\").href);\n");
        writer.write("//-->\n");
        writer.write("</script>\n");
        writer.write("<style>\n");
        writer.write("<!--\n");
        writer.write("A {\n");
        writer.write(" text-decoration:none;\n");
        writer.write(" color:#000000;\n");
        writer.write(" font-size:9pt;\n");
        writer.write("}\n");
        writer.write("-->\n");
        writer.write("</style>\n");
        writer.write("</head>\n");

        writer.write("<body topmargin=0 leftmargin=0 bgcolor=\"#808080\">\n");

        writer.write("<table border=0 cellspacing=1>\n");
        writer.write(" <tr>\n");

        // Only outputs already recorded as written get a tab, so this must run after the sheet and
        // chart outputs are written.
        List list = context.getWrittenItems();
        // The tab font comes from cell format 0 and its font index, so the workbook's format list
        // must not be empty.
        CellFormat cellFormat = (CellFormat) workbook.getCellFormats()
                .get(0);
        FontFormat font = (FontFormat) workbook.getFonts()
                .get(cellFormat.getFontIndex());

        for (int i = 0; i < list.size(); i++) {
            HtmlOutputConstants output = (HtmlOutputConstants) list.get(i);
            Sheet sheet = null;
            // Outputs of any other kind leave sheet null and produce no tab.
            if (output.getKind() == MODE_SHEET) {
                sheet = ((HtmlSheetWriter) output).getSheet();
            } else if (output.getKind() == MODE_CHART) {
                sheet = ((ChartSheetWriter) output).getSheet();
            }
            if (sheet != null) {
                String sheetName = sheet.getName();
                // The font name and sheet name are HTML-escaped; the href is written as the
                // context returns it.
                writer.write(" <td bgcolor=\"#FFFFFF\" nowrap><b><small><small>&nbsp;<a href=\""
                        + context.getHref(output, (context.getPrefix() != null)) + "\" target=\"frSheet\"><font face=\""
                        + escapeHtml(font.getName()) + "\" color=\"#000000\">" + escapeHtml(sheetName) + "</font></a>&nbsp;</small></small></b></td>\n");
            }
            sheet = null;
        }
        writer.write(" </tr>\n");
        writer.write("</table>\n");

        writer.write("</body>\n");
        writer.write("</html>\n");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tf.calc.view.filter.html.write.HtmlOutputConstants#writeStream(
     * java.io.OutputStream)
     */
    public void writeStream(OutputStream os) throws IOException {
        throw new IOException("Not support !");
    }

    /**
     * Escapes &, <, >, double and single quotes, so "A&B" becomes "A&amp;B"; a null input returns
     * null rather than an empty string.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\'':
                    buffer.append("&#39;");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
