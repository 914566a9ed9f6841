/*
 * Turns each cell read from an HTML table into a calc cell. The cell's formula text, or its
 * displayed text when there is no formula, is parsed and converted relative to the reader's base
 * range. The result is then stored either as an array formula at its anchor or as a formula cell
 * with a cached number, literal code or text. Any failure falls back to a plain string cell. The
 * book, sheet, row, col, baseRange and arrayRange used here are inherited reader state.
 */
package com.tf.calc.view.filter.html.read;

import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcWorkbook;
import com.tf.common.debug.Debug;
import com.tf.cvcalc.doc.ArrayFormulaTable;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.DoubleUtil;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.formula.FormulaConverter;
import com.tf.cvcalc.doc.formula.FormulaParser;
import com.tf.cvcalc.view.filter.html.read.HtmlReader;

import java.text.NumberFormat;
import java.text.ParseException;

public class HtmlCellReader extends HtmlReader {

    public HtmlCellReader(Sheet sheet, boolean opt) {
        super(sheet, opt);
    }
    
    protected void readCellValue(final String formula, final String value, final short styleID) {
        String readingValue = value;
        String readingFormula = formula;
        // Without a separate formula, the displayed value itself goes through the formula parser.
        if (readingFormula == null) {
            readingFormula = readingValue;
        }

        CalcWorkbook book = (CalcWorkbook) this.book;
        CalcSheet sheet = (CalcSheet) this.sheet;
        
        try {
            FormulaParser formulaParser = book.getFormulaContext().getParser();
            byte[] formulaTokens = formulaParser.parse(readingFormula, true);
            // Conversion uses a copy of baseRange shifted to start at (0, 0); cloning leaves the
            // reader's baseRange unchanged, and the original is passed alongside the copy.
            CellRange useRange = (CellRange) baseRange.clone();
            useRange.moveTo(0, 0);
            byte[] rpnTokens = FormulaConverter.convert(book, formulaTokens, sheet.getIndex(),
                    sheet.getIndex(), useRange, sheet.getIndex(), baseRange);
            // Cells inside the current array range are only acted on at its top-left anchor; the
            // other cells of that range are filled when the anchor is read.
            if (arrayRange != null && arrayRange.contains(row, col)) {
                ArrayFormulaTable arrayMgr = sheet.getArrayFormulas();
                CellRange arrayArea = (CellRange)arrayRange.clone();
                if (arrayArea.getStartCol() == col && arrayArea.getStartRow() == row) {
                    ArrayFormula af = new ArrayFormula(sheet.getIndex(), (CellRange)arrayArea.clone(), rpnTokens, (byte) 0);
                    arrayMgr.add(af);
                    
                    // Every cell of the area, anchor included, receives the same array tokens
                    // built from the anchor's coordinates, and only the anchor is queued for
                    // recalculation.
                    byte[] resultTokens = formulaParser.createArrayTokens(sheet.getBook(), arrayArea.getStartCol(),
                            arrayArea.getStartRow());
                    // Both loops run from the end back to the start, so the anchor cell is the
                    // last one written.
                    for (int ii = arrayArea.getEndCol(); ii >= arrayArea.getStartCol(); ii--) {
                        for (int jj = arrayArea.getEndRow(); jj >= arrayArea
                                .getStartRow(); jj--) {
                            sheet.setFormulaCell(ii, jj, resultTokens, null, (byte)0, styleID);
                            if (ii == arrayArea.getStartCol() && jj == arrayArea.getStartRow()) {
                                book.getRecalcList().add((CalcCell)sheet.getCell(jj, ii));
                            }
                        }
                    }                    
                    sheet.registerCell((CalcCell) sheet.getCell(arrayArea.getStartCol(), arrayArea.getStartRow()));
                }
            } else {
                // parseNumber gives the raw bits of the parsed double, or -1 when the text does
                // not start with a number.
                long numValue = parseNumber(readingValue);
                // For non-numeric text, the logical and error literals below are matched
                // case-insensitively and replaced by fixed encoded values; any other text keeps
                // numValue at -1.
                if (numValue == -1) {
                    if (readingValue.equalsIgnoreCase("TRUE")) {
                        numValue = -281474976645119L;
                    } else if (readingValue.equalsIgnoreCase("FALSE")) {
                        numValue = -281474976710655L;
                    } else if (readingValue.equalsIgnoreCase("#VALUE!")) {
                        numValue = -281474975727614L;
                    } else if (readingValue.equalsIgnoreCase("#DIV/0!")) {
                        numValue = -281474976251902L;
                    } else if (readingValue.equalsIgnoreCase("#N/A")) {
                        numValue = -281474973958142L;
                    } else if (readingValue.equalsIgnoreCase("#NAME?")) {
                        numValue = -281474974810110L;
                    } else if (readingValue.equalsIgnoreCase("#NULL!")) {
                        numValue = -281474976710654L;
                    } else if (readingValue.equalsIgnoreCase("#NUM!")) {
                        numValue = -281474974351358L;
                    } else if (readingValue.equalsIgnoreCase("#REF!")) {
                        numValue = -281474975203326L;
                    }
                }
                
                // A number or matched literal becomes the cell's cached numeric value; otherwise
                // the original text is cached as its value.
                if (numValue != -1) {
                    sheet.setFormulaCell(col, row, rpnTokens, numValue, (byte)0, styleID);
                }
                else {
                    sheet.setFormulaCell(col, row, rpnTokens, readingValue, (byte)0, styleID);
                }
                
                sheet.registerCell((CalcCell)sheet.getCell(row, col));
            }
        } catch (Exception t) {
            if (Debug.enabled) {
                t.printStackTrace();
            }
            
            int stringIndex = book.getStringIndex(readingValue);
            sheet.setStringCell(col, row, stringIndex, styleID);
        }
    }

    /**
     * Uses the default-locale NumberFormat, which parses a leading number and ignores trailing
     * text, so "12 kg" gives 12.0 and, in a US locale, "1,234.5" gives 1234.5. The value is
     * normalized by DoubleUtil before its bits are taken. Only a ParseException yields -1.
     */
    private long parseNumber(String value) {
        long numValue = -1;
        NumberFormat f = NumberFormat.getInstance();
        Number num = null;

        try {
            num = f.parse(value.trim());
            numValue = Double.doubleToLongBits(DoubleUtil.normalize(num.doubleValue()));
        } catch (ParseException e) {
            numValue = -1;
        }
        return numValue;
    }
    
    /**
     * Merging is allowed only when both ranges exist and the earlier range reports it is mergeable
     * with the new one; a null on either side gives false.
     */
    protected boolean canMerge(CellRange prevMergedRange, CellRange mergedRange) {
        if ((prevMergedRange != null) && (mergedRange != null)
                && (prevMergedRange.isMergeableWith(mergedRange))) {
            return true;
        } else {
            return false;
        }
    }
    
}
