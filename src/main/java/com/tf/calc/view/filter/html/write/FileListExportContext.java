/*
 * Writes every exported part to disk. The workbook page becomes the main .htm file, other named
 * parts go into the files folder, and filelist.xml, exported as a part itself, lists what was
 * written. Images go through the base export. Other parts write through a UTF-8 writer, and a
 * failed write deletes the partial file and an emptied folder before the IOException is rethrown.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Export context that writes each part to a file and lists the parts in filelist.xml.
 */
public class FileListExportContext extends ExportContext {

    public FileListExportContext(int fileType, String fp, String prefix) {
        super(fp, prefix);
    }


    boolean export(HtmlOutputConstants html) throws IOException {
        // The file list is skipped, but reported as done, while nothing has been written, because
        // writeDocument would throw on an empty list.
        if (html.getKind() == MODE_FILELIST && (writtenItems == null || writtenItems.size() == 0)) {
            return true;
        }

        if (super.export(html)) {
            return true;
        }

        XFile filesDir = null;
        XFile out = null;

        // The workbook page goes to the main file and is not recorded, because filelist.xml names
        // it through its MainFile entry.
        if (html.getKind() == MODE_WORKBOOK) {
            out = new XFile(dirPath + fileName);
        }
        else if (html.getFileName() != null) {
            filesDir = new XFile(dirPath + filesDirName);
            if (!filesDir.exists()) {
                filesDir.mkdir();
            }
            out = new XFile(dirPath + filesDirName + html.getFileName());
        }
        else {
            // no file name and not the main HTML
            return false;
        }

        try {
            try (Writer writer = new BufferedWriter(
                    new OutputStreamWriter(XFUtil.getOutputStream(out), "utf-8"), 8192 /* buffer */
                    )) {
                html.writeDocument(writer);
            }

            // Recorded only after a successful write. The file list is added only after its own
            // writeDocument has run, so it appears once, through the entry written at the end.
            if (html.getKind() != MODE_WORKBOOK) {
                writtenItems.add(html);
            }
        }
        catch (IOException ex) {
            // Deletes the partial output and removes the files folder if this left it empty, then
            // rethrows.
            out.delete();
            if (filesDir != null && (filesDir.list() == null || filesDir.list().length == 0)) {
                filesDir.delete();
            }
            throw ex;
        }

        return true;
    }


    public void writeDocument(Writer out) throws IOException {
        if (writtenItems == null || writtenItems.size() == 0) {
            throw new IOException("filelist is empty !");
        }

        out.write("<xml xmlns:o=\"urn:schemas-microsoft-com:office:office\">\n");
        // "../" is needed because filelist.xml sits inside the files folder, one level below the
        // main file; the other entries are bare names in that same folder.
        out.write(" <o:MainFile HRef=\"../" + fileName + "\"/>\n");

        for (int i = 0; i < writtenItems.size(); i++) {
            HtmlOutputConstants html = (HtmlOutputConstants) writtenItems.get(i);
            out.write(" <o:File HRef=\"" + html.getFileName() + "\"/>\n");
        }
        out.write(" <o:File HRef=\"" + getFileName() + "\"/>\n");
        out.write("</xml>");
    }

}
