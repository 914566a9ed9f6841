/*
 * Builds CSS rules for cell formats of the workbook's current sheet, writing only the properties
 * that differ from cell format 0, which serves as the default. The constructor caches that default
 * format and its font, so every later comparison is made against them. createStyle makes a rule
 * for a non-zero index and passes it through the font, number-format, alignment, border,
 * background and protection writers in that order. A rule that ends up with no properties is
 * returned as null. The inline flag is handed to each new CssStyleRule.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.doc.Workbook;

/**
 * 셀 서식을 이용해서 CSS 스타일을 생성하는 필터.
 */
public class CellStyleFilter extends AbstractHtmlFilter {
	/** 기본서식 */
	private CellFormat defaultFormat;

	/** 기본서식 폰트 */
	private FontFormat defaultFont;

	/** 숫자서식 */
	private NumberFormat numberFormat;

	/** 스타일이 inline인지의 여부를 나타낸다. */
	private boolean inline;

	public CellStyleFilter(Workbook workBook, boolean inline) {
		super(workBook, workBook.getCurrentSheet());
		// Format 0 is the baseline that every write method compares against, and createStyle never
		// builds a rule for index 0 itself.
		defaultFormat = sheet.getCellFormat(0);
		defaultFont = sheet.getFont(defaultFormat);
		numberFormat = (NumberFormat) workBook.getFormatList().getFormat(
				defaultFormat.getFormatIndex());
		this.inline = inline;
	}

	/**
	 * 폰트속성이 기본서식과 다르면 해당 CSS 속성을 추가한다.
	 *
	 * @param rule 생성된 CSS text를 Hold한다.
	 * @param format 셀 서식 객체.
	 */
	private void writeFontDiff(CssStyleRule rule, CellFormat format) {
		// Font properties are considered only when the font index differs, so a format sharing the
		// default font index adds nothing here.
		if (defaultFormat.getFontIndex() != format.getFontIndex()) {
			FontFormat font = sheet.getFont(format);
			// Color is written whenever the two colors differ or the new color is not 56, so a
			// matching color other than 56 still produces a color property.
			if (defaultFont.getColor() != font.getColor() || font.getColor() != 56) {
                rule.addProperty("color:",
                        HtmlColorUtil.toCssColor(workbook, font.getColor(), "windowtext"));
			}

			if (defaultFont.getSize() != font.getSize()) {
				rule.addProperty("font-size:", font.getSize() + "pt");
			}
			// Only bold or italic being on adds a property here.
			if (defaultFont.getStyle() != font.getStyle()) {
				if (font.isBold()) {
					rule.addProperty("font-weight:", "700");
				}
				if (font.isItalic()) {
					rule.addProperty("font-style:", "italic");
				}
			}
			// getLineStyle maps 1 to single, 2 to double and every other value to
			// single-accounting.
			if (defaultFont.getUnderline() != font.getUnderline()) {
				rule.addProperty("text-decoration:", "underline");
				rule.addProperty("text-underline-style:",
						getLineStyle(font.getUnderline()));
			}
			// The family lists the logical name first, then any composite font members, with names
			// that contain spaces wrapped in quotes.
			if (!defaultFont.getName().equals(font.getName())) {
				rule.addProperty("font-family:", getFontFamily(font));
				rule.addProperty("mso-font-charset:", "129");
			}
		}
	}

	/**
	 * 숫자서식에 대한 CSS writing.
	 *
	 * @param rule 생성된 CSS text를 Hold한다.
	 * @param format 셀 서식 객체.
	 */
	private void writeNumberFormat(CssStyleRule rule, CellFormat format) {
		// quote() backslash-escapes ASCII punctuation except '-'; for example the format 0.00% is
		// written as "0\.00\%".
		if (defaultFormat.getFormatIndex() != format.getFormatIndex()) {
			rule.addProperty("mso-number-format:", quote(((NumberFormat) workbook.getFormatList().getFormat(
					format.getFormatIndex())).toString()));
		}
	}

	/**
	 * 테두리와 대각선이 기본서식과 다르면 해당 CSS 속성을 추가한다.
	 *
	 * @param rule 생성된 CSS text를 Hold한다.
	 * @param format 셀 서식 객체.
	 */
	private void writeBorders(CssStyleRule rule, CellFormat format) {
		boolean hasBorder = false;
		// A difference in any of the eight side style or color values makes all four sides be
		// written, not only the ones that changed.
		if (defaultFormat.getTopBorderStyle() != format.getTopBorderStyle()
				|| defaultFormat.getTopBorderColor() != format.getTopBorderColor()
				|| defaultFormat.getRightBorderStyle() != format.getRightBorderStyle()
				|| defaultFormat.getRightBorderColor() != format.getRightBorderColor()
				|| defaultFormat.getBottomBorderStyle() != format.getBottomBorderStyle()
				|| defaultFormat.getBottomBorderColor() != format.getBottomBorderColor()
				|| defaultFormat.getLeftBorderStyle() != format.getLeftBorderStyle()
				|| defaultFormat.getLeftBorderColor() != format.getLeftBorderColor()) {
			// When all four sides share one style and one color, a single shorthand is enough; for
			// example, style 1 on every side gives "border: .5pt solid " followed by the CSS
			// color.
			if (format.getTopBorderStyle() == format.getRightBorderStyle()
					&& format.getRightBorderStyle() == format.getBottomBorderStyle()
					&& format.getBottomBorderStyle() == format.getLeftBorderStyle()
					&& format.getTopBorderColor() == format.getRightBorderColor()
					&& format.getRightBorderColor() == format.getBottomBorderColor()
					&& format.getBottomBorderColor() == format.getLeftBorderColor()) {
				rule.addProperty("border:",
						getBorderStyle(format.getTopBorderStyle(), format.getTopBorderColor()));
			} else {
				rule.addProperty("border-top:",
						getBorderStyle(format.getTopBorderStyle(), format.getTopBorderColor()));
				rule.addProperty("border-right:",
						getBorderStyle(format.getRightBorderStyle(), format.getRightBorderColor()));
				rule.addProperty("border-bottom:",
						getBorderStyle(format.getBottomBorderStyle(), format.getBottomBorderColor()));
				rule.addProperty("border-left:",
						getBorderStyle(format.getLeftBorderStyle(), format.getLeftBorderColor()));
			}
			// Remembers that border output was written, so the diagonal branch does not add its
			// own "border: none".
			hasBorder = true;
		}
		// Without other border output, "border: none" is added next to the diagonal. Type 1 writes
		// the down diagonal, 2 the up diagonal and 3 both; any other differing type writes only
		// that "none".
		if (defaultFormat.getDiagonalType() != format.getDiagonalType()) {
			if (!hasBorder) {
				rule.addProperty("border:", "none");
			}
			// diagonal
			if (format.getDiagonalType() == 1) {
				rule.addProperty("mso-diagonal-down:",
						getBorderStyle(format.getDiagonalBorderStyle(), format.getDiagonalBorderColor()));
			} else if (format.getDiagonalType() == 2) {
				rule.addProperty("mso-diagonal-up:",
						getBorderStyle(format.getDiagonalBorderStyle(), format.getDiagonalBorderColor()));
			} else if (format.getDiagonalType() == 3) {
				rule.addProperty("mso-diagonal-down:",
						getBorderStyle(format.getDiagonalBorderStyle(), format.getDiagonalBorderColor()));
				rule.addProperty("mso-diagonal-up:",
						getBorderStyle(format.getDiagonalBorderStyle(), format.getDiagonalBorderColor()));
			}
		}
	}

	/**
	 * 정렬 관련 속성이 기본서식과 다르면 해당 CSS 속성을 추가한다.
	 *
	 * @param rule 생성된 CSS text를 Hold한다.
	 * @param format 셀 서식 객체.
	 */
	private void writeAlignment(CssStyleRule rule, CellFormat format) {
		// The sub-fields below are each compared separately, and only after the combined alignment
		// value differs.
		if (defaultFormat.getAlignment() != format.getAlignment()) {
			if (defaultFormat.getHorizontalAlignment() != format.getHorizontalAlignment()) {
				rule.addProperty("text-align:", getHorizontalAlign(format
						.getHorizontalAlignment()));
			}
			if (defaultFormat.getVerticalAlignment() != format.getVerticalAlignment()) {
				rule.addProperty("vertical-align:",
						getVerticalAlign(format.getVerticalAlignment()));
			}
			if (defaultFormat.isWrapText() != format.isWrapText()) {
				rule.addProperty("white-space:", "normal");
			}
			// When wrapping is on, shrink-to-fit keeps white-space normal; otherwise it forces
			// nowrap, and in both cases mso-text-control is set.
			if (defaultFormat.isShrinkToFit() != format.isShrinkToFit()) {
				if (format.isWrapText()) {
					rule.addProperty("white-space:", "normal");
				} else {
					rule.addProperty("white-space:", "nowrap");
				}
				rule.addProperty("mso-text-control:",
						"shrinktofit");
			}
			if (defaultFormat.getIndent() != format.getIndent()) {
				// Each indent level counts as 18 px; for example indent 2 gives padding-left 36px
				// and mso-char-indent-count 2.
				rule.addProperty("padding-left:", "" + format.getIndent() * 18
						+ "px");
				rule.addProperty("mso-char-indent-count:", ""
						+ format.getIndent());
			}
			// Reading order is compared, but nothing is written for it.
			if (defaultFormat.getReadingOrder() != format.getReadingOrder()) {
				// 텍스트 방향은 출력하지 않는다.
			}
			if (defaultFormat.getRotation() != format.getRotation()) {
				rule.addProperty("mso-rotate:", ""
						+ convertRotation(format.getRotation()));
			}
		}
	}

	/**
	 * Rotation angle 변환.
	 */
	private int convertRotation(int orientation) {
		// 255 becomes 0 and values 0 to 90 pass through. Values above 90 become negative; for
		// example 135 gives -(135 - 90) = -45.
		if (orientation == 255) {
			orientation = 0;
		} else if (orientation > 90) {
			orientation = -(orientation - 90);
		}
		return orientation;
	}

	/**
	 * 배경색/무늬에 따른 CSS 스타일을 생성한다.
	 */
	private void writeBackground(CssStyleRule rule, CellFormat format) {
		byte pattern = format.getPattern();
		byte patternColor;
		byte backColor;

		// Pattern 0 with background 0 uses the fixed indexes 57 and 56. Pattern 1 takes its
		// pattern color from the foreground and its back color from the background, and every
		// other pattern swaps the two.
		if (pattern == 0 && format.getBackgroundColor() == 0) {
			backColor = 57;
			patternColor = 56;

		} else if (pattern == 1) {
			patternColor = format.getForegroundColor();
			backColor = format.getBackgroundColor();

		} else {
			patternColor = format.getBackgroundColor();
			backColor = format.getForegroundColor();
		}

		// Back color is written only when it differs from the default's foreground color and is
		// not 57.
		boolean hasBackColor = backColor != defaultFormat.getForegroundColor()
				&& backColor != 57;
		// Any change in pattern or pattern color from the default produces an mso-pattern
		// property.
		boolean hasPattern = pattern != defaultFormat.getPattern()
				|| patternColor != defaultFormat.getBackgroundColor();
		
		if (hasBackColor) {
			String mso_bg_src = HtmlColorUtil.toCssColor(workbook, backColor,
							"auto");
			if (mso_bg_src == "auto") {
				rule.addProperty("mso-background-source:", mso_bg_src);
			} else {
				rule.addProperty("background:", mso_bg_src);
			}
		}

		if (hasPattern) {
			// The pattern color comes first with "auto" as the fallback, then the pattern name;
			// unknown patterns map to "none".
			rule.addProperty("mso-pattern:", HtmlColorUtil.toCssColor(workbook, patternColor,
					"auto")
					+ " " + getPatternName(pattern));
		} else if (hasBackColor) {
			// When only a back color is set, the pattern is written explicitly as "auto none".
			rule.addProperty("mso-pattern:", "auto none");
		}
	}

	/**
	 * 보호 서식을 CSS 스타일로 생성한다.
	 */
	private void writeProtection(CssStyleRule rule, CellFormat format) {
		// Both states are written together whenever either one differs; for example locked with
		// hidden off gives "locked visible".
		if (defaultFormat.isLocked() != format.isLocked()
				|| defaultFormat.isHidden() != format.isHidden()) {
			rule.addProperty("mso-protection:",
					(format.isLocked() ? "locked" : "unlocked")
							+ " "
							+ (format.isHidden() ? "hidden" : "visible"));
		}
	}

	/**
	 * 셀 서식 인덱스에 해당하는 CSS 스타일 규칙을 생성한다.
	 * 기본서식과 다른 속성이 없으면 null을 반환한다.
	 *
	 * @param index 인덱스값.
	 */
	@Override
	public CssStyleRule createStyle(short index) {
		// Index 0 returns null without building a rule, since it is the baseline itself.
		CssStyleRule rule = null;
		if (index != 0) {
			rule = new CssStyleRule(index, inline);
			CellFormat format = sheet.getCellFormat(index);
			writeFontDiff(rule, format);
			writeNumberFormat(rule, format);
			writeAlignment(rule, format);
			writeBorders(rule, format);
			writeBackground(rule, format);
			writeProtection(rule, format);
			// An empty rule becomes null, so formats identical to the default produce no style.
			if (!rule.hasProperties()) {
				rule = null;
			}
		}
		return rule;
	}
}
