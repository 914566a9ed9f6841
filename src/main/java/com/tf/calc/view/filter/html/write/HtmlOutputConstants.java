package com.tf.calc.view.filter.html.write;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Contains HTML output mode constants and the common methods of HTML writers.
 */
public interface HtmlOutputConstants {
    /*
     * HTML output modes.
     */
    public static final int MODE_IMAGE = 0;
    public static final int MODE_STYLESHEET = 1;
    public static final int MODE_FILELIST = 2;
    public static final int MODE_SHEET = 3;
    public static final int MODE_CHART = 4;
    /** html is exported in the form of an html workbook. */
    public static final int MODE_WORKBOOK = 5;
    public static final int MODE_TABSTRIP = 6;

    
    /**
     * HTML output option kind. 
     */
    int getKind();
    /**
     * HtmlSheetWriter throws on this call and on setTitle; only HtmlBookWriter supports them.
     */
    void setMode(int type);
    
    /**
     * @return The title of the written document
     */    
    String getFileName();
    void setTitle(String fileName);
    
    public void writeDocument(Writer writer) throws IOException;
    
    public void writeStream(OutputStream stream) throws IOException;
    
}
