// Stand-in for the host spreadsheet program's composite font: a font with fallback fonts.
package com.tf.common.font;

import java.awt.Font;

public class CompositeFont extends Font {
    private final Font[] fonts;

    public CompositeFont(Font primary, Font... fallbacks) {
        super(primary.getName(), primary.getStyle(), primary.getSize());
        fonts = fallbacks;
    }

    public Font[] getFonts() { return fonts; }
}
