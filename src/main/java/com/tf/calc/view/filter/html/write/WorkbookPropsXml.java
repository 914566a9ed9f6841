/*
 * Produces the o:OfficeDocumentSettings XML for a workbook, listing each palette entry from 0
 * through 57 whose color differs from ColorTable.DEFAULT_COLORS, with its index and the color from
 * HtmlColorUtil. When no entry differs, it returns an empty string instead of an empty element.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.base.format.ColorTable;
import com.tf.cvcalc.base.format.Palette;
import com.tf.cvcalc.doc.Workbook;

import java.io.StringWriter;

public class WorkbookPropsXml {

    private Workbook workbook;


    public WorkbookPropsXml(Workbook workbook) {
        this.workbook = workbook;
    }


    public String toXml() {
        Palette palette = workbook.getPalette();
        StringBuffer colorsBuf = new StringBuffer();
        // Covers 58 entries, indexes 0 through 57, which fit in a byte.
        for (byte i = 0; i <= 57; i++) {
            if (palette.getColor(i) != ColorTable.DEFAULT_COLORS[i]) {
                // The opening Colors tag is added at the first difference, so a non-empty buffer
                // below also means at least one color changed.
                if (colorsBuf.length() == 0) {
                    colorsBuf.append("<o:Colors>\n");
                }
                colorsBuf.append("<o:Color>\n").append("<o:Index>").append(i).append("</o:Index>\n").append("<o:RGB>")
                        .append(HtmlColorUtil.toCssColor(workbook, i, "auto")).append("</o:RGB>\n").append("</o:Color>\n");
            }
        }
        if (colorsBuf.length() > 0) {
            colorsBuf.append("</o:Colors>\n");

            StringWriter buffer = new StringWriter();

            buffer.write("<o:OfficeDocumentSettings>\n");
            buffer.write(colorsBuf.toString());
            buffer.write("</o:OfficeDocumentSettings>\n");

            return buffer.toString();
        }
        return "";
    }
}
