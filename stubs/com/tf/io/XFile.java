// Stand-in for the host spreadsheet program's file type, over java.io.
package com.tf.io;

import java.io.File;

public class XFile extends File {

    public XFile(String path) {
        super(path);
    }

    public XFile[] listXFiles() {
        String[] names = list();
        XFile[] files = new XFile[names == null ? 0 : names.length];
        for (int i = 0; i < files.length; i++) {
            files[i] = new XFile(getPath() + File.separator + names[i]);
        }
        return files;
    }
}
