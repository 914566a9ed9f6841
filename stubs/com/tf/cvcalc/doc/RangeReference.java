// Stand-in for the host spreadsheet program's reference formatter: a range in A1 notation.
package com.tf.cvcalc.doc;

public class RangeReference {

    public static String format(Sheet sheet, CellRange range, boolean r1c1, int baseRow, int baseCol) {
        String first = column(range.getFirstColumn()) + (range.getFirstRow() + 1);
        if (range.isSingleCell()) {
            return first;
        }
        return first + ":" + column(range.getLastColumn()) + (range.getLastRow() + 1);
    }

    /** The column letters of a column index: 0 is A, 26 is AA. */
    public static String column(int col) {
        String s = "";
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            s = (char) ('A' + (c - 1) % 26) + s;
        }
        return s;
    }

    /** Parses "A1" or "A1:B2" into a range. */
    public static CellRange parse(String ref) {
        String[] parts = ref.replace("$", "").toUpperCase().split(":");
        int[] a = cell(parts[0]), b = cell(parts[parts.length - 1]);
        return new CellRange(a[0], a[1], b[0], b[1]);
    }

    private static int[] cell(String ref) {
        int i = 0, col = 0;
        while (i < ref.length() && Character.isLetter(ref.charAt(i))) {
            col = col * 26 + (ref.charAt(i++) - 'A' + 1);
        }
        return new int[] {Integer.parseInt(ref.substring(i)) - 1, col - 1};
    }
}
