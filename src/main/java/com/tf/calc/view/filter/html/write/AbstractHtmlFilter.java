package com.tf.calc.view.filter.html.write;

import com.tf.common.filter.Filter;
import com.tf.common.font.CompositeFont;
import com.tf.cvcalc.base.format.FontFormat;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;

import java.awt.Font;

/**
 * HTML Write시 사용하는 Filter들이 공통으로 사용하는 메소드들을 정의 및 구현한다.
 */
public abstract class AbstractHtmlFilter implements Filter {
	/** workbook */
	protected Workbook workbook;

	/** 현재 시트 */
	protected Sheet sheet;

	/**
	 * 생성자.
	 *
	 * @param workbook
	 *            workbook
	 * @param sheet
	 *            시트
	 */
	protected AbstractHtmlFilter(Workbook workbook, Sheet sheet) {
		this.workbook = workbook;
		this.sheet = sheet;

	}

	/**
	 * String을 따옴표로 감싸고, 영문자와 숫자가 아닌 ASCII 문자는 escape한다.
	 *
	 * @param value 문자열
	 */
	protected String quote(final String value) {
		// Letters, digits, '-' and characters at or above 128 are kept. A quote becomes \0022, a
		// backslash is doubled, and any other ASCII character gets a backslash prefix. Example: a
		// b"- gives "a\ b\0022-".
		StringBuffer buff = new StringBuffer("\"");
		for (int i = 0; i < value.length(); i++) {
			char curr = value.charAt(i);
			if (curr < 128 && !isDigit(curr) && !isLetter(curr)) {
				if (curr == '\"') {
					buff.append("\\0022");
				} else if (curr == '-') {
					buff.append(curr);
				} else if (curr == '\\') {
					buff.append("\\\\");
				} else {
					buff.append('\\');
					buff.append(curr);
				}
			} else {
				buff.append(curr);
			}
		}
		buff.append("\"");
		return buff.toString();
	}

	protected boolean isDigit(char c) {
		if (c >= '0' && c <= '9') {
			return true;
		} else {
			return false;
		}
	}

	protected boolean isLetter(char c) {
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 밑줄 양식에 따른 스타일을 얻는다.
	 *
	 * @param lineStyle 밑줄 양식
	 * @return	밑줄 양식에 대한 CSS 밑줄 스타일 이름
	 */
	protected String getLineStyle(byte lineStyle) {
		String styleName = null;
		switch (lineStyle) {
		case 1: styleName = "single"; break;
		case 2: styleName = "double"; break;
		case 33: styleName = "single-accounting"; break;
		// Any value other than 1 or 2, not only 33, maps to single-accounting.
		default: styleName = "single-accounting"; break;
		}
		return styleName;
	}

	/**
	 * 테두리 양식에 따른 스타일을 얻는다.
	 *
	 * @param lineStyle 테두리 양식
	 * @param color 색상
	 * @return 테두리 양식에 대한 CSS 테두리 속성값
	 */
	public String getBorderStyle(byte lineStyle, byte color) {
		String styleName = null;
		switch (lineStyle) {
		case 0: styleName = "none"; break;
		case 1: styleName = ".5pt solid"; break;
		case 2: styleName = "1.0pt solid"; break;
		case 3: styleName = "1.5pt solid"; break;
		case 10: styleName = "2.0pt double"; break;
		case 17: styleName = ".5pt dotted"; break;
		case 25: styleName = ".5pt hairline"; break;
		case 33: styleName = ".5pt dashed"; break;
		case 42: styleName = "1.0pt dashed"; break;
		case 49: styleName = ".5pt dot-dash"; break;
		case 50: styleName = "1.0pt dot-dash"; break;
		case 57: styleName = ".5pt dot-dot-dash"; break;
		case 58: styleName = "1.0pt dot-dot-dash"; break;
		case 66: styleName = "1.0pt dot-dash-slanted"; break;
		default: break;
		}
		// A color is always appended, falling back to windowtext.
		styleName += " "
				+ HtmlColorUtil.toCssColor(workbook, color, "windowtext");
		return styleName;
	}

	/**
	 * 세로 정렬양식에 따른 스타일을 얻는다.
	 *
	 * @param verticalAlign 세로 정렬양식.
	 * @return 세로 정렬양식에 대한 CSS vertical-align 속성값.
	 */
	public String getVerticalAlign(int verticalAlign) {
		String styleName = null;
		switch (verticalAlign) {
		case 0: styleName = "top"; break;
		case 524288: styleName = "middle"; break;
		case 1048576: styleName = "bottom"; break;
		case 2097152: styleName = "justify"; break;
		case 4194304: styleName = "121"; break;
		// Unknown values fall back to middle.
		default: styleName = "middle";
		}
		return styleName;
	}

	/**
	 * 가로 정렬양식에 따른 스타일을 얻는다.
	 *
	 * @param alignment 정렬양식.
	 * @return 정렬양식에 대한 CSS 텍스트정렬 속성값.
	 */
	public String getHorizontalAlign(int alignment) {
		String styleName = null;
		switch (alignment) {
		// 0x00800000
		case 8388608: styleName="left"; break; 
		// 0x01000000
		case 16777216: styleName="center"; break; 
		// 0x02000000
		case 33554432: styleName="right"; break; 
		// 0x04000000
		case 67108864: styleName="fill"; break; 
		case 134217728: styleName="justify"; break; 
		// 0x10000000
		case 268435456: styleName="center-across"; break; 
		case 536870912: styleName="121"; break;
		// Unknown values fall back to general.
		default: styleName = "general"; break;
		}
		return styleName;
	}

	/**
	 * 인덱스에 해당하는 CSS 스타일 규칙을 생성한다.
	 *
	 * @param index 인덱스값.
	 */
	public abstract CssStyleRule createStyle(short index);

	/**
	 * 패턴에 따른 CSS 무늬 이름을 얻는다.
	 *
	 * @param pattern 패턴.
	 */
	public String getPatternName(byte pattern) {
		String name = null;
		switch (pattern) {
		case 1: name = "none"; break;
		case 3: name = "gray-50"; break;
		case 4: name = "thin-reverse-diag-stripe"; break;
		case 5: name = "thin-vert-stripe"; break;
		case 9: name = "thin-horz-cross"; break;
		case 10: name = "gray-0625"; break;
		case 12: name = "thin-diag-stripe"; break;
		case 13: name = "thin-horz-stripe"; break;
		case 18: name = "gray-125"; break;
		case 19: name = "gray-75"; break;
		case 20: name = "reverse-diag-stripe"; break;
		case 25: name = "diag-cross"; break;
		case 26: name = "gray-25"; break;
		case 28: name = "diag-stripe"; break;
		case 34: name = "thin-diag-cross"; break;
		case 37: name = "vert-stripe"; break;
		case 40: name = "thick-diag-cross"; break;
		case 45: name = "horz-stripe"; break;
		// Unknown patterns map to none, the same as pattern 1.
		default: name = "none"; break;
		}
		return name;
	}

	/**
	 * 폰트에 대한 font-family 값을 얻는다.
	 * 폰트 이름 뒤에 대체 폰트 이름들을 덧붙이며, 공백이 있는 이름은 따옴표로 감싼다.
	 * @param font 폰트 서식
	 *
	 * @return font-family 속성값
	 */
	protected String getFontFamily(FontFormat font) {
		StringBuffer buff = new StringBuffer();
		String logicalName = font.getName();
		// Names containing a space are quoted, e.g. Times New Roman gives "Times New Roman".
		if (logicalName.indexOf(" ") > -1) {
			buff.append('\"');
			buff.append(logicalName);
			buff.append('\"');
		} else {
			buff.append(logicalName);
		}

		// Only a composite physical font adds fallback names, each one after ", " and quoted by
		// the same rule.
		if (font.getPhysicalFont() instanceof CompositeFont) {
			Font[] fontFamily = ((CompositeFont) font.getPhysicalFont()).getFonts();
			for (int i = 0; fontFamily != null && i < fontFamily.length; i++) {
				buff.append(", ");
				String fontName = fontFamily[i].getName();
				if (fontName.indexOf(" ") > -1) {
					buff.append('\"');
					buff.append(fontName);
					buff.append('\"');
				} else {
					buff.append(fontName);
				}
			}
		}
		return buff.toString();
	}
}
