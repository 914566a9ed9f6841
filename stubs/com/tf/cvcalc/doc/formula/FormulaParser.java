// Stand-in for the host spreadsheet program's formula parser. Not a formula engine: the tokens
// carry the entry's text. An entry that starts with '=' must be a well-formed expression
// (balanced brackets and quotes, no dangling operator); a malformed one throws.
package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.doc.Book;

import java.nio.charset.StandardCharsets;

public class FormulaParser {

    public byte[] parse(String text, boolean cellEntry) {
        if (text.startsWith("=")) {
            String expr = text.substring(1).trim();
            int depth = 0;
            boolean quoted = false;
            for (char c : expr.toCharArray()) {
                if (c == '"') {
                    quoted = !quoted;
                } else if (!quoted && (c == '(' || c == '{')) {
                    depth++;
                } else if (!quoted && (c == ')' || c == '}') && --depth < 0) {
                    break;
                }
            }
            if (expr.isEmpty() || depth != 0 || quoted || "+-*/^&=<>,(".indexOf(expr.charAt(expr.length() - 1)) >= 0) {
                throw new IllegalArgumentException("malformed formula: " + text);
            }
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Tokens of a cell that shows its part of the array formula anchored at (col, row). */
    public byte[] createArrayTokens(Book book, int col, int row) {
        return ("{" + col + "," + row + "}").getBytes(StandardCharsets.UTF_8);
    }
}
