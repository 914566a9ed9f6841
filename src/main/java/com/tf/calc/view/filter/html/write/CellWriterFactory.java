/*
 * Builds the HTML writer for one sheet region, for one sheet within a workbook, or for a whole
 * workbook. Each factory method makes a fresh style-sheet writer and page-break collector for its
 * scope. The two workbook variants also add an Excel workbook writer, and all parts go with the
 * limit to the matching writer.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;

public class CellWriterFactory {
	public static HtmlWriter createSheetWriter( Sheet sheet, CellRange region, int limit ) {
		// The same region goes to both the style-sheet writer and the sheet writer.
		HtmlStyleSheetWriter styleSheetWriter = new HtmlStyleSheetWriter( sheet, region );
		PageBreakCollector pageBreakCollector = new PageBreakCollector(); 
		return new HtmlSheetWriter( sheet, region, styleSheetWriter, pageBreakCollector, limit );
	}
	
	public static HtmlWriter createBookWriter( Workbook book, Sheet sheet, int limit ) {
		HtmlStyleSheetWriter styleSheetWriter = new HtmlStyleSheetWriter( sheet );
		PageBreakCollector pageBreakCollector = new PageBreakCollector(); 
		// Unlike the whole-workbook variant, this workbook writer is given the sheet as well.
		ExcelWorkbookWriter workbookWriter = new ExcelWorkbookWriter( book, sheet );
		return new HtmlBookWriter( book, sheet, workbookWriter, styleSheetWriter, pageBreakCollector, limit );
	}
	
	public static HtmlWriter createWorkbookWriter( Workbook book, int limit ) {
		HtmlStyleSheetWriter styleSheetWriter = new HtmlStyleSheetWriter( book );
		PageBreakCollector pageBreakCollector = new PageBreakCollector(); 
		ExcelWorkbookWriter workbookWriter = new ExcelWorkbookWriter( book );
		return new HtmlWorkbookWriter( book, workbookWriter, styleSheetWriter, pageBreakCollector, limit );
	}
}
