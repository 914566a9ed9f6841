package com.tf.calc.view.filter.html;

import com.tf.calc.view.filter.html.write.CellWriterFactory;
import com.tf.calc.view.filter.html.write.FileListExportContext;
import com.tf.calc.view.filter.html.write.HtmlWriter;
import com.tf.common.debug.Debug;
import com.tf.cvcalc.ctrl.filter.FilterException;
import com.tf.cvcalc.ctrl.filter.WriteStatus;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.filter.FilterSink;
import com.tf.cvcalc.doc.filter.SubFilter;

import java.io.IOException;

/**
 * "HTML Exporting" filter class.
 *
 * The filter implements "HTML Exporting" functions.
 */
public class HtmlExportFilter implements ExportFilter, WriteStatus {
    
    //
    // Fields ---------------------------------------------------------------
    //
    
    /**
     * Sink that supplies the export parameters.
     */
    private FilterSink sink;
    
    /**
     * HTML creator.
     */
    private HtmlWriter writer;

    //
    // Methods --------------------------------------------------------------
    //
    
    /**
     * Exports the contents given by the sink.
     * @return true if export operation succeeds
     */
    public boolean export() throws IOException {
        
        try {
            // The request carries the sink's type, target and "prefixUrl" property, and it is the
            // output context the writer will use.
            FileListExportContext request = new FileListExportContext(
                sink.getType(),
                sink.getTarget(),
                (String)sink.getProperty("prefixUrl")
            );
        
            Integer limitVal = (Integer)sink.getProperty("limit");
            // -1 is the value when the sink has no "limit" property, and it is passed on to the
            // writer factory as is.
            int limit=-1;
            if (limitVal != null)
                limit = limitVal.intValue();
        
            Workbook book = sink.getBook();
            CellRange range = null;
            Sheet sheet = null;
   
            int sheetIndex = -1;
            int type = sink.getType();
            
            switch (type) {
            
            // Type 2 picks its source from the sheet index and the first range; -1 for the index
            // and a null range each mean "not given".
            case 2:
                sheetIndex = sink.getSheetIndex();
                RangeList ranges = sink.getRanges();
                
                if (ranges != null && ranges.getCount() > 0) {
                    // Only the first range is used, and any further ranges in the list are not
                    // exported.
                    range = ranges.getRange(0);
                }
                
                if (sheetIndex == -1 && range == null) {
                    // With neither a sheet nor a range, the whole book is written through the
                    // workbook writer.
                    writer = CellWriterFactory.createWorkbookWriter(book, limit);
                }
                else if (sheetIndex > -1 && range == null) {
                    sheet = book.getSheet(sheetIndex);
                    // With a sheet but no range, the sheet view's current range is exported.
                    range = sheet.getView().getRange();
                    writer = CellWriterFactory.createSheetWriter(sheet, range, limit);
                }
                else if (sheetIndex == -1 && range != null) {
                    // With a range but no sheet index, the range is applied to the active sheet.
                    sheet = book.getActiveSheet();
                    writer = CellWriterFactory.createSheetWriter(sheet, range, limit);
                }
                else {
                    sheet = book.getSheet(sheetIndex);
                    writer = CellWriterFactory.createSheetWriter(sheet, range, limit);
                }
                
                break;

            case 1:
                // Type 1 uses the given sheet if the index is -1 or more, and otherwise the active
                // sheet.
                sheetIndex = sink.getSheetIndex();

                if (sheetIndex > -1) {
                    sheet = book.getSheet(sheetIndex);
                    writer = CellWriterFactory.createBookWriter(book, sheet, limit);
                }
                else {
                    writer = CellWriterFactory.createBookWriter(book, book.getActiveSheet(), limit);
                }

                break;
            
            case 0:
                writer = CellWriterFactory.createWorkbookWriter(book, limit);
                break;
            
            default:
                // Any other type leaves writer unset, so the writeWith call below throws, and the
                // catch turns that into FilterException(3).
                break;
            }
            
            // let the writer write the contents of cells using the request object.
            writer.writeWith(request);
            
            // Type 2 never stores its result on the sink, and a result the sink already has is
            // never overwritten.
            if (sink.hasResult()==false && type != 2) {
                sink.setResult(request.getHtmlFilePath());
            }
            
        } catch (Throwable t) {
            if (Debug.enabled) {
                t.printStackTrace();
            }
            // Every failure, including runtime errors, is reported to callers as
            // FilterException(3), and the stack trace is printed only in debug mode.
            throw new FilterException(3);
        }
        return true;
    }

    /**
     * Sets the sink object. 
     * @param sink The sink object
     */
    public void setSink(FilterSink sink) throws IOException {
        this.sink = sink;
    }
    
    /**
     * Gets the file type reported by the writer.
     * @return the writer's file type, or 0 if there is no writer yet.
     */
    public int getFileType() {
        // Before export() has run there is no writer, so 0 is reported.
        if (writer == null) {
            return 0;
        }
        else {
            return writer.getFileType();
        } 
    }
    
    /**
     * Gets the depth of this filter.
     * @return 0.
     */
    public int getDepth() {
        return 0;
    }
    
    /**
     * Gets the writing state of the writer.
     * @return the writer's writing state, or 0 if there is no writer yet.
     */
    public int getWriteState() {
        // Before export() has run there is no writer, so 0 is reported.
        if (writer == null) {
            return 0;
        }
        else {
            return writer.getWriteState();
        }
    }
    
    public SubFilter[] getInputFilters() {
        return null;
    }
    
    public SubFilter[] getOutputFilters() {
        return null;
    }
}
