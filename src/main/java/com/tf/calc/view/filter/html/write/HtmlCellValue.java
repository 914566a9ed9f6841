package com.tf.calc.view.filter.html.write;

import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.formula.FormulaValidator;
import com.tf.common.filter.FilterCellValue;
import com.tf.cvcalc.base.format.CellFont;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.ArrayFormula;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeReference;
import com.tf.cvcalc.doc.RowTable;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.formula.FormulaAdjuster;
import com.tf.cvcalc.doc.util.Cell;

import java.awt.FontMetrics;

/**
 * Text, width, attributes and HTML fragments of one cell for HTML export.
 */
public class HtmlCellValue implements FilterCellValue {
	HtmlWriteContext context;
	
	/**
	 * 각종 속성들
	 */
	/** Array formula에서 쓰이는 영역 값. {@link #resolveValue} */
	private CellRange arrayRange;
	
	/** x:num등에 쓰이는 값 */
	private String rawValue;
	
	/** 실질적으로 보이는 값. */
	private String displayValue;
	
	/** cell에 보여지는 text */
	private String text;
	
	/** text를 감안한 실질적인 width */
	private int textWidth;
	
	/** text가 채워지는 row의 끝 인덱스 */
	private int lastIndex;
	
	/** html로 출력시에 필요한 cell의 속성 */
	private String cellAttributes;
	
	/** text가 옆 셀들로 이어져 나타날 수 있으면 true */
	private boolean wrapped;
	
	/** 셀 길이로 인해 text의 일부만 표시가 되는 경우, 나타나는 부분의 끝 offset. */
	private int breakIndex;

	public HtmlCellValue(HtmlWriteContext context) {
		this.context = context;
	}
	
	public HtmlCellValue(HtmlWriteContext context, Cell oCell, int row, int col) {
		this(context);
		recalculate(oCell, row, col);
	}
	
	/**
	 * 비어 있어서 cell 객체를 제외하고 생성하는 lazy cell
	 */
	public void updateWithoutCell(int row, int col) {
		recalculate(null, row, col);
	}
	
	/**
	 * 비어 있는 셀이 후에 필요한 경우 생성
	 */
	public void updateCell(Cell oCell, int row, int col) {
		recalculate(oCell, row, col);
	}

	private boolean hasContent(Cell oCell) {
		return oCell != null && !oCell.isEmpty() && !oCell.isBlank();
	}
	
	/**
	 * The order matters. text feeds measureWidth, and textWidth bounds findWrapEnd. wrapped and
	 * lastIndex feed computeFitIndex, whose breakIndex feeds buildRichText. rawValue is read by
	 * buildDisplayText, and both values are compared in buildCellAttributes, so that call must
	 * come last.
	 */
	private void recalculate(Cell oCell, int row, int col) {
		text = buildText(row, col); // measureWidth에서 필요
		textWidth = measureWidth(row, col);
		wrapped = canWrapText(row, col);
		if (wrapped) {
			lastIndex = findWrapEnd(row, col);
		} else {
			lastIndex = col;
		}
		
		if (hasContent(oCell)) {
			rawValue = resolveValue(oCell);
			if (!oCell.isFormula() && oCell.isText()) {
				breakIndex = computeFitIndex(row, col);
				displayValue = buildRichText(oCell, row, col);
			} else {
				displayValue = buildDisplayText(oCell, row, col);
			}
			
			cellAttributes = buildCellAttributes(oCell, row, col);
		} else {
			// A cell with no content gets empty strings and breakIndex -1, which stands for
			// nothing hidden.
			rawValue = "";
			breakIndex = -1;
			displayValue = "";
			cellAttributes = "";
		}
	}

	private String resolveValue(Cell oCell) {
		CalcSheet oBook = (CalcSheet) context.getSheet();
		CalcBook doc = (CalcBook) oBook.getBook();
		
		if (oCell.isError()) {
			return oCell.getValueText(doc);
		} else if (oCell.isFormula()) {
			FormulaCell oFCell = (FormulaCell) oCell;
			ArrayFormula formula = (ArrayFormula) oBook.getArrayFormulaTable().get(oFCell.getRowIndex(), oFCell.getColIndex());
			byte[] bFormula = null;
			if (formula != null) { // Array formula cell인 경우
				// Only the top-left cell of an array formula emits the formula. The other cells of
				// the array return their shown text.
				if (oFCell.getRowIndex() != formula.getRange().getStartRow() || oFCell.getColIndex() != formula.getRange().getStartCol()) {
					return text;
				}
				arrayRange = (CellRange) formula.getRange().clone();
				bFormula = formula.getFormulaBytes();
			} else {
				bFormula = oCell.getFormulaBytes();
			}
			
			// The formula is checked against the exported region, and only then are its references
			// moved relative to that region.
			CellRange updatedRange = new CellRange(context.getStartRow(), context.getStartCol(), context.getEndRow(), context.getEndCol());
			boolean isValidate = false;
			try {
				isValidate = FormulaValidator.isValid(doc, bFormula, oBook.getSheetIndex(), updatedRange);
				if (isValidate) {
					// The adjuster receives a copy, not the cell's own formula bytes.
					byte[] newBFormula = new byte[bFormula.length];
					System.arraycopy(bFormula, 0, newBFormula, 0, bFormula.length);
					// range change
					CellRange range = new CellRange(context.getStartRow(), context.getStartCol(), context.getEndRow(), context.getEndCol());
					try {
						newBFormula = FormulaAdjuster.adjust( oBook.getBook(), newBFormula, 
												 oBook.getSheetIndex(), 
												 oBook.getSheetIndex(), 
												 range, oBook.getSheetIndex() , context.getSheet());
					} catch (Exception e) {
						// If adjusting throws, the unadjusted copy is still written out below.
						System.out.println("HtmlCellValue.prepareCellValue() " + range + ", " + context.getSheet());
					}
					return ((CalcBook) context.getSheet().getBook()).getFormulaEnv().getFormulaWriter().write(newBFormula, oBook.getSheetIndex());
				} else {
					return text;
				}
			} catch(Exception e) {
				if (com.tf.common.debug.Debug.DEBUG) {
					e.printStackTrace();
				}
				return text;
			}
		} else if (oCell.isBoolean()) {
			return oCell.getValueText(doc);
		} else if (oCell.isNumber()) {
			return "" + oCell.getNumber();
		} else if (oCell.isText()) {
			try {
				// Also stores the string in rawValue directly, not only as the return value.
				return rawValue = oCell.getString(doc);
			} catch (Exception e) {
				if (com.tf.common.debug.Debug.DEBUG) {
					e.printStackTrace();
				}
				return rawValue = text;
			}
		}
		// Any other cell kind yields two spaces.
		return "  ";
	}
	
	/**
	 * 셀에 나타나는 text를 구한다. 정렬용 escape 문자들은 공백으로 바뀌거나 제거된다.
	 */
	private String buildText(int row, int col) {
		Sheet sheet = context.getSheet();
		Cell oCell = sheet.getCell(row, col);
		if (!hasContent(oCell)) {
			return "";
		}

		String text;
		try {
			char[] charBuffer = sheet.getDisplayChars(row, col);
			short idealWidth = sheet.getRowTable().getSize(col);
			StringBuffer buffer = new StringBuffer();

			if (charBuffer != null) {
				// A leading apostrophe only marks literal text, so it is dropped from the shown
				// text.
				if (charBuffer.length > 0 && charBuffer[0] == '\'') { // for handling the string start with apostrophe(')
					char[] newBuffer = new char[charBuffer.length - 1];
					System.arraycopy(charBuffer, 1, newBuffer, 0, charBuffer.length - 1);
					charBuffer = newBuffer;
				}
				
				String raw = new String(charBuffer);
				FontMetrics fontMetrics = sheet.getFont(sheet.getCellFormat(row, col)).getFontMetrics();
				int rawWidth = fontMetrics.stringWidth(raw);
				float spaceWidth = fontMetrics.charWidth(' ') * 2;
				int spacesAppended = 0;
				
				for (int i = 0; i < charBuffer.length; i++) {
	                if (charBuffer[i] == '\uffff') {
	                    // escape characters _ c* for alignment info are in the string
	                    i++;
	                    
	                    if (charBuffer[i] == '_') {
	                    	i += 1;
	                    	buffer.append(' ');
	                    	spacesAppended += 1;
	                    } else if (charBuffer[i] == 'c') {
	                        i += 2; // skip over the center CC
	                    } else if (charBuffer[i] == '*') {
	                        // fill the width, so get the width of the string and fill the excess width
	                        i += 1;	// skip star that indicates repeating character
	                        while (rawWidth + spaceWidth * spacesAppended <= idealWidth) {
	                        	buffer.append(' ');
	                        	spacesAppended += 1;
	                        }
	                    }
	                } else {
                        buffer.append(charBuffer[i]);
                    }
				}
			}
			
			text = buffer.toString();
		} catch (Exception e) {
			text = "";
		}
		
		return text;
	}
	
	/**
	 * 셀 값이 차지하는 width를 구한다.
	 * 
	 * @param row
	 * @param col
	 * @return added containment size
	 */
	private int measureWidth(int row, int col) {
		Sheet sheet = context.getSheet();
		Cell oCell = sheet.getCell( row, col );
		// Empty cells, and formula cells on a sheet showing formulas, just take the column width as
		// their width.
		if (!hasContent(oCell) || isArrayFormulaCell(sheet, oCell)) {
		    RowTable oRows = sheet.getRowTable();
		    return oRows.getSize(col);
		}
		
		Book doc = sheet.getBook();
		char[] charBuffer = text.toCharArray();
		com.tf.cvcalc.base.text.TextRun[] richTextRuns = sheet.getTextRuns(row, col);
		
		if (charBuffer.length == 0) {
			return 0;
		}

		int idealWidth = 0;
		short oldFontIndex = sheet.getCellFormat(row, col).getFontIndex();
		short fontIndex = oldFontIndex;
		FontMetrics aFontMetrics = ((CellFont) doc.getFontTable().getFont(fontIndex)).getFontMetrics();
		for (int i = 0; i < charBuffer.length; i++) {
			char cChar = charBuffer[i];
			
			// Rich text runs may switch fonts partway through, so the metrics are looked up again
			// only when the font index changes.
			fontIndex = resolveFontIndex(i, fontIndex, richTextRuns);
			if (fontIndex != oldFontIndex) {
				aFontMetrics = ((CellFont) doc.getFontTable().getFont(fontIndex)).getFontMetrics();
				oldFontIndex = fontIndex;
			}

			idealWidth += aFontMetrics.charWidth(cChar);
		}

		// padding
		CellFormat style = sheet.getCellFormat(row, col);
		if (style.getIndent() > 0) {
			// Each indent level adds 18 points, converted to pixels.
			idealWidth += com.tf.cvcalc.base.util.Units.toPixels(18.0, true) * style.getIndent(); // indent size
		}
		
		// For this alignment, the width is at least the summed sizes of the following columns
		// with the same alignment, stopping before the last column.
		if (style.getHorizontalAlignment() == 0x10000000) {
		    RowTable oRows = sheet.getRowTable();
		    int idealMaxWidth = 0; // 새로 구한 추가 containment
		    short lastColIndex = sheet.getLastCol();
		    int currentCol = col;
		    // 한 단계씩 propagate해 가면서 가능한 크기까지 구해본다.
		    while (currentCol < lastColIndex && sheet.getCellFormat(row, currentCol).getHorizontalAlignment() == 0x10000000) {
		        idealMaxWidth += oRows.getSize(currentCol);
		        currentCol++;
		    }
			idealWidth = Math.max(idealWidth, idealMaxWidth);
		}

		return idealWidth;
	}
	
	// Neighbouring cell's border is taken when it is shared and takes precedence over this cell's own
	private byte getTopBorder(Sheet sheet, int row, int col) {
		CellFormat oStyle = sheet.getCellFormat( row, col );
		
		// A merged cell always keeps its own border. Otherwise the neighbour's border wins when it
		// dominates this cell's.
		if (col > 0 && !oStyle.isMerged()) {
			CellFormat leftStyle = sheet.getCellFormat(row, col - 1);
			if (leftStyle.hasBorders() && com.tf.cvcalc.doc.BorderUtil.dominates(leftStyle.getBottomBorder(), oStyle.getTopBorder())) {
				return leftStyle.getBottomBorder();
			}
		}
		return oStyle.getTopBorder();
	}
	
	private byte getLeftBorder(Sheet sheet, int row, int col) {
		CellFormat oStyle = sheet.getCellFormat( row, col );
		
		if (row > 0 && !oStyle.isMerged()) {
			CellFormat upperStyle = sheet.getCellFormat(row - 1, col);
			if (upperStyle.hasBorders() && com.tf.cvcalc.doc.BorderUtil.dominates(upperStyle.getRightBorder(), oStyle.getLeftBorder())) {
				return upperStyle.getRightBorder();
			}
		}
		return oStyle.getLeftBorder();
	}
	
	private byte getRightBorder(Sheet sheet, int row, int col) {
		CellFormat oStyle = sheet.getCellFormat( row, col );
		
		if (row < sheet.getLastCol() && !oStyle.isMerged()) {
			CellFormat lowerStyle = sheet.getCellFormat(row + 1, col);
			if (lowerStyle.hasBorders() && com.tf.cvcalc.doc.BorderUtil.dominates(lowerStyle.getLeftBorder(), oStyle.getRightBorder())) {
				return lowerStyle.getLeftBorder();
			}
		}
		return oStyle.getRightBorder();
	}

	// A blank cell continues the previous one when borders and fill match
	private boolean canMergeWithLeft(int row, int col, boolean designHasRowMerge) {
		Sheet sheet = context.getSheet();
		Cell oCell = sheet.getCell(row, col);
		
		// Only a blank cell can continue the one before it.
		if (!oCell.isBlank()) {
			return false;
		}
		
		CellFormat oStyle = sheet.getCellFormat(row, col);
		CellFormat leftStyle = sheet.getCellFormat(row, col - 1);

		// Only a cell with no top border and no rotation qualifies. Its side borders, fill,
		// colours and diagonal must all equal the previous cell's.
		if (getTopBorder(sheet, row, col) == 0 && oStyle.getRotation() == 0) {
            byte tCurrent = getLeftBorder(sheet, row, col );
            byte tLeft = getLeftBorder(sheet, row, col - 1 );
            byte rCurrent = getRightBorder(sheet, row, col );
            byte rLeft = getRightBorder(sheet, row, col - 1 );
            if ( tCurrent != tLeft || rCurrent != rLeft ) {
                return false;
            }
		    if (oStyle.getFillPattern() != leftStyle.getFillPattern()) {
		        return false;
		    }
		    if (oStyle.getForegroundColor() != leftStyle.getForegroundColor()
		            || oStyle.getBackgroundColor() != leftStyle.getBackgroundColor()) {
		        return false;
		    }
		    if (oStyle.getDiagonalStyle() != leftStyle.getDiagonalStyle() || oStyle.getDiagonalColor() != leftStyle.getDiagonalColor()) {
		        return false;
		    }
		    return true;
		}
		
		return false;
	}

	/**
	 * True when the sheet shows formulas and the cell is a formula, whatever kind of formula it
	 * is.
	 */
	private boolean isArrayFormulaCell(Sheet sheet, Cell oCell) {
		return sheet.isShowFormulas() && oCell.isFormula();
	}
	
	/**
	 * text 셀의 내용이 오른쪽 셀들로 이어질 수 있으면 true
	 */
	private boolean canWrapText(int row, int col) {
		Sheet sheet = context.getSheet();
		Cell oCell = sheet.getCell(row, col);
		
		if (oCell == null || isArrayFormulaCell(sheet, oCell)) {
			return false;
		}
		
		if (oCell.isText()) {
			CellFormat oStyle = sheet.getCellFormat(row, col);

			if (oStyle.getHorizontalAlignment() != 0 && oStyle.getHorizontalAlignment() != 0x800000 && oStyle.getHorizontalAlignment() != 0x10000000) {
			    return false;
			}
			if (oStyle.isWrapText() || oStyle.isMerged()) {
				return false;
			}
			
			if (oStyle.getOrientation() == 0 && oStyle.getRotation() == 0) {
			    if (sheet.getBook().getConditionalFormats().getFormat(sheet.getSheetIndex(), row, col) != null) {
			        return false;
			    } else {
			        return true;
			    }
			} else {
				return false;
			}
		}
		
		return false;
	}

	private int findWrapEnd(int row, int col) {
		int endCol = col;

		int adjustedWidth = 0;
		Sheet sheet = context.getSheet();
		RowTable oRows = sheet.getRowTable();
		boolean bDesignedMerged = sheet.getCellFormat(row, col).getHorizontalAlignment() == 0x10000000;
		short lastColIndex = sheet.getLastCol();
		boolean done = false;
		
		// The += runs before the other tests on every pass. The loop grows while the summed sizes
		// stay within textWidth and the next cell is empty or can merge. For example, with
		// textWidth 150 and sizes of 64, the sums 64 and 128 each extend the run, and 192 stops
		// it, giving col + 2.
		while (!done && (adjustedWidth += oRows.getSize(endCol)) <= textWidth && endCol < lastColIndex) {
			CellFormat nonMergedRowStyle = sheet.getCellFormat(row, endCol);
			Cell nonMergedRowCell = sheet.getCell(row, endCol + 1);
			
			if (nonMergedRowStyle.getOrientation() == 0 && (nonMergedRowCell == null || nonMergedRowCell.isEmpty() || canMergeWithLeft(row, endCol + 1, bDesignedMerged))) {
				endCol++;
			} else {
				done = true;
			}
		}
		
		return endCol;
	}
	
	private String buildCellAttributes(Cell oCell, int row, int col) {
		if (!hasContent(oCell)) {
			return "";
		}
		String attributes = "";
		
		if (oCell.isFormula()) {
			boolean isSameValue = false;
			// When the shown value equals the raw value, a bare x:num is written with no value or
			// formula.
			if (displayValue.equals(rawValue)) {
				isSameValue = true;
			}
			
			if (com.tf.cvcalc.base.util.ResultTypes.isNumeric(oCell.getResultType())) {
				FormulaCell oNumCell = (FormulaCell) oCell;
				if (!isSameValue) {
					attributes += " x:num=\"" + oNumCell.getNumber() + "\"";
					if (arrayRange != null) {
					    CellRange range = new CellRange();
					    range.setFrom(arrayRange, context.getFullRange());
					    // The array range is shifted so that it is relative to the start of the
					    // exported region.
					    range.translate(-context.getStartRow(), -context.getStartCol());
					    
						attributes += " x:arrayrange=\"" + RangeReference.format(context.getSheet(), range, false, range.getStartRow(), range.getStartCol()) + "\"";
					}
					attributes += " x:fmla=\"" + escapeAttribute(rawValue) + "\"";
				} else {
					attributes += " x:num";
				}
			} else {
				if (!isSameValue) {
					if (arrayRange != null) {
						CellRange range = new CellRange();
						range.setFrom(arrayRange, context.getFullRange());
						// Non-numeric array results move the range to the origin instead.
						range.moveTo(0, 0);
						attributes += " x:arrayrange=\"" + RangeReference.format(context.getSheet(), range, false, range.getStartRow(), range.getStartCol()) + "\"";
					}
					attributes += " x:fmla=\"" + escapeAttribute(rawValue) + "\"";
				}
			}
		} else if (oCell.isError()) {
			attributes += " x:err=\"" + displayValue + "\"";
		} else if (oCell.isBoolean()) {
			attributes += " x:bool=\"" + rawValue + "\"";
		} else if (oCell.isNumber()) {
			if (displayValue.equals(rawValue)) {
				attributes += " x:num";
			} else {
				attributes += " x:num=\"" + rawValue + "\"";
			}
		} else if (oCell.isText() && rawValue != null && rawValue.startsWith("'")) {
			attributes += " x:str=\"" + escapeAttribute(rawValue) + "\"";
		}
		
		return attributes;
	}
	
    /**
     * null is returned unchanged. Newlines become &#10; so they survive inside an attribute.
     */
    private String escapeAttribute( String s ) {
        if ( s == null ) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        char[] chars = s.toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            switch ( chars[i] ) {
                case '"' : {
                    sb.append( "&quot;" );
                } break;
                case '<' : {
                    sb.append( "&lt;" );
                } break;
                case '>' : {
                    sb.append( "&gt;" );
                } break;
                case '&' : {
                    sb.append( "&amp;" );
                } break;
                case '\n' : {
                    sb.append( "&#10;" );
                } break;
                default : {
                    sb.append( chars[i] );
                }
            }
        }
        return sb.toString();
    }
    
    
	// Offset of the last character that still fits into the columns up to lastIndex
	private int computeFitIndex(int row, int col) {
		int breakAt;
			
		Sheet sheet = context.getSheet();
		String text = this.text;
		
		// Text that does not spill counts as fully visible, so breakAt is length - 1.
		if (!wrapped) {
			breakAt = text.length() - 1;
		} else {
			Book doc = sheet.getBook();
			char[] charBuffer = text.toCharArray();
			
			if ( charBuffer.length == 0 ) {
				return 0;
			}
			
			com.tf.cvcalc.base.text.TextRun[] richTextRuns = sheet.getTextRuns(row, col);
			int idealWidth = 0;
			short oldFontIndex = sheet.getCellFormat(row, col).getFontIndex();
			short fontIndex = oldFontIndex;
			FontMetrics fontMetrics = ((CellFont) doc.getFontTable().getFont(fontIndex)).getFontMetrics();
			int spacesAppended = 0;
			// The available width is the sum of sizes from col through lastIndex, both inclusive.
			int idealMaxWidth = sumColumnWidths( col, lastIndex);
	
			int i;
			for (i = 0; i < charBuffer.length; i++) {
				char cChar = charBuffer[i];
				
				fontIndex = resolveFontIndex(i, fontIndex, richTextRuns);
				if (fontIndex != oldFontIndex) {
				    fontMetrics = ((CellFont) doc.getFontTable().getFont(fontIndex)).getFontMetrics();
					oldFontIndex = fontIndex;
				}

				idealWidth += fontMetrics.charWidth(cChar);
				if (idealWidth > idealMaxWidth) {
					break;
				}
			}
			
			// This is the index of the last character that fits: -1 if even the first overflows,
			// length - 1 if all fit.
			breakAt = i - 1;
		}
		
		return breakAt;
	}
	
	private int sumColumnWidths( int fromCol, int toCol ) {
		Sheet sheet = context.getSheet();
		RowTable rows = sheet.getRowTable();

		int sum = 0;
		for (int col = fromCol; col <= toCol; col++) {
		    sum += rows.getSize(col);
		}
		return sum;
	}
	
	// Font of the rich text run containing charIndex, or curFontIndex when no run applies
	private short resolveFontIndex(int charIndex, short curFontIndex, com.tf.cvcalc.base.text.TextRun[] richTextRuns) {
		// Returns the font of the last run starting at or before charIndex. Before the first run,
		// curFontIndex is kept.
		if (richTextRuns != null && richTextRuns.length > 0) {
			int runForFont = -1;
			for (short c = 0; c < richTextRuns.length; c++) {
				if (charIndex < richTextRuns[c].getStart()) {
					runForFont = c - 1;
					break;
				} else {
					runForFont = c;
				}
			}
			
			if (runForFont > -1) {
				return richTextRuns[runForFont].getFontIndex();
			}
		}
		
		return curFontIndex;
	}



	private String buildDisplayText(Cell oCell, int row, int col) {
		if (oCell == null || oCell.isEmpty()) {
			return "";
		}
		
		Sheet sheet = context.getSheet();
		if (!oCell.isFormula() && oCell.isText()) {
			// Text cells that are not formulas must go through buildRichText instead.
			throw new IllegalStateException();
		}
		
		Book doc = sheet.getBook();
		String source;

		if (isArrayFormulaCell(sheet, oCell)) {
			source = rawValue;
		} else {
			source = text;
		}
		
		// The text must fit the cell's own column.
		int idealWidth = sheet.getRowTable().getSize(col);
		int measuredWidth = 0;
		char c;
		boolean tokenFits = true;
		int i = 0;
		CellFont oFont = (CellFont) doc.getFontTable().getFont(sheet.getCellFormat(row, col).getFontIndex());
		FontMetrics fontMetrics = oFont.getFontMetrics();
		char[] charBuffer = source.toCharArray();
		for (i = 0; i < charBuffer.length; i++) {
			c = charBuffer[i];
			measuredWidth += fontMetrics.charWidth(c);
			// i stops at the first character that overflows the column.
			if (measuredWidth > idealWidth) {
				tokenFits = false;
				break;
			}
		}
		
		String token;
		if (tokenFits || isArrayFormulaCell(sheet, oCell)) {
			token = source;
		} else {
			// An overflowing number is cut when its decimal point lies within the measured part,
			// and anything else, a whole number too, becomes '#' marks. For example, "3.14159" with i = 4 gives "3.14".
			// With i = 2 it gives "3", dropping the trailing point. With i = 1 it gives "#".
			if (!oCell.isNumber() || source.indexOf('.') < 0 || source.indexOf('.') > i - 1) {
				StringBuffer tokenBuffer = new StringBuffer();
				int idx = 0;
				while (idx <= i - 1) { // one '#' per character that was measured
					tokenBuffer.append("#");
					idx++;
				}
				
				token = tokenBuffer.toString();
			} else {
				if (source.indexOf('.') == i - 1) {
					token = source.substring(0, i - 1);
				} else {
					token = source.substring(0, i);
				}
			}
		}
		
		StringBuffer str = new StringBuffer();

		if (oFont.isStrikeout()) {
			str.append("<s>");
		}
		if (oFont.isSuperscript()) {
			str.append("<sup>");
		}
		if (oFont.isSubscript()) {
			str.append("<sub>");
		}
		
		for (i = 0; i < token.length(); i++) {
			c = token.charAt(i);
			switch (c) {
			case '<':
				str.append("&lt;");
				break;
			case '>':
				str.append("&gt;");
				break;
			case '&':
				str.append("&amp;");
				break;
			case '"':
				str.append("&quot;");
				break;
			default:
			    /**
			     * If we are in the range 0x82 to 0xFF or 0x2122 output the characters
			     * into the html stream in the form &#DDDD; where DDDD is the decimal code
			     * of interest (note ascii characters are invariant)
			     */
			    if ( (c >= 0x82 && c <= 0xff) || c == 0x2122 ) {
			        str.append( "&#" + (int)c + ";" );
			    } else {
                    str.append(c);
                }
			    break;
			}
		}
		
		if (oFont.isStrikeout()) {
			str.append("</s>");
		}
		if (oFont.isSuperscript()) {
			str.append("</sup>");
		}
		if (oFont.isSubscript()) {
			str.append("</sub>");
		}
		
		return str.toString();
	}

	/**
	 * Builds the HTML of a text cell: font changes of rich text runs become font elements,
	 * runs of blanks become mso-spacerun spans and the part beyond breakIndex is hidden.
	 */
	private String buildRichText(Cell oCell, int row, int col) {
		String text = this.text;
		
		if (text == null || text.length() == 0) {
			return "  ";
		}
		
		int breakAt = breakIndex;
		
		Sheet sheet = context.getSheet();
		com.tf.cvcalc.base.text.TextRun[] richTextRuns = sheet.getTextRuns(row, col);
		StringBuffer output = new StringBuffer();
		// A leading space means padded alignment, so its blank run is written entirely as &nbsp;.
		boolean rightAligned = text.charAt(0) == ' ';
		short fontIndex = sheet.getFormat(sheet.getFormatIndex(row, col)).getFontIndex();
		short oldFontIndex = -1;
		CellFont oFont = (CellFont) sheet.getBook().getFontTable().getFont(fontIndex);
		CellFont oOldFont = oFont;
		int blanks = 0;
		int openFonts = 0;
		
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			
            fontIndex = resolveFontIndex(i, fontIndex, richTextRuns);
            if (fontIndex != oldFontIndex) {
                if (oldFontIndex > -1) {
                    oOldFont = oFont;
                    oFont = (CellFont) sheet.getBook().getFontTable().getFont(fontIndex);
                }
                
                // Pending blanks are flushed before a font switch as n - 1 &nbsp; and one space,
                // so the HTML does not collapse them.
                if (blanks > 0) {
                    for (int j = 1; j <= blanks; j++) {
                        if (j == blanks) {
                            output.append(' ');
                        }
                        else {
                            output.append("&nbsp;");
                        }
                    }
                    blanks = 0;
                }
                
                if (oldFontIndex > 0 && openFonts > 0) {
                    if (oOldFont.isStrikeout()) {
                        output.append("</s>");
                    }
                    if (oOldFont.isSuperscript()) {
                        output.append("</sup>");
                    }
                    if (oOldFont.isSubscript()) {
                        output.append("</sub>");
                    }
                }
                
                if (openFonts > 1) {
                    output.append("</font>");
                }
                
                if (openFonts > 0) {
                    output.append("<font class=\"");
                    output.append(context.getStyleWriter().getFormatRule(fontIndex).getSelectorName());
                    output.append("\">");
                }
                
                if (fontIndex > 0) {
                    if (oFont.isStrikeout()) {
                        output.append("<s>");
                    }
                    if (oFont.isSuperscript()) {
                        output.append("<sup>");
                    }
                    if (oFont.isSubscript()) {
                        output.append("<sub>");
                    }
                }
                
                if (richTextRuns != null) {
                    openFonts++;
                }
                
                oldFontIndex = fontIndex;
            }

			/**
			 * Embed spaces if we are in a blank sequence or a blank sequence has finished
			 */
			if (c != ' ' && blanks > 0 || (i == breakAt + 1 && breakAt != text.length() - 1 && blanks > 0)) {
				if (!rightAligned && blanks == 1) { // single blanks that are left aligned are not expanded in html
					output.append(" ");
				} else {
					output.append("<span style='");
					output.append("mso-spacerun:");
					output.append("yes'>");
					if (rightAligned) {
						int j = 1;
						while (j <= blanks) {
							output.append("&nbsp;");
							j++;
						}
						rightAligned = false;
					} else {
						int j = 1;
						while (j < blanks) {
							output.append("&nbsp;");
							j++;
						}
						output.append(" ");
					}
					output.append("</span>");
				}
				
				blanks = 0;
			}
			
			// Text past breakAt goes into a display:none span, which is closed after the loop.
			if (i == breakAt + 1 && breakAt != text.length() - 1) {
				output.append("<span style='");
				output.append("display:");
				output.append("none'>");
			}
			
			switch (c) {
			case ' ':
				blanks++;
				break;
			case '\n':
				output.append("<br>");
				break;
			case '<':
				output.append("&lt;");
				break;
			case '>':
				output.append("&gt;");
				break;
			case '&':
				output.append("&amp;");
				break;
			case '"':
				output.append("&quot;");
				break;
			default:
                /**
                 * If we are in the range 0x82 to 0xFF or 0x2122 output the characters
                 * into the html stream in the form &#DDDD; where DDDD is the decimal code
                 * of interest (note ascii characters are invariant)
                 */
                if ( (c >= 0x82 && c <= 0xff) || c == 0x2122 ) {
                    output.append( "&#" + (int)c + ";" );
                } else {
                    output.append(c);
                }
                break;
			}

			
		}
		
		if (oFont.isStrikeout()) {
			output.append("</s>");
		}
		if (oFont.isSuperscript()) {
			output.append("</sup>");
		}
		if (oFont.isSubscript()) {
			output.append("</sub>");
		}
		// Closes the hidden span, which was opened only when some text lay past breakAt.
		if (breakAt != text.length() - 1) {
			output.append("</span>");
		}
		if (openFonts > 0) {
			output.append("</font>");
		}
		
		return output.toString();
	}
	
	public String getText() {
		return text;
	}
	
	public String getCellAttributes() {
		return cellAttributes;
	}
	
	public int getLastIndex() {
		return lastIndex;
	}
	
	public boolean isWrapped() {
		return wrapped;
	}
	
	public String getRawValue() {
		return rawValue;
	}
	
	public String getDisplayValue() {
		return displayValue;
	}
	
	public int getTextWidth() {
		return textWidth;
	}
}
