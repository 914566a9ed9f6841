// Example of the host's part: reads an HTML file through the import filter (type 3) into a
// workbook, then exports that workbook through the export filter (type 4).
// Arguments: input.html output-path sink-type [sheet-index] [range, e.g. A1:C4, or -] [row limit]
package com.tf.example;

import com.tf.calc.view.filter.SecondaryViewFilterProvider;
import com.tf.calc.view.filter.ViewFilterProvider;
import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.RangeReference;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.filter.FilterSink;
import com.tf.cvcalc.view.filter.html.HtmlFilter;

import java.io.File;

public class HostExample {

    public static void main(String[] args) throws Exception {
        Workbook book = ((HtmlFilter) new SecondaryViewFilterProvider().createFilter(3)).read(new File(args[0]));

        new File(args[1]).getAbsoluteFile().getParentFile().mkdirs();
        FilterSink sink = new FilterSink(book, Integer.parseInt(args[2]), args[1]);
        if (args.length > 3) {
            sink.setSheetIndex(Integer.parseInt(args[3]));
        }
        if (args.length > 4 && !args[4].equals("-")) {
            RangeList ranges = new RangeList();
            ranges.add(RangeReference.parse(args[4]));
            sink.setRanges(ranges);
        }
        if (args.length > 5) {
            sink.setProperty("limit", Integer.valueOf(args[5]));
        }
        ExportFilter filter = (ExportFilter) new ViewFilterProvider().createFilter(4);
        filter.setSink(sink);
        filter.export();
        System.out.println(sink.hasResult() ? sink.getResult() : args[1]);
    }
}
