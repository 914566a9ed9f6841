/*
 * Maps workbook palette indexes to CSS color strings for the HTML export. A palette color equal to
 * one of the FilterConstants colors is written by name; otherwise it becomes a #rrggbb hex string.
 * A separate helper tells whether a sheet cell has content or a style worth showing.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.common.filter.FilterConstants;
import com.tf.cvcalc.base.format.ColorPalette;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;

import java.awt.Color;

/**
 * Utility class for color.
 */
public class HtmlColorUtil implements FilterConstants {

    /**
     * Convert a palette color to HTML-format color.
     * Index 56 returns the given default color.
     */
    public static String toCssColor(Workbook book, byte index, String defaultColor) {
        
        ColorPalette cm = book.getColorPalette();
        // Index 56 never reaches the palette lookup; the caller's defaultColor is returned as
        // given.
        if (index == 56) {
            return defaultColor;
        }
        
        Color color = cm.getColor(index);
        // A name match takes precedence over the hex form.
        String namedColor = namedColorName(color);
        if (namedColor != null) {
            return namedColor;
        }
        // toHexString gives one or two lowercase digits for 0 to 255, and one-digit results get a
        // leading zero: red 255, green 8, blue 0 gives "ff", "08", "00" and so "#ff0800".
        String r = Integer.toHexString(color.getRed()); 
        String g = Integer.toHexString(color.getGreen());
        String b = Integer.toHexString(color.getBlue());
        
        if (r.length() == 0) {
            r = "00";
        } else if(r.length() == 1) {
            r = "0" + r;
        }
        
        if (g.length() == 0) {
            g = "00";
        } else if(g.length() == 1) {
            g = "0" + g;
        }
        
        if (b.length() == 0) {
            b = "00";
        } else if(b.length() == 1) {
            b = "0" + b;
        }   
        return  "#" + r.substring(r.length() - 2, r.length())
                + g.substring(r.length() - 2, r.length())
                + b.substring(r.length() - 2, r.length());
    }
  
    /**
     * Returns the color name of a named color.
     * @param color a Color
     * @return the color name, or null if the color has no name here.
     */
    public static String namedColorName(Color color) {
        // Colors are compared with Color.equals, which includes alpha, in the order below; the
        // first equal constant decides the name, and no match gives null.
        if (color.equals(BLACK)) {
            return "black";
        } else if (color.equals(NAVY)) {
            return "navy";
        } else if (color.equals(MAROON)) {
            return "maroon";
        } else if (color.equals(OLIVE)) {
            return "olive";
        } else if (color.equals(GREEN)) {
            return "green";
        } else if (color.equals(BLUE)) {
            return "blue";
        } else if (color.equals(RED)) {
            return "red";
        } else if (color.equals(PURPLE)) {
            return "purple";
        } else if (color.equals(FUCHSIA)) {
            return "fuchsia";
        } else if (color.equals(YELLOW)) {
            return "yellow";
        } else if (color.equals(LIME)) {
            return "lime";
        } else if (color.equals(AQUA)) {
            return "aqua";
        } else if (color.equals(SILVER)) {
            return "silver";
        } else if (color.equals(MAGENTA)) {
            return "magenta";
        } else if (color.equals(CYAN)) {
            return "cyan";
        } else if (color.equals(PINK)) {
            return "pink";
        } else if (color.equals(ORANGE)) {
            return "orange";
        }
            
        return null;
    }
    
    /**
     * Determines whether a cell has visible content.
     */
    public static boolean hasVisibleContent(Sheet sheet, int row, int col) {
        // A cell counts as visible when it holds content or carries a nonzero style index, so an
        // empty but styled cell still returns true.
        if (sheet.getCell(row, col).isEmpty() == false || sheet.getStyleIndex(row, col) != 0) {
            return true;
        }
        
        return false;
	}
    
}
