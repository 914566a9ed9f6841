// Stand-in for the host spreadsheet program's page setup: margins in twips, orientation,
// centring, header and footer.
package com.tf.cvcalc.doc;

public class PageSetup {
    public double top = 1080, right = 1008, bottom = 1080, left = 1008, header = 432, footer = 432;
    public boolean landscape, centerHorizontally, centerVertically;
    public String headerText, footerText;

    public double getTopMargin() { return top; }
    public double getRightMargin() { return right; }
    public double getBottomMargin() { return bottom; }
    public double getLeftMargin() { return left; }
    public double getHeaderMargin() { return header; }
    public double getFooterMargin() { return footer; }
    public boolean isLandscape() { return landscape; }
    public boolean isCenterHorizontally() { return centerHorizontally; }
    public boolean isCenterVertically() { return centerVertically; }
}
