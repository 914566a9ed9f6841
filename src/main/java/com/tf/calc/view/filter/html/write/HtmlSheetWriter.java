package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RowHeightTable;
import com.tf.cvcalc.doc.Sheet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * HTML output creation class for a range of a sheet.
 */
public class HtmlSheetWriter extends HtmlWriteContext implements HtmlWriter {
    
    //
    //  Fields ---------------------------------------------------------------
    //

    /**
     * Target sheet.
     */
    protected Sheet sheet;

    /**
     * Writer for stylesheet.
     */
    protected HtmlStyleSheetWriter styleWriter;

    /**
     * Stores page break information.
     */
    protected PageBreakCollector collector;

    /**
     * Output file manager
     */
    protected ExportContext output;

    /**
     * Each element has a range of cell coordination.
     */
    private List mergeRanges;
    
    /**
     * Row start index of the range to be writen
     */
    protected int startRow;
        
    /**
     * Row end index of the range to be writen
     */
    protected int endRow;
    
    /**
     * Column start index of the range to be writen 
     */
    protected int startCol;
    
    /**
     * Column end index of the range to be writen
     */
    protected int endCol;
    
    /**
     * Used range of the sheet.
     */
    protected CellRange usedRange;    
    
    /**
	 * The last row to write, -1 or less for no limit
	 */
    private int rowLimit;
    
    /**
     * Writing state
     */
    private int writeState;

    /**
     * Range covering the whole sheet.
     */
    private CellRange fullRange;
    
    //
    // Constructor ----------------------------------------------------------
    //
    
    /**
     * Create an instance. 
     */
    protected HtmlSheetWriter(Sheet sheet, CellRange range, 
                              HtmlStyleSheetWriter styleWriter, PageBreakCollector collector, int rowLimit)  {
        // Writing starts in state 1; MODE_WORKBOOK output then moves it through 2, 3 and 4 in writeWith.
        this.writeState = 1;
        this.rowLimit = -1;
        this.sheet = sheet;
        this.styleWriter = styleWriter; 
        this.collector = collector;
        
        this.rowLimit = rowLimit;
        // fullRange always covers the whole sheet, whatever range is written.
        this.fullRange = new CellRange(0, 0, sheet.getMaxRow(), sheet.getMaxCol());
        
        // This overridable call runs from the constructor, so subclass fields are not set yet when
        // it runs.
        initRange(range);
    }

    //
    // abstract method implements -------------------------------------------
    //
    
    /**
     * Returns the range of this sheet used in this writer.
     * 
     * @return the range of this sheet used in this writer
     */
    public CellRange getUsedRange() {        
        return usedRange;
    }
    
	/**
     * Initializes the writting range. 
	 */
	protected void initRange(CellRange range) {
        mergeRanges = new ArrayList();
        // Shapes are grouped before the bounds are computed, because the bounds read
        // collector.getBounds.
        collector.groupShapes(sheet, range);
        computeBounds(range);
    }

	/**
     * Computes the start/end cell coordinates of the writing range.
	 */
	protected void computeBounds(CellRange range) {
        startCol = range.getStartCol();
        endCol = computeEndCol(range);
        startRow = range.getStartRow();
        endRow = computeEndRow(range);
        
        usedRange = new CellRange(startRow, startCol, endRow, endCol);
    }

    /**
     * Computes the end column coordinate of the writing range.
     * @return The end column coordinate of the writing range.
     */
    private int computeEndCol(CellRange range) {
        /*
         * The end column is the column of the last cell that has something to
         * write, limited by range's max column.
         */
        int maxDBColIndex = sheet.getLastCol(range.getStartRow(), range.getEndRow());
        // The end column is widened to include grouped shapes, then clamped to the range.
        if (collector.getBounds(sheet.getIndex()) != null) {
            maxDBColIndex = Math.max(maxDBColIndex, collector.getBounds(sheet.getIndex()).getEndCol());
        }
        return Math.min(maxDBColIndex, range.getEndCol());
    }

    /**
     * Computes the end row coordinate of the writing range.
     * @return The end row coordinate of the writing range.
     */    
    private int computeEndRow(CellRange range) {        
        /*
         * minEndRow is the row number of the last cell that has something to
         * write, limited by range's max row.
         */
        int maxDBRowIndex = sheet.getLastRow(range.getStartCol(), range.getEndCol());
        if (collector.getBounds(sheet.getIndex()) != null) {
            maxDBRowIndex = Math.max(maxDBRowIndex, collector.getBounds(sheet.getIndex()).getEndRow());
        }
        // The data end is clamped to the range, and that is what minEndRow is compared against
        // below.
        int minEndRow = Math.min(maxDBRowIndex, range.getEndRow());
        // Check if there are empty rows that should be written
        if (minEndRow == sheet.getMaxRow()) {
            minEndRow = findLastRowOfHeight(startRow, range.getEndRow());
        }
        
        return minEndRow;
    }
    
    /**
     * Finds the row before the last change of row height in the given rows.
     */
    protected int findLastRowOfHeight(int startRow, int endRow) {
        // Returns the row just before the last height change in startRow..endRow, or 0 if no
        // change is found.
        RowHeightTable heightMgr = sheet.getRowHeights();
        int prevRow = 0;
        // The first height is compared against the sheet's default row height.
        short prevHeight = sheet.getDefaultRowHeight();
        for (int i = startRow; i <= endRow; i++) {
            short height = heightMgr.getHeight(i);
            if (height != prevHeight) {
                prevRow = i-1;
                prevHeight = height;
            }
        }
        
        // -1 comes only from a change at row 0, in which case the whole sheet up to getMaxRow is
        // used.
        if (prevRow == -1) {
            prevRow = (int)sheet.getMaxRow();
        }
        
        return prevRow;
    }
  
    /**
     * Write the HTML contents.
     * @param output a ExportContext which manages one or more linked files.
     */
    public void writeWith(ExportContext output) throws IOException {
        
        try {
            // output is only set during writeWith; the finally block clears it even when an
            // exception is thrown.
            this.output = output;
            
            // The states change only in MODE_WORKBOOK, so getWriteState shows the current step: 2 while
            // this page is processed, 3 while the output itself is processed, and 4 when done.
            if (getKind() == HtmlOutputConstants.MODE_WORKBOOK) {            
                collector.writeSegments(sheet.getBook(), output);
                writeState = 2;
                output.export(this);
                writeState = 3;
                try {
                    // Exceptions from this second step are swallowed, so the state still reaches
                    // 4.
                    output.export(output);
                }
                catch(Exception e) {
                    // ignored
                }
                writeState = 4;
            }
            else {
                output.export(this);
            }
        } finally {
            this.output = null;
        }
    }
    
    public void writeDocument(Writer w) throws IOException {
        writeHtml(w, 0);
    }

    public void writeStream(OutputStream o) throws IOException {
        // Only character output is supported; a byte stream always throws.
        throw new IOException("not support !");
    }

    //
    // HTML Generator -------------------------------------------------------
    //
    
    /**
     * Writes the html tag and contents.
     */
    protected void writeHtml(Writer out, int indent) throws IOException {
        out.write("<html "
                + " xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n\t");
        out.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n\t");
        out.write(" xmlns=\"http://www.w3.org/TR/REC-html40\">\n");
        writeHead(out, indent+1);
        writeBody(out, indent+1);
        out.write("</html>");
    }

    /**
     * Writes the head tag.
     */
    protected void writeHead(Writer out, int indent) throws IOException {
        out.write("<head>\n");
        out.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
        out.write("<meta name=ProgId content=Excel.Sheet>\n");
        writeStyles(out, indent);        
        out.write("</head>\n");
    }

    /**
     * Writes style information in style tag and external files except html file.
     * @throws IOException
     */
    protected void writeStyles(Writer out, int indent) throws IOException {
        try {
            // Stylesheet IOExceptions are printed and swallowed, so the head is still closed.
            styleWriter.writeStyleSheet(out, sheet);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * Writes the body tag and contents.
     */
    protected void writeBody(Writer out, int indent) throws IOException {
        out.write("<body link=blue vlink=purple");
        // The class attribute is written only when a rule exists for the sheet's non-zero default
        // style.
        if (sheet.getDefaultStyle() != 0) {
            CssStyleRule rule = styleWriter.getStyleRule(sheet.getDefaultStyle());
            if (rule != null) {
                out.write(" class=");
                out.write(rule.getSelectorName());
            }
        }
        out.write(">\n");
        writeSheetContent(out, indent+1);
        out.write("</body>\n");
    }
    
    /**
     * Writes sheet contents including only the "table" tag.
     */
    protected void writeSheetContent(Writer out, int indent) throws IOException {
        new HtmlTableWriter(this, false).writeTable(out, indent);
    }
    
    /**
     * Return the file type.
     * 
     * @return File type
     */
    public int getKind() {
        return MODE_WORKBOOK;
    }

    /**
     * Not supported by this writer.
     */
    public String getFileName() {
        throw new IllegalStateException("Not support !");
    }
        
    void addMergeRange(CellRange range) {
        mergeRanges.add(range);
    }
    
	/**
     * Gets the row ranges list.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getMergeRanges()
	 */
	List getMergeRanges() {
		return mergeRanges;
	}
	
	/**
     * Gets the sheet.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getSheet()
	 */
	Sheet getSheet() {
		return sheet;
	}
	
	/**
     * Gets the page break collector.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getPageBreakCollector()
	 */
	PageBreakCollector getPageBreakCollector() {
		return collector;
	}
	
	/**
     * Gets style writer.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getStyleWriter()
	 */
	HtmlStyleSheetWriter getStyleWriter() {
		return styleWriter;
	}
	
	/**
     * Gets the lower limit of the column coordinates of the writing range.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getStartCol()
	 */
	int getStartCol() {
		return startCol;
	}
	
	/**
     * Gets lower limit of the row coordinates of the writing range.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getStartRow()
	 */
	int getStartRow() {
		return startRow;
	}
	
	/**
     * Get the upper limit of the column coordinates of the writing range.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getEndCol()
	 */
	int getEndCol() {
		return endCol;
	}
	
	/**
     * Get the upper limit of the row coordinates of the writing range.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getEndRow()
	 */
	int getEndRow() {
		return endRow;
	}
	
	/**
     * Get the row count of the sheet.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getRowCount()
	 */
	int getRowCount() {
		return sheet.getRowCount();
	}
	
	/**
     * Get the column count of the writing range.
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getColumnCount()
	 */
	int getColumnCount() {
		return endCol - startCol + 1;
	}

	/**
     * Always returns 0, which means there is no default style.
	 * 
	 * @see com.tf.calc.view.filter.html.write.HtmlWriteContext#getDefaultStyle()
	 */
	short getDefaultStyle() {
		return 0;
	}
	
	/**
	 * @return The current output context while writing, otherwise null.
	 */
	ExportContext getOutput() {
		return output;
	}
    
    public void setMode(int mode) {
        throw new IllegalStateException("Not support !");
    }
    public void setTitle(String fileName) {
        throw new IllegalStateException("Not support !");
    }

	/**
	 * @return 4
	 */
	public int getFileType() {
		// Returns 4, the same value as the export type ViewFilterProvider maps to
		// HtmlExportFilter.
		return 4;
	}

	/**
     * Returns a depth of this writer.
	 * @return 0.
	 */
	public int getDepth() {
		return 0;
	}

	public int getWriteState() {
		return writeState;
	}

	/**
	 * @return the last row to write, -1 or less for no limit
	 */
	public int getRowLimit() {
		return rowLimit;
	}

	public int getWriteMode() {
		return MODE_WORKBOOK;
	}

	/**
	 * @return the fullRange
	 */
	CellRange getFullRange() {
		return fullRange;
	}
}
