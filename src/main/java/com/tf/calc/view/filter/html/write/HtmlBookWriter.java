package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.util.CellEntry;

import java.io.IOException;
import java.io.Writer;

/**
 * Html output class for a sheet of a book, written as part of an
 * html workbook in MODE_WORKBOOK, or as a sheet page linked to its main file
 * otherwise.
 */
public class HtmlBookWriter extends HtmlSheetWriter {
    
    //
    //	Fields ---------------------------------------------------------------
    //

    /** A title of a book. */
    protected String title;
    
    /** The book exported. */
    private Workbook book;

    /** Workbook schemes. */
    private ExcelWorkbookWriter bookProps;
    
    /**
     * It picks up effective properties for the active sheet.
     */
    private OfficeXmlWriter sheetProps;
    
    /** 
     * A mode of writing operation which decides either writing workbook
     * in html or writing each sheet with css. 
     */
    private int mode;
    
    /** The index passed to the parent page as the active sheet. */
    private int activeSheet;
    
    //
    //	Constructor ----------------------------------------------------------
    //

    /**
     * Constructor.
     * 
     * @param book book object
     * @param sheet the sheet to write
     * @param bookProps workbook properties writer
     * @param styleWriter Class for Exporting to external stylesheet
     * @param collector page break collector
     * @param rowLimit the last row to write, -1 or less for no limit
     */
    protected HtmlBookWriter(Workbook book, Sheet sheet,
                        ExcelWorkbookWriter bookProps, 
                      HtmlStyleSheetWriter styleWriter, PageBreakCollector collector, int rowLimit) {
        // The whole book extent is passed in; the bounds actually written are trimmed by
        // computeBounds.
        super(sheet, new CellRange(0, 0, book.getMaxRow(), book.getMaxCol()), 
                styleWriter, collector, rowLimit);
        this.book = book;
        this.bookProps = bookProps;
        mode = MODE_WORKBOOK;
    }
    
    /**
     * Constructor.
     */
    protected HtmlBookWriter(Workbook book, Sheet sheet,
                             OfficeXmlWriter sheetProps, int activeSheet,
                             HtmlStyleSheetWriter styleWriter, PageBreakCollector collector, int rowLimit) {
        super(sheet, new CellRange(0, 0, book.getMaxRow(), book.getMaxCol()), 
              styleWriter, collector, rowLimit);
        this.book = book;
        this.sheetProps = sheetProps;
        this.activeSheet = activeSheet;
        mode = MODE_SHEET;
    }

    //
    //	Overrided methods -----------------------------------------------------
    //
    
    protected void computeBounds(CellRange range)  {
        startCol = computeStartCol(range);
        endCol = computeEndCol(range);
        // A sheet with no columns gives endCol -1, so it is raised to 0 to keep the range
        // non-empty.
        if (startCol == 0 && endCol == -1) {
            endCol = 0;
        }
        // The rows are computed after the columns, because computeEndRow scans startCol..endCol.
        startRow = computeStartRow(range);
        endRow = computeEndRow(range);
        
        usedRange = new CellRange(startRow, startCol, endRow, endCol);
    }

    /**
     * Computes the start column coordinate of the writing range.
     * @return The start column coordinate of the writing range.
     */
    private int computeStartCol(CellRange range) {
        int minStartCol = range.getStartCol();
        if (collector.getBounds(sheet.getIndex()) != null) {
            minStartCol = Math.min(range.getStartCol(), collector.getBounds(sheet.getIndex()).getStartCol());
        }
        return minStartCol;
    }
        
    /**
     * Computes the end column coordinate of the writing range.
     * @return The end column coordinate of the writing range.
     */
    private int computeEndCol(CellRange range) {
        // The used column is clamped to the range first, but shape bounds can then push the end
        // past the range.
        int maxAvailableEndCol = Math.min(sheet.getLastCol(range.getStartRow(), range.getEndRow()), range.getEndCol()); 
        if (collector.getBounds(sheet.getIndex()) != null) {
            maxAvailableEndCol = Math.max(maxAvailableEndCol, collector.getBounds(sheet.getIndex()).getEndCol());
        }
        return maxAvailableEndCol;
    }

    /**
     * Computes the start row coordinate of the writing range.
     * @return The start row coordinate of the writing range.
     */    
    private int computeStartRow(CellRange range) {        
        int minStartRow = range.getStartRow();
        if (collector.getBounds(sheet.getIndex()) != null) {
            minStartRow = Math.min(range.getStartRow(), collector.getBounds(sheet.getIndex()).getStartRow());
        }
        return minStartRow;
    }
    
    /**
     * A format counts as styled if it is modified, has any flags, or uses a style index other than
     * 57.
     */
    private boolean isStyled(CellFormat xf) {
        if (xf.isModified()) {
            return true;
        } else if (xf.getFlags() != 0) {
            return true;
        } else if (xf.getStyleIndex() != 57) {
            return true;
        }
        
        return false;
    }

    /**
     * Computes the end row coordinate of the writing range.
     * @return The end row coordinate of the writing range.
     */    
    private int computeEndRow(CellRange range) {
        // Check if there are empty rows that should be written
        endRow = findLastRowOfHeight(startRow, range.getEndRow());
        
        /*
         * endRow grows to the row number of the last cell that has
         * something to write in all scanned cells.
         */
        for (int i = startCol; i <= endCol; i++) {
            ColumnInfo colInfo =
                sheet.getColumnInfo(i);

            // Columns without info have no cells and are skipped.
            if (colInfo == null) {
                continue;
            }
            
            int currentStartRow = Math.max(startRow, colInfo.getFirstRow());
            int currentEndRow = Math.min(range.getEndRow(), colInfo.getLastRow());

            for (int j = currentStartRow; j <= currentEndRow; j++) {
                CellEntry cell =
                    sheet.getCell(j, i);
                
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                
                // A non-blank value, even one that wraps, spills only along its own row into later
                // columns, so its own row is the last one it needs.
                if (cell.isBlank() == false) {
                    endRow = Math.max(endRow, j);
                } else if(isStyled(sheet.getCellFormat(cell.getFormatIndex()))) {                    
                    endRow = Math.max(endRow, j);
                }
            }
        }
        
        // Shape bounds are applied last, so shapes below the data are still inside the range.
        if (collector.getBounds(sheet.getIndex()) != null) {
            endRow = Math.max(endRow, collector.getBounds(sheet.getIndex()).getEndRow());
        }
        
        return endRow;
    }
    
    /**
     * Writes style information in style tag and external files except html file.
     */
    protected void writeStyles(Writer out, int indent) throws IOException {
        // IOExceptions in this method are printed and swallowed, so the head is still written.
        try {
            // MODE_WORKBOOK writes the workbook properties and the full stylesheet inline; the other mode
            // writes only ruby styles and links to an external CSS file.
            if (mode == MODE_WORKBOOK) {
                writeHeaderLinks(out);
                out.write("\n");
                
                WorkbookPropsXml bookProperties = new WorkbookPropsXml(book);
                String props = bookProperties.toXml();
                if (props != null && props.length() > 0)
                {
                    out.write("<!--[if gte mso 9]><xml>\n");
                    out.write(props);
                    out.write("</xml><![endif]-->\n");
                }
                
                styleWriter.writeStyleSheet(out, sheet);
            } else {
                writeHeaderLinks(out);
                out.write("\n");

                styleWriter.writeRubyStyles(out, sheet);
            }
            
            // Produces xml for the book
            out.write("<!--[if gte mso 9]><xml>\n");
            if (mode == MODE_WORKBOOK) {
                // bookProps is set only by the first constructor, which starts in MODE_WORKBOOK, and
                // sheetProps only by the second, which starts in MODE_SHEET.
                out.write(bookProps.toXml());
            } else {
                out.write(sheetProps.buildOptions());
            }
            out.write("</xml><![endif]-->\n");

        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Writes the tag linked files and the file between the <code>head</code>
     * elements.
     * 
     * @param out The output writer
     * @exception IOException
     */
    private void writeHeaderLinks(Writer out) throws IOException {
        if (mode == MODE_WORKBOOK) {
            // The file-list link is written only when the output has linked files.
            if (output.getWrittenItems() != null &&
                output.getWrittenItems().size() > 0) {
                String linkedFileAsHref = output.getHref(output, true);
                out.write("<link rel=File-List href=\"" + linkedFileAsHref + "\">\n");
            }
        } else {
 
            boolean absPath = false;
            String mainFileHref = "";
            // With a base URI, the main file href comes from the output; without one, the main
            // file is assumed to be one directory up.
            if ( output.getPrefix() != null ) {
                absPath = true;
                mainFileHref = output.getMainFileHref();
            }
            else {
                String mainFileName = output.getHtmlFileName();
                absPath = false;
                mainFileHref = "../" + mainFileName;
            }
            out.write("<link id=Main-File rel=Main-File href=\"" + mainFileHref + "\">\n");

            String linkedFileAsHref = output.getHref(output, absPath);
            out.write("<link rel=File-List href=\"" + linkedFileAsHref + "\">\n");
            
            String cssHref = output.getHref(styleWriter, absPath);
            out.write("<link rel=Stylesheet href=\"" + cssHref + "\">\n");
        }
    }
     
    /**
     * Writes sheet contents including only the "table" tag.
     */
    protected void writeSheetContent(Writer out, int indent) throws IOException {
        new HtmlTableWriter(this, true).writeTable(out, indent);
    }
    
    //
    //  Methods --------------------------------------------------------------
    //

    /**
     * Sets a title of the book.
     * @param title a title of the book. 
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Returns a title of the book.
     * @return a title of the book.
     */
    public String getFileName() {
        return this.title;
    }
    
    /**
     * Sets a mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * Returns a mode.
     * @return a mode.
     */
    public int getKind() {
        return mode;
    }
    
    /**
     * Writes the body tag and contents.
     */
    protected void writeBody(Writer out, int indent) throws IOException {
        if (mode == MODE_WORKBOOK) {
            super.writeBody(out, indent);
        } else {
            out.write("<body link=blue vlink=purple");
            if (sheet.getDefaultStyle() != 0) {
                CssStyleRule rule = styleWriter.getStyleRule(sheet.getDefaultStyle());
                if (rule != null) {
                    out.write(" class=");
                    out.write(rule.getSelectorName());
                }
            }
    		
            // The sheet page tells its parent frame which sheet is active, through activeSheet.
            out.write(" onload=\"parent.fnSetActiveSheet(" + activeSheet + ");\">\n");
            writeSheetContent(out, indent+1);
            out.write("</body>\n");
        }    	
    }
    
    public int getWriteMode() {
        return mode;
    }
}
