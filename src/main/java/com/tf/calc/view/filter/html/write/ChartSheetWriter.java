/*
 * Writes a chart sheet as an HTML page whose body is one image of the sheet's shapes. Construction
 * anchors the sheet's shape list over the whole sheet size and registers it with the
 * PageBreakCollector. By the time writeBody runs, the collector must hold exactly one block for
 * this sheet, or an IOException is thrown. writeWith stores the ExportContext only for the length
 * of its export call, and the links, script and body all read it from there. phase is 1 before the
 * body, 2 while the body is written and 3 after it, and getWriteState reports it.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.doc.AnchorBounds;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetAnchor;
import com.tf.cvcalc.doc.Workbook;
import com.tf.drawing.Anchor;
import com.tf.drawing.ShapeList;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * 시트를 html로 쓰기 위한 구현 클래스.
 * 시트 전체를 하나의 차트 이미지로 변환하여 body에 쓴다.
 */
public class ChartSheetWriter
        implements HtmlWriter {

    /** 계산용 카드객체 */
    private Workbook workbook;

    /** 시트 객체 */
    private Sheet sheet;

    /** 스타일을 쓰기 위한 객체 */
    private HtmlStyleSheetWriter styleWriter;

    /** 차트를 Render하는 객체(이미지로 변환) */
    private PageBreakCollector chartRenderer;

    /** 요소들의 쓰기를 위한 Context */
    private ExportContext exportContext;

    /** 이름 */
    private String name;

    /** 
     * Office 전용 XML 요소를 쓰기 위한 객체.
     */
    private OfficeXmlWriter xmlWriter;

    /** 이 객체가 쓰기함에 있어서의 진행과정 */
    private int phase = 1;

    /**
     * 생성자.
     * 
     * @param workBook	계산용 카드객체.
     * @param sheet		시트객체.
     * @param xmlWriter	XML을 쓰기 위한 객체.
     * @param styleWriter 스타일을 쓰기 위한 객체.
     * @param chartRenderer 차트를 Render하는 객체.
     * @param option 옵션값(사용하지 않음).
     */
    protected ChartSheetWriter(Workbook workBook, Sheet sheet, OfficeXmlWriter xmlWriter, HtmlStyleSheetWriter styleWriter,
            PageBreakCollector chartRenderer, int option) {

        this.workbook = workBook;
        this.sheet = sheet;
        this.xmlWriter = xmlWriter;
        this.styleWriter = styleWriter;
        this.chartRenderer = chartRenderer;

        // render runs last, after the fields it reads (sheet and chartRenderer) are set, so the
        // shapes are registered with the collector before any writing.
        render();
    }

    /**
     * 시트 전체 영역을 도형 목록의 앵커로 설정하고 차트 렌더러에 등록한다.
     */
    private void render() {
        // The anchor spans from (0, 0) to the full sheet size, so the whole shape list renders as
        // one chart.
        ShapeList shapes = sheet.getShapeList();
        shapes.setAnchor(createAnchor(new Rectangle(0, 0, sheet.getSize().width,
                sheet.getSize().height)));
        chartRenderer.addShape(sheet, shapes);
    }

    /**
     * 좌표사각형에 해당하는 앵커 객체를 생성한다.
     * @param rect	앵커를 구성하는 좌표사각형.
     */
    private Anchor createAnchor(Rectangle rect) {
        // Turns a pixel rectangle into a cell-relative anchor: each edge becomes a row or column
        // index plus an offset, counted from row 0 and column 0 at scale 1.
        int left = rect.x;
        int top = rect.y;
        int width = rect.width;
        int height = rect.height;

        int startRow = 0;
        int startCol = 0;
        float scale = 1.0f;

        // pos is reused as an out-parameter, with [0] holding the index and [1] the offset; each
        // pair is read out before the next call overwrites it.
        int[] pos = new int[2];
        SheetAnchor.getRowAndOffset(sheet, scale, startRow,
                top, pos);
        int topRow = pos[0];
        int topPos = pos[1];

        SheetAnchor.getColumnAndOffset(sheet, scale, startCol,
                left, pos);
        int leftCol = pos[0];
        int leftPos = pos[1];

        SheetAnchor.getRowAndOffset(sheet, scale,
                startRow, top + height, pos);
        int bottomRow = pos[0];
        int bottomPos = pos[1];

        SheetAnchor.getColumnAndOffset(sheet, scale, startCol,
                left + width, pos);
        int rightCol = pos[0];
        int rightPos = pos[1];

        // The arguments run in this order: top row and offset, left column and offset, bottom row
        // and offset, right column and offset.
        AnchorBounds range = new AnchorBounds(topRow,
                topPos, leftCol, leftPos, bottomRow, bottomPos, rightCol,
                rightPos);
        return new SheetAnchor(sheet, range);
    }

    protected void writeDocument(Writer writer, int depth)
            throws IOException {
        // 1. html part
        writer.write("<html " + " xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n\t");
        writer.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n\t");
        writer.write(" xmlns=\"http://www.w3.org/TR/REC-html40\">\n");

        // 2. write header
        writeHead(writer, depth + 1);

        // 3. write body
        phase = 2;
        // If writeBody throws, phase stays at 2.
        writeBody(writer, depth + 1);
        phase = 3;

        // 4. end html part
        writer.write("</html>");
    }

    protected void writeHead(Writer writer, int depth)
            throws IOException {
        writer.write("<head>\n");
        writer.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
        writer.write("<meta name=ProgId content=Excel.Sheet>\n");

        writeHeadContent(writer, depth);

        writer.write("</head>\n");
    }

    /**
     * 문서의 Head부분을 쓴다.
     */
    protected void writeHeadContent(Writer writer, int depth)
            throws IOException {
        // An IOException raised inside this block is printed and not rethrown, and writeHead then
        // still writes the closing head tag.
        try {
            // 1. 링크들
            writeLinks(writer);

            writer.write("\n");

            // 2. 스타일
            writer.write("<style>\n");
            writer.write("<!--\n");
            // The page setup rules are wrapped in an HTML comment inside the style element.
            styleWriter.writePageSetup(writer, sheet);
            writer.write("-->\n");
            writer.write("</style>\n");

            // 3. Javascript
            writer.write("<![if !supportTabStrip]>\n");
            writeScript(writer);
            writer.write("<![endif]>");

            // 4. OfficeSpecific Xml
            writer.write("<!--[if gte mso 9]><xml>\n");
            writer.write(xmlWriter.buildOptions());
            writer.write("</xml><![endif]-->\n");

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    private void writeLinks(Writer writer)
            throws IOException {
        // absPath is true only when the context has a prefix; it is passed to getHref for both
        // links below.
        boolean absPath = false;
        String mainFileHref;
        
        // Needs exportContext, which writeWith sets only for the length of the export call.
        // Without a file, the main file is addressed one directory up.
        if(exportContext.getPrefix() != null){
        	absPath = true;
        	mainFileHref = exportContext.getMainFileHref();
        }else{
        	absPath = false;
        	mainFileHref = "../" + exportContext.getHtmlFileName();
        }
        writer.write("<link id=Main-File rel=Main-File href=\"" + mainFileHref
	             + "\">\n");

        // The File-List href is resolved from the context itself, and the Stylesheet href from the
        // style writer.
        writer.write("<link rel=File-List href=\""
                + exportContext.getHref(exportContext, absPath) + "\">\n");
        writer.write("<link rel=Stylesheet href=\""
                + exportContext.getHref(styleWriter, absPath) + "\">\n");
    }

    private void writeScript(Writer writer)
            throws IOException {
        writer.write("<script language=\"JavaScript\">\n");
        writer.write("<!--\n");
        writer.write("function fnUpdateTabs() {\n");
        writer.write("  if (parent.window.g_iIEVer>=4) {\n");
        writer.write("   if (parent.document.readyState==\"complete\"\n");
        writer.write("    && parent.frames['frTabs'].document.readyState==\"complete\")\n");
        // The sheet's position among the visible sheets is embedded so the parent frame activates
        // this sheet's tab. Until both frames are complete, it retries every 150 ms.
        int position = 0;
        // For example, if this sheet is at index 3, sheet 1 is hidden and sheets 0 and 2 are
        // visible, position is 2.
        for (int i = 0; i < workbook.getSheetIndex(sheet.getName()); i++) {
            if (!workbook.getSheet(i).isHidden()) {
                position++;
            }
        }
        writer.write("   parent.fnSetActiveSheet(" + position
                + ");\n");
        writer.write("  else\n");
        writer.write("   window.setTimeout(\"fnUpdateTabs();\",150);\n");
        writer.write(" }\n");
        writer.write("}\n");
        writer.write("\n");
        // A page not loaded into the frame named frSheet redirects to the main file; otherwise it
        // updates the tabs.
        writer.write("if (window.name!=\"frSheet\")\n");
        // The href is chosen the same way as in writeLinks.
        String mainFileHref;
        if(exportContext.getPrefix() != null){
        	mainFileHref = exportContext.getMainFileHref();
        }else{
        	mainFileHref = "../" + exportContext.getHtmlFileName();
        }	
        writer.write(" window.location.replace(\"" + mainFileHref + "\");\n");    //$NON-NLS-1$
        writer.write("else\n");
        writer.write(" fnUpdateTabs();\n");
        writer.write("//-->\n");
        writer.write("</script>\n");
    }

    /**
     * BODY부분을 쓴다.
     * @param depth 깊이
     */
    protected void writeBody(Writer writer, int depth)
            throws IOException {
        List blocks = chartRenderer.getBlocks(sheet.getId());
        // Only the first segment of the single block is used, and it is cast to ChartImage.
        if (blocks != null && blocks.size() == 1) {
            writer.write("<body>\n");

            PageBlock block = (PageBlock) blocks.get(0);
            ChartImage image = (ChartImage) block.segments.get(0);
            // The image href is absolute when the context has a prefix, and the sheet name,
            // escaped, becomes the alt text.
            writer.write("<![if !supportChartImage]><img src=\""
                    + exportContext.getHref(image, exportContext.getPrefix() != null) + "\" alt=\""
                    + escapeAttribute(sheet.getName()) + "\"><![endif]>");

            writer.write("</body>\n");
        } else {
            throw new IOException("Chart not exist !");
        }
    }

    /**
     * 속성값으로 쓰기 위해 HTML 특수문자를 엔티티로 바꾼다.
     */
    static String escapeAttribute(String value) {
        // Null becomes an empty string. Five characters are replaced; for example A&B"1 becomes
        // A&amp;B&quot;1.
        if (value == null) {
            return "";
        }
        StringBuffer buff = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': buff.append("&amp;"); break;
            case '<': buff.append("&lt;"); break;
            case '>': buff.append("&gt;"); break;
            case '"': buff.append("&quot;"); break;
            case '\'': buff.append("&#39;"); break;
            default: buff.append(c); break;
            }
        }
        return buff.toString();
    }

    public void writeWith(ExportContext exportContext)
            throws IOException {
        try {
            // The finally block clears the context even when export throws, so any write made
            // afterwards without writeWith sees null.
            this.exportContext = exportContext;
            exportContext.export(this);
        } finally {
            this.exportContext = null;
        }
    }

    public int getKind() {
        return MODE_CHART;
    }

    public String getFileName() {
        return this.name;
    }

    public void setMode(int option) {
        // Changing the mode always throws IllegalStateException.
        throw new IllegalStateException("Not support !");
    }

    public void setTitle(String name) {
        this.name = name;
    }

    /** 문서 전체를 쓴다. */
    public void writeDocument(Writer writer)
            throws IOException {
        writeDocument(writer, 0);
    }

    /** HtmlWriter interface method */
    public void writeStream(OutputStream out)
            throws IOException {
        // Only Writer output is supported; stream output always throws.
        throw new IOException("Not support !");
    }

    /** HtmlWriter interface method */
    public int getFileType() {
        return 3;
    }
    
    /** HtmlWriter interface method */
    public int getDepth() {
        return 0;
    }
    
    /** 진행상태값을 얻는다. */
    public int getWriteState() {
        return phase;
    }

    public Sheet getSheet() {
        return this.sheet;
    }
}
