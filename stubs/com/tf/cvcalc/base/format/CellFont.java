// Stand-in for the host spreadsheet program's cell font: a font format that can be measured.
package com.tf.cvcalc.base.format;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class CellFont extends FontFormat {

    public CellFont(String name, int size) {
        super(name, size);
    }

    public FontMetrics getFontMetrics() {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(getPhysicalFont());
    }
}
