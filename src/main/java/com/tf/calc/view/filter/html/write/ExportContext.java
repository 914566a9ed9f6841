/*
 * Works out where an HTML export goes. From the target path it derives a folder, a main .htm file
 * name and a companion "<name>.files/" folder, and deletes any existing main file and files folder
 * under those names. export writes image items into the files folder and records each written
 * item. Subclasses extend export for the other kinds and implement writeDocument. getOutputPath
 * and getHref give each item's disk path and link text, with the optional prefix in front of
 * links. The context is also an item itself, of kind MODE_FILELIST named filelist.xml, so it can
 * be passed to export.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * ExportContext handles HtmlOutputConstants object export. It fetches data and
 * creates out-stream and other tasks.
 */
public abstract class ExportContext implements HtmlOutputConstants {

    /**
     * Ends with '/', or is empty when the path contains no slash.
     */
    protected String dirPath;
    protected String fileName;

    protected String filesDirName;
    /**
     * Items written into the files folder, in write order; subclasses read it to build
     * filelist.xml.
     */
    protected List writtenItems;

    /**
     * Put before links by getHref and getMainFileHref; null is treated as "".
     */
    private String prefix;

    ExportContext(String fp, String prefix) {
        if (fp == null) {
            throw new IllegalArgumentException("filePath must be initalized !");
        }
        this.prefix = prefix;

        // Backslashes become '/' so that lastIndexOf('/') finds the folder whichever separator was
        // used.
        fp = fp.replace('\\', '/');
        int slash = fp.lastIndexOf('/');
        int dot = fp.lastIndexOf(".");

        // Example: "C:\out\report.xls" becomes "C:/out/report.htm", giving dirPath "C:/out/",
        // fileName "report.htm" and filesDirName "report.files/".
        if (dot > slash) {
            if (!fp.endsWith(".htm") && !fp.endsWith(".html")) {
                fp = fp.substring(0, dot) + ".htm";
            }
            dirPath = fp.substring(0, slash + 1);
            fileName = fp.substring(slash + 1);

            // Cuts at the first dot, so "my.report.htm" gives "my.files/".
            int firstDot = fileName.indexOf(".");
            filesDirName = fileName.substring(0, firstDot) + ".files/";
        }
        else {
            // A path ending in '/' sets only dirPath; fileName and filesDirName stay null.
            if (fp.endsWith("/")) {
                dirPath = fp;
            }
            else {
                // Example: "out/report" gives dirPath "out/", fileName "report.htm" and
                // filesDirName "report.files/".
                dirPath = fp.substring(0, slash + 1);
                fileName = fp.substring(slash + 1) + ".htm";
                filesDirName = fp.substring(slash + 1) + ".files/";
            }
        }
        // Runs before anything is written, so no file from an existing export of the same name
        // stays in the folder.
        deleteExisting();

        writtenItems = new ArrayList();
    }


    /**
     * Deletes the main file first, then each entry listed directly in the files folder, then the
     * folder itself.
     */
    private void deleteExisting() {
        XFile html = new XFile(dirPath + fileName);
        if (html.exists()) {
            html.delete();
        }

        XFile filesDir = new XFile(dirPath + filesDirName);
        if (filesDir.exists()) {
            XFile[] files = filesDir.listXFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            filesDir.delete();
        }
    }


    /**
     * Keeps dirPath and takes only the last path segment. Here the folder name cuts at the last
     * dot, so "my.report.html" keeps that file name and gets "my.report.files/", while "data.xls"
     * gives "data.htm" and "data.files/". Output under the new names is deleted afterwards.
     */
    public void setFilePath(String fp) {
        fp = fp.replace('\\', '/');

        int slash = fp.lastIndexOf('/');
        if (slash > -1) {
            fp = fp.substring(slash + 1);
        }

        // set fileName, filesDirName
        if (fp != null) {
            int dot = fp.lastIndexOf('.');
            if (dot > -1) {
                boolean isHtmOrHtml = fp.endsWith(".htm") || fp.endsWith(".html");
                if (!isHtmOrHtml) {
                    fileName = fp.substring(0, dot) + ".htm";
                }
                else {
                    fileName = fp;
                }
                filesDirName = fp.substring(0, dot) + ".files/";
            }
            else {
                fileName = fp + ".htm";
                filesDirName = fp + ".files/";
            }
            deleteExisting();
        }
    }


    public String getHtmlFileName() {
        return fileName;
    }


    public String getHtmlFilePath() {
        return dirPath + fileName;
    }


    /**
     * A workbook item maps to the folder alone; every other item maps to a file inside the files
     * folder.
     */
    public String getOutputPath(HtmlOutputConstants html) {
        if (html.getKind() == MODE_WORKBOOK) {
            return dirPath;
        }
        return dirPath + filesDirName + html.getFileName();
    }


    public String getFilesDirName() {
        return filesDirName;
    }


    /**
     * With prefix "x/", absPath gives "x/report.files/image001.gif", and without it gives
     * "x/image001.gif"; a null item drops the file name.
     */
    public String getHref(HtmlOutputConstants html, boolean absPath) {
        String result;

        String prefix = this.prefix;
        if (prefix == null) {
            prefix = "";
        }

        if (absPath) {
            if (html != null) {
                result = prefix + getFilesDirName() + html.getFileName();
            }
            else {
                result = prefix + getFilesDirName();
            }
        }
        else {
            if (html != null) {
                result = prefix + html.getFileName();
            }
            else {
                result = prefix;
            }
        }
        return result;
    }


    public String getMainFileHref() {
        String prefix = this.prefix;
        if (prefix == null) {
            prefix = "";
        }
        return prefix + fileName;
    }


    /**
     * Uses the text before the first dot; it deletes nothing and leaves fileName unchanged.
     */
    public void setFilesDirName(String title) {
        // set filesDirName
        if (title.indexOf('.') > -1) {
            filesDirName = title.substring(0, title.indexOf('.')) + ".files/";
        }
        else {
            filesDirName = title + ".files/";
        }
    }


    public int getKind() {
        return MODE_FILELIST;
    }


    public String getFileName() {
        return "filelist.xml";
    }


    public void setMode(int ext) {
        throw new IllegalStateException("Not support !");
    }


    public void setTitle(String title) {
        throw new IllegalStateException("Not support !");
    }


    /**
     * Only kind 0 items, the binary images, are written here through writeStream. The folder is
     * created on demand and the item is recorded for filelist.xml. The stream is closed even if
     * writeStream throws.
     */
    boolean export(HtmlOutputConstants html) throws IOException {
        if (html.getKind() == MODE_IMAGE) {
            XFile filesDir = new XFile(dirPath + getFilesDirName());
            if (!filesDir.exists()) {
                filesDir.mkdir();
            }
            try (OutputStream out = XFUtil.getOutputStream(new XFile(dirPath + getFilesDirName() + html.getFileName()))) {
                html.writeStream(out);
            }
            // Recorded only after the stream is written and closed; an IOException from opening,
            // writing or closing skips this and propagates.
            writtenItems.add(html);
            return true;
        }
        return false;
    }


    public List getWrittenItems() {
        return writtenItems;
    }


    public void writeStream(OutputStream out) throws IOException {
        throw new IOException("not support !");
    }


    public abstract void writeDocument(Writer out) throws IOException;


    public String getPrefix() {
        return prefix;
    }
}
