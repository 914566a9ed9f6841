// Stand-in for the host spreadsheet program's file helper, over java.io.
package com.tf.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XFUtil {

    public static OutputStream getOutputStream(XFile file) throws IOException {
        return new FileOutputStream(file);
    }
}
