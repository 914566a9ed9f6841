// Stand-in for the host spreadsheet program's export request: what to write (book, sink type 0
// book, 1 sheet, 2 range; sheet index, ranges), where (target path), properties, and the result.
package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.doc.RangeList;
import com.tf.cvcalc.doc.Workbook;

import java.util.HashMap;
import java.util.Map;

public class FilterSink {
    private final Workbook book;
    private final int type;
    private final String target;
    private int sheetIndex = -1;
    private RangeList ranges;
    private final Map<String, Object> properties = new HashMap<>();
    private Object result;

    public FilterSink(Workbook book, int type, String target) {
        this.book = book;
        this.type = type;
        this.target = target;
    }

    public Workbook getBook() { return book; }
    public int getType() { return type; }
    public String getTarget() { return target; }
    public int getSheetIndex() { return sheetIndex; }
    public void setSheetIndex(int index) { sheetIndex = index; }
    public RangeList getRanges() { return ranges; }
    public void setRanges(RangeList ranges) { this.ranges = ranges; }
    public Object getProperty(String name) { return properties.get(name); }
    public void setProperty(String name, Object value) { properties.put(name, value); }
    public boolean hasResult() { return result != null; }
    public Object getResult() { return result; }
    public void setResult(Object result) { this.result = result; }
}
