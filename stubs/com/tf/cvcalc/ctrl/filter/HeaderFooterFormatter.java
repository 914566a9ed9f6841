// Stand-in for the host spreadsheet program's header and footer formatter.
package com.tf.cvcalc.ctrl.filter;

import com.tf.cvcalc.doc.Sheet;

public class HeaderFooterFormatter {
    private final String data;

    /** Kind 0 is the header, 1 the footer. */
    public HeaderFooterFormatter(Sheet sheet, int kind, boolean preview) {
        data = kind == 0 ? sheet.getPageSetup().headerText : sheet.getPageSetup().footerText;
    }

    /** The header or footer text, or null when there is none. */
    public String getData() { return data; }
}
