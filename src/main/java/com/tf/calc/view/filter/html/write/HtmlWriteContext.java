package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;

import java.util.List;

/**
 * This abstract class consists of methods retrieving information from
 * an instance of a derived class of <code>HtmlWriter</code>, for the objects
 * that write the contents of that writer.
 */
public abstract class HtmlWriteContext {

    abstract int getStartCol();
    
    abstract int getStartRow();
    
    abstract int getEndCol();
    
    abstract int getEndRow();
    
    abstract CellRange getFullRange();
    
    abstract HtmlStyleSheetWriter getStyleWriter();
    
    abstract List getMergeRanges();
    
    abstract void addMergeRange(CellRange range);
    
    abstract Sheet getSheet();
    
    /**
     * Gives the page break collector that holds the shape groups and bounds used for the writing
     * range.
     */
    abstract PageBreakCollector getPageBreakCollector();
    
    abstract ExportContext getOutput();
    
    abstract int getRowCount();
    
    abstract int getColumnCount();
    
    abstract short getDefaultStyle();
    
    abstract CellRange getUsedRange();
    
    /**
     * Gets the sink's row limit, -1 when there is none.
     * 
     * @return The last row to write, or -1 or less for no limit.
     */
    abstract int getRowLimit();
    
    abstract int getWriteMode();
}
