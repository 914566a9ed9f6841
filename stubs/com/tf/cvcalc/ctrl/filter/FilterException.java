// Stand-in for the host spreadsheet program's filter failure, with its code.
package com.tf.cvcalc.ctrl.filter;

import java.io.IOException;

public class FilterException extends IOException {
    private final int code;

    public FilterException(int code) {
        super("filter failed: " + code);
        this.code = code;
    }

    public int getCode() { return code; }
}
