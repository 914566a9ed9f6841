/*
 * Keeps the workbook page in memory instead of a file, while images still go to the files folder
 * on disk through the base export.
 */
package com.tf.calc.view.filter.html.write;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class MemoryExportContext extends ExportContext {

    /**
     * Replaced by each workbook export and null before the first one, so getContent needs a
     * workbook item to have been exported first.
     */
    private StringWriter buffer;


    /**
     * No prefix, so links are bare names; the base constructor still deletes existing output at
     * the path.
     */
    public MemoryExportContext(String fp) {
        super(fp, null);
    }


    boolean export(HtmlOutputConstants html) throws IOException {
        if (super.export(html)) {
            return true;
        }

        if (html.getKind() == MODE_WORKBOOK) {
            buffer = new StringWriter();
            Writer writer = new BufferedWriter(buffer);
            html.writeDocument(writer);
            // Closing flushes the BufferedWriter into the StringWriter; without it, part of the
            // page could stay in the buffer.
            writer.close();
        }
        else {
            return false;
        }

        return true;
    }


    public String getContent() {
        return buffer.toString();
    }


    public void writeDocument(Writer out) throws IOException {
        throw new IOException("Not support !");
    }
}
