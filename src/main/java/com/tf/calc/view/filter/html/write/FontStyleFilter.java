/*
 * Builds a complete CSS rule for each workbook font index, named "font" followed by the index.
 * Unlike the cell filter it compares nothing, so it writes every property, including explicit
 * defaults such as weight 400, style normal and decoration none. The family and charset are added
 * last.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.doc.Workbook;

/**
 * 폰트에 대한 CSS 스타일을 생성하는 필터.
 */
public class FontStyleFilter extends AbstractHtmlFilter {

	/**
	 * 생성자.
	 *
	 * @param workBook workbook
	 */
	public FontStyleFilter(Workbook workBook) {
		super(workBook, workBook.getCurrentSheet());
	}

	/**
	 * 폰트 인덱스에 해당하는 CSS 스타일 규칙을 생성한다.
	 *
	 * @param index 인덱스값.
	 */
	@Override
	public CssStyleRule createStyle(short index) {
		// For example, index 5 gives a rule named "font5".
		CssStyleRule rule = new CssStyleRule(index, "font" + index, true);

		// The font is taken from the workbook's font list by index, not from the sheet.
		FontFormat font = (FontFormat) workbook.getFontList().getFont(index);
        rule.addProperty("color:",
                HtmlColorUtil.toCssColor(workbook, font.getColor(), "windowtext"));
        rule.addProperty("font-size:", font.getSize() + "pt");
		if (font.isBold()) {
			rule.addProperty("font-weight:", "700");
		} else {
			rule.addProperty("font-weight:", "400");
		}
		if (font.isItalic()) {
			rule.addProperty("font-style:", "italic");
		} else {
			rule.addProperty("font-style:", "normal");
		}
		// An underline of 0 means none; any other value goes through getLineStyle.
		if (font.getUnderline() != 0) {
			rule.addProperty("text-decoration:", "underline");
			rule.addProperty("text-underline-style:",
					getLineStyle(font.getUnderline()));
		} else {
			rule.addProperty("text-decoration:", "none");
		}

		rule.addProperty("font-family:", getFontFamily(font));
		rule.addProperty("mso-font-charset:", "129");
		return rule;
	}
}
