package com.tf.calc.view.filter.html.write;

import com.tf.common.filter.FilterConstants;
import com.tf.cvcalc.ctrl.filter.WriteStatus;

import java.io.IOException;

/**
 * A writer interface which exports contents of a specific target
 * and writes them as html formatted contents through an output context.
 */
public interface HtmlWriter extends HtmlOutputConstants, FilterConstants, WriteStatus {
    
    /**
     * Writes the contents through the given output context.
     */
    void writeWith(ExportContext out) throws IOException; 
   
}
