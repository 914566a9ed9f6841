/*
 * Builds the x:ExcelWorkbook XML block: the output of one OfficeXmlWriter per listed sheet,
 * wrapped in x:ExcelWorksheets, followed by window settings. The workbook constructor lists only
 * visible sheets and shifts activeSheet so it counts positions in that list, while the sheet
 * constructor lists just the given sheet, flagged active. toXml embeds each sheet's buildWorksheet
 * output. toXmlWithNames instead writes each sheet's buildWorksheetSource with an href made from
 * the context and a parallel array of file names, and adds the stylesheet reference found among
 * the context's written items.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.calc.doc.WindowSettings;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.Sheet;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the x:ExcelWorkbook information for the entire workbook or a single sheet.
 */
public class ExcelWorkbookWriter {
    /**
     * One OfficeXmlWriter per listed sheet, in book order; index i pairs with sheetFileNames[i] in
     * toXmlWithNames.
     */
    private List worksheets;
    /**
     * Zero-based position of the active sheet among the listed sheets, written as x:ActiveSheet.
     */
    private int activeSheet;

    /**
     * Constructor for the entire workbook.
     */
    public ExcelWorkbookWriter(Workbook document) {
        // activeSheet is the active sheet's position among the listed sheets. Each writer is flagged
        // only by comparing the book index with i, so a hidden active sheet leaves none of them flagged.
        activeSheet = document.getActiveSheetIndex();
        worksheets = new ArrayList();
        OfficeXmlWriter sheetWriter;

        //Hidden sheets are skipped.
        for (int i = 0; i < document.getSheetCount(); i++) {
            if (!document.getSheet(i).isHidden()) {
                sheetWriter = new OfficeXmlWriter(document, document.getSheet(i), (document.getActiveSheetIndex() == i));
                worksheets.add(sheetWriter);
            } else if (i < document.getActiveSheetIndex()) {
                // A hidden sheet before the active one shifts its position down. With sheets 0 to
                // 2, sheet 1 hidden and sheet 2 active, activeSheet becomes 1, which is the index
                // of sheet 2 in worksheets.
                activeSheet--;
            }
        }
    }

    /**
     * Constructor for a worksheet.
     */
    public ExcelWorkbookWriter(Workbook document, Sheet sheet) {
        worksheets = new ArrayList(1);
        worksheets.add(new OfficeXmlWriter(document, sheet, true));
    }

    /**
     * Write the window information.
     */
    private String writeWindowInfo(ExportContext context, boolean forPublishCollection) {
        // The first written item of stylesheet kind supplies the href. Without a context, as when
        // called from toXml, neither x:Stylesheet nor x:ActiveSheet is written.
        StringWriter winInfo = new StringWriter();
        HtmlOutputConstants styleWriter = null;

        if (context != null) {
            List writers = context.getWrittenItems();
            for (int i = 0; i < writers.size(); i++) {
                if (((HtmlOutputConstants)writers.get(i)).getKind() == HtmlOutputConstants.MODE_STYLESHEET) {
                    styleWriter = (HtmlOutputConstants)writers.get(i);
                    break;
                }
            }
        }

        if (styleWriter != null) {
            winInfo.write("<x:Stylesheet HRef=\"" + context.getHref(styleWriter, forPublishCollection) + "\"/>\n");
        }

        // Height and top Y cast the toTwips result to int, which truncates, while width and top X
        // use toRoundedTwips.
        winInfo.write("<x:WindowHeight>"
                + (int)UnitConverter.toTwips(WindowSettings.getWindowHeight()) + "</x:WindowHeight>\n");
        winInfo.write("<x:WindowWidth>"
                + UnitConverter.toRoundedTwips(WindowSettings.getWindowWidth()) + "</x:WindowWidth>\n");
        winInfo.write("<x:WindowTopX>"
                + UnitConverter.toRoundedTwips(WindowSettings.getWindowTopX()) + "</x:WindowTopX>\n");
        winInfo.write("<x:WindowTopY>"
                + (int)UnitConverter.toTwips(WindowSettings.getWindowTopY()) + "</x:WindowTopY>\n");
        if (styleWriter != null) {
            winInfo.write("<x:ActiveSheet>" + activeSheet + "</x:ActiveSheet>\n");
        }
        winInfo.write("<x:ProtectStructure>False</x:ProtectStructure>\n");
        winInfo.write("<x:ProtectWindows>False</x:ProtectWindows>\n");

        try {
            winInfo.close();
        } catch (Exception e) {
            return null;
        }

        return winInfo.toString();
    }

    /**
     * Write into xml.
     */
    public String toXml() {
        StringWriter buffer = new StringWriter();

        buffer.write("<x:ExcelWorkbook>\n");
        buffer.write("<x:ExcelWorksheets>\n");
        for (int i = 0; i < worksheets.size(); i++) {
            buffer.write(((OfficeXmlWriter)worksheets.get(i)).buildWorksheet());
        }
        buffer.write("</x:ExcelWorksheets>\n");
        buffer.write(writeWindowInfo(null, false));
        buffer.write("</x:ExcelWorkbook>\n");

        return buffer.toString();
    }

    /**
     * Write into xml for publish collection.
     */
    public String toXmlWithNames(ExportContext context, String[] sheetFileNames) {
        StringWriter buffer = new StringWriter();

        buffer.write("<x:ExcelWorkbook>\n");
        buffer.write("<x:ExcelWorksheets>\n");

        for (int i = 0; i < worksheets.size(); i++) {
            // context must be non-null, and sheetFileNames needs an entry for each listed sheet.
            // Each href is the string from context.getHref(null, true) with the file name appended
            // directly.
            buffer.write(((OfficeXmlWriter)worksheets.get(i)).buildWorksheetSource(context.getHref(null, true) + sheetFileNames[i]));
        }
        buffer.write("</x:ExcelWorksheets>\n");
        buffer.write(writeWindowInfo(context, true));
        buffer.write("</x:ExcelWorkbook>\n");

        return buffer.toString();
    }

    public OfficeXmlWriter getWorksheet(int index) {
        // An index past the end gives null; a negative index reaches ArrayList.get, which throws.
        if (index < worksheets.size()) {
            return (OfficeXmlWriter)worksheets.get(index);
        }
        return null;
    }
}
