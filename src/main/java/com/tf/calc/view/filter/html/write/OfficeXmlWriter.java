/*
 * Builds the x:WorksheetOptions and x:ExcelWorksheet XML for one sheet from its row height, zoom,
 * tab color, scroll position, split or frozen panes, selection and protection. buildOptions always
 * writes the default row height and the three protection flags. The view block, with the selected
 * flag, visible corner, splits and panes, is written only when needsWorksheetOptions finds
 * something beyond a plain default sheet. writePane puts the active cell and range only into the
 * pane whose number matches the sheet's active pane. buildWorksheet wraps the options with the
 * escaped sheet name, and buildWorksheetSource links to a separate file instead.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.doc.ReferenceFormatter;
import com.tf.cvcalc.doc.Selection;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetProtection;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.FilterUtil;

import java.io.StringWriter;

/**
 * Builds the Excel worksheet options XML that is embedded in the exported HTML.
 */
public class OfficeXmlWriter {

    /**
     * Used for the sheet-index lookup in needsWorksheetOptions and for formatting range
     * references.
     */
    Workbook workbook;
    private Sheet sheet;
    /**
     * Adds <x:Selected/>, but only inside the view block.
     */
    private boolean selected;


    public OfficeXmlWriter(Workbook wb, Sheet s, boolean selected) {
        workbook = wb;
        sheet = s;
        this.selected = selected;
    }


    public String buildOptions() {
        final String newLine = "\n";

        StringWriter sw = new StringWriter();

        sw.write("<x:WorksheetOptions>" + newLine);
        sw.write("<x:DefaultRowHeight>" + sheet.getDefaultRowHeight() + "</x:DefaultRowHeight>" + newLine);

        // Written as a whole percentage, so 1.5 gives 150 and 0.75 gives 75; the int cast drops
        // any fraction of a percent.
        float zoom = sheet.getZoom();
        if (zoom != 1.0f) {
            sw.write("<x:Zoom>" + ((int) (zoom * 100)) + "</x:Zoom>" + newLine);
        }

        // A negative tab color writes nothing; other values are converted by
        // FilterUtil.toExcelColorIndex.
        if (sheet.getTabColor() > -1) {
            sw.write("<x:TabColorIndex>" + FilterUtil.toExcelColorIndex(sheet.getTabColor()) + "</x:TabColorIndex>"
                    + newLine);
        }

        Selection sel = sheet.getSelection();
        if (needsWorksheetOptions(sel)) {
            // writes fields only if needed

            if (selected) {
                sw.write("<x:Selected/>" + newLine);
            }
            int pane;

            // <x:ActivePane>3</x:ActivePane>
            // <x:Panes>
            // <x:Pane>
            // <x:Number>3</x:Number>
            // <x:ActiveCol>0</x:ActiveCol>
            // <x:ActiveRow>0</x:ActiveRow>
            // <x:RangeSelection>$A7</x:RangeSelection>
            // </x:Pane>
            // </x:Panes>
            // </x:WorksheetOptions>

            pane = sheet.getActivePane();
            // A null selection gives active cell 0,0 and no range selection.
            int activeRow = sel != null ? sel.getActiveRow() : 0;
            int activeCol = sel != null ? sel.getActiveCol() : 0;
            String rangeSelection = null;

            // A range list is built only when the selection is not an active range.
            if (sel != null && !sel.isActiveRange()) {
                rangeSelection = buildRangeSelection(sel);
            }

            if (sheet.getTopRow() != 0) {
                sw.write("<x:TopRowVisible>" + sheet.getTopRow() + "</x:TopRowVisible>" + newLine);
            }

            if (sheet.getLeftColumn() != 0) {
                sw.write("<x:LeftColumnVisible>" + sheet.getLeftColumn() + "</x:LeftColumnVisible>" + newLine);
            }

            // Writes split positions as stored, each followed by its pane start when that is
            // nonzero.
            if (sheet.isSplit() || !sheet.isFrozen()) {
                if (sheet.getHorizontalSplit() != 0) {
                    sw.write("<x:SplitHorizontal>" + sheet.getHorizontalSplit() + "</x:SplitHorizontal>" + newLine);
                    if (sheet.getTopRowBottomPane() != 0) {
                        sw.write("<x:TopRowBottomPane>" + sheet.getTopRowBottomPane() + "</x:TopRowBottomPane>"
                                + newLine);
                    }
                }
                if (sheet.getVerticalSplit() != 0) {
                    sw.write("<x:SplitVertical>" + sheet.getVerticalSplit() + "</x:SplitVertical>" + newLine);
                    if (sheet.getLeftColumnRightPane() != 0) {
                        sw.write("<x:LeftColumnRightPane>" + sheet.getLeftColumnRightPane()
                                + "</x:LeftColumnRightPane>" + newLine);
                    }
                }
            }
            else {
                // Not split by user action, but Frozen by editing
                if (sheet.isFrozen()) {
                    // A frozen sheet that is not split gets FreezePanes, FrozenNoSplit when set,
                    // and then its split positions.
                    sw.write("<x:FreezePanes/>" + newLine);

                    if (sheet.isFrozenNoSplit()) {
                        sw.write("<x:FrozenNoSplit/>" + newLine);
                    }
                    if (sheet.getHorizontalSplit() != 0) {
                        sw.write("<x:SplitHorizontal>" + sheet.getHorizontalSplit() + "</x:SplitHorizontal>"
                                + newLine);
                        if (sheet.getTopRowBottomPane() != 0) {
                            sw.write("<x:TopRowBottomPane>" + sheet.getTopRowBottomPane()
                                    + "</x:TopRowBottomPane>" + newLine);
                        }
                    }

                    // Written only when the split differs from the left column: a split of 3 with
                    // left column 3 is omitted, while a split of 3 with left column 0 writes 3.
                    if (sheet.getVerticalSplit() - sheet.getLeftColumn() != 0) {
                        sw.write("<x:SplitVertical>" + sheet.getVerticalSplit() + "</x:SplitVertical>" + newLine);
                        if (sheet.getLeftColumnRightPane() != 0) {
                            sw.write("<x:LeftColumnRightPane>" + sheet.getLeftColumnRightPane()
                                    + "</x:LeftColumnRightPane>" + newLine);
                        }
                    }
                }
            }

            // Pane 3 is left out and any other active pane is written.
            if (pane != 3) {
                sw.write("<x:ActivePane>" + pane + "</x:ActivePane>" + newLine);
            }

            sw.write("<x:Panes>" + newLine);

            // Vertical-only splits list panes 3 and 1, and horizontal-only splits list 3 and 2.
            // Any other split or frozen state lists 3, 1, 2 and 0, while an unsplit, unfrozen
            // sheet lists only 3.
            if (sheet.isSplit() || sheet.isFrozen()) {
                if (sheet.getVerticalSplit() != 0 && sheet.getHorizontalSplit() == 0) {
                    writePane(sw, pane, 3 /* TOPLEFT */, activeRow, activeCol, rangeSelection);
                    writePane(sw, pane, 1 /* TOPRIGHT */, activeRow, activeCol, rangeSelection);
                }
                else if (sheet.getVerticalSplit() == 0 && sheet.getHorizontalSplit() != 0) {
                    writePane(sw, pane, 3 /* TOPLEFT */, activeRow, activeCol, rangeSelection);
                    writePane(sw, pane, 2 /* BOTTOMLEFT */, activeRow, activeCol, rangeSelection);
                }
                else {
                    writePane(sw, pane, 3 /* TOPLEFT */, activeRow, activeCol, rangeSelection);
                    writePane(sw, pane, 1 /* TOPRIGHT */, activeRow, activeCol, rangeSelection);
                    writePane(sw, pane, 2 /* BOTTOMLEFT */, activeRow, activeCol, rangeSelection);
                    writePane(sw, pane, 0 /* BOTTOMRIGHT */, activeRow, activeCol, rangeSelection);
                }
            }
            else {
                writePane(sw, pane, 3 /* TOPLEFT */, activeRow, activeCol, rangeSelection);
            }

            sw.write("</x:Panes>" + newLine);
        }

        // <ProtectContents>False</ProtectContents>
        // <ProtectObjects>False</ProtectObjects>
        // <ProtectScenarios>False</ProtectScenarios>

        SheetProtection protect = sheet.getProtection();
        // The protection flags are written for every sheet: contents from isContentsProtected,
        // objects from option 1 and scenarios from option 2.
        sw.write("<x:ProtectContents>");
        sw.write(protect.isContentsProtected() ? "True" : "False");
        sw.write("</x:ProtectContents>" + newLine);

        sw.write("<x:ProtectObjects>");
        sw.write(protect.hasOption(1) ? "True" : "False");
        sw.write("</x:ProtectObjects>" + newLine);

        sw.write("<x:ProtectScenarios>");
        sw.write(protect.hasOption(2) ? "True" : "False");
        sw.write("</x:ProtectScenarios>" + newLine);

        sw.write("</x:WorksheetOptions>" + newLine);
        try {
            sw.close();
        }
        catch (Exception ex) {
            // A failure while closing returns null instead of the XML.
            return null;
        }
        return sw.toString();
    }


    /**
     * True when the sheet has set row heights, column records, shapes or a name other than the
     * default, or when its selection is not just A1 with the active cell at 0,0.
     */
    private boolean needsWorksheetOptions(Selection sel) {
        boolean needs = false;
        if (sheet.getRows().getCount() > 0) {
            needs = true;
        }
        if (sheet.getColumns().getCount() > 0) {
            needs = true;
        }
        if (sheet.getShapeCount() > 0) {
            needs = true;
        }

        // The name is compared with "Sheet" plus the 1-based index, so a first sheet named
        // "Sheet1" counts as default, and a second sheet named "Sheet1" does not.
        int index = workbook.getSheetIndex(sheet.getName());
        if (!sheet.getName().equals("Sheet" + (index + 1))) {
            needs = true;
        }

        // The selection is checked only when nothing above already needs options; a null selection
        // then leaves the result false.
        if (!needs && sel != null) {
            if (sel.getRangeCount() == 1
                    && sel.getFirstRange().isSingleCell()
                    && sel.getFirstRange().getRow() == 0
                    && sel.getFirstRange().getCol() == 0
                    && sel.getActiveRow() == 0
                    && sel.getActiveCol() == 0) {
                return false;
            }
            return true;
        }
        return needs;
    }


    /**
     * Writes the active row, column and range only when act equals number; for example, act 1 with
     * number 3 writes just the Number element.
     */
    private void writePane(StringWriter sw, int act, int number, int arow, int acol, String range) {
        // <x:Pane>
        // <x:Number>3</x:Number>
        // <x:ActiveRow>0</x:ActiveRow>
        // <x:ActiveCol>0</x:ActiveCol>
        // <x:RangeSelection>$A5</x:RangeSelection>
        // </x:Pane>
        sw.write("<x:Pane>\n");
        sw.write("<x:Number>" + number + "</x:Number>\n");
        if (act == number) {
            sw.write("<x:ActiveRow>" + arow + "</x:ActiveRow>\n");
            sw.write("<x:ActiveCol>" + acol + "</x:ActiveCol>\n");
            if (range != null) {
                sw.write("<x:RangeSelection>" + range + "</x:RangeSelection>\n");
            }
        }
        sw.write("</x:Pane>\n");
    }


    /**
     * One reference per range from ReferenceFormatter, joined by commas without spaces.
     */
    private String buildRangeSelection(Selection sel) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < sel.getRangeCount(); i++) {
            sb.append(ReferenceFormatter.format(workbook, sel.getRange(i), false, 0, 0));

            if (i < sel.getRangeCount() - 1) {
                sb.append(',');
            }
        }
        return sb.toString();
    }


    /**
     * The sheet name is written with its markup characters escaped.
     */
    public String buildWorksheet() {
        StringWriter buf = new StringWriter();

        buf.write("<x:ExcelWorksheet>\n");
        buf.write("<x:Name>" + ChartSheetWriter.escapeAttribute(sheet.getName()) + "</x:Name>\n");

        buf.write(buildOptions());

        buf.write("</x:ExcelWorksheet>\n");

        return buf.toString();
    }


    /**
     * Writes the escaped name and a WorksheetSource link to the given file in place of the options
     * block.
     */
    public String buildWorksheetSource(String file) {
        StringWriter buf = new StringWriter();

        buf.write("<x:ExcelWorksheet>\n");
        buf.write("<x:Name>" + ChartSheetWriter.escapeAttribute(sheet.getName()) + "</x:Name>\n");
        buf.write("<x:WorksheetSource HRef=\"" + file + "\"/>\n");
        buf.write("</x:ExcelWorksheet>\n");

        return buf.toString();
    }

}
