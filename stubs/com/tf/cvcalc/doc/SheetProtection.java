// Stand-in for the host spreadsheet program's sheet protection: contents flag and option bits.
package com.tf.cvcalc.doc;

public class SheetProtection {
    public boolean contents;
    public int options;

    public boolean isContentsProtected() { return contents; }
    public boolean hasOption(int bit) { return (options & bit) != 0; }
}
