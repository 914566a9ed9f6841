/*
 * Exports a workbook as a set of linked HTML pages plus one frameset page that holds them
 * together. The constructor makes one page writer per visible sheet, choosing a chart writer or a
 * book writer by sheet type. writeWith then exports, in a fixed order, the stylesheet, the
 * page-break segments, each page, a tab strip, this frameset document and finally the context
 * itself. The shared field output holds the context only during writeWith, and every href written
 * here is resolved through it. The frameset page carries a script that rebuilds the frames and
 * draws a scrollable sheet-tab bar.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>HtmlWorkbookWriter</code>는 워크북에 있는 시트에 대한 HTML파일을 생성하고, 이 파일들을 포함하는 HTML 파일을 생성한다.
 */
public class HtmlWorkbookWriter implements HtmlWriter {


    /**
     * Read by the constructor, by lastVisibleIndex, by writeFrameset and when the script and head
     * properties are built.
     */
    private Workbook workbook;
    /**
     * Exported first in writeWith, and also handed to every page writer so they share one
     * stylesheet.
     */
    private HtmlStyleSheetWriter styleWriter;
    /**
     * Assigned only inside writeWith, before this writer is exported, so writeFrameset can link to
     * the tab strip page.
     */
    TabStripHtmlWriter tabStrip;
    /**
     * Writes the page-break segments before any sheet page, and is passed on to each page writer.
     */
    private PageBreakCollector collector;
    /**
     * Page writers in visible-sheet order; a page's position here is its tab index in c_rgszSh and
     * in collectPageNames.
     */
    private List pages;
    /**
     * Progress counter starting at 1; writeWith sets it to i + 1 while page i is written, then
     * adds one after this document is exported, so three pages end at 4.
     */
    private int pageIndex = 1;
    /**
     * Supplies per-worksheet data by visible position and the workbook XML written into the head.
     */
    private ExcelWorkbookWriter workbookInfo;

    /**
     * limit is not used here; it is passed unchanged to every page writer.
     */
    public HtmlWorkbookWriter(Workbook workbook, ExcelWorkbookWriter workbookInfo, HtmlStyleSheetWriter styleWriter, PageBreakCollector collector, int limit)
    {
    	this.workbook = workbook;
        this.styleWriter = styleWriter;
        this.collector = collector;
        this.workbookInfo = workbookInfo;

        pages = new ArrayList();
        int chartCount = 0;
        int sheetCount = 0;
        // Counts only visible sheets, so it is a position among visible sheets; for sheets A,
        // hidden B, C, sheet A gets 0 and C gets 1.
        int index = 0; 

        for(int i = 0; i < workbook.getSheetCount(); i++) {
        	
            Sheet sheet = workbook.getSheet(i);
            
            // Hidden sheets get no page and advance none of the counters.
            if (!sheet.isHidden()) {
                // sheet type 2 is a chart sheet
		        if(sheet.getSheetType() != 2){
		        	
		            HtmlBookWriter sheetPage = new HtmlBookWriter(workbook, sheet, workbookInfo.getWorksheet(index), index, styleWriter, collector, limit);
		            sheetPage.setMode(MODE_SHEET);
		            // Pre-increment makes the first name sheet001.htm; because the counter is
		            // written in octal, the eighth sheet becomes sheet010.htm.
		            sheetPage.setTitle("sheet" + toPaddedOctal(++sheetCount) + ".htm");
		            
		            pages.add(sheetPage);
		            
		        } else {
		            ChartSheetWriter chartPage = new ChartSheetWriter(workbook, sheet, workbookInfo.getWorksheet(index), styleWriter, collector, limit);
		            // Chart sheets keep their own counter, so the first chart is chart001.htm
		            // whatever the number of plain sheets.
		            chartPage.setTitle("chart" + toPaddedOctal(++chartCount) + ".htm");
		            pages.add(chartPage);            
		        }
		        // Advanced after either branch, so worksheet info and page index stay aligned with
		        // visible sheets.
		        index++;
            }
        }
    }

    /**
     * Formats i in octal and left-pads it with zeros to three digits; 8 gives "10", which becomes
     * "010", while 512 gives "1000", which is returned at four digits untruncated.
     */
    private String toPaddedOctal(int i){
        String temp = Integer.toOctalString(i);
        if(temp.length() < 3 ){
            StringBuffer sb = new StringBuffer();
            // The bound uses the length of temp, which does not change while sb grows, so exactly
            // 3 - length zeros are added.
            for(int ii = 0; ii < 3 - temp.length(); ii++){
                sb.append('0');
            }
            sb.append(temp);
            return sb.toString();
        } else {
            return temp;
        }
    }

    /**
     * Escapes a sheet name for use inside a double-quoted JavaScript string
     * whose value is later inserted as HTML.
     */
    private String escapeSheetName(String name) {
        if (name == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // Quotes become HTML entities so they cannot end the JavaScript string, and the
            // browser decodes them when the tab markup is parsed; a backslash is doubled for
            // JavaScript. Tom's "A&B" becomes Tom&#39;s &quot;A&amp;B&quot;.
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\\': sb.append("\\\\"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Uses output for every href, so this must run while writeWith has output set. Outside
     * writeWith, output is null.
     */
    public void writeDocument(Writer out) throws IOException {
        // The head must come before the frameset, because the head script replaces the document as
        // soon as it runs.
        out.write("<html ");
        // These namespaces let Office-aware readers interpret the conditional XML blocks written
        // in the head.
        out.write(" xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n\t");
        out.write(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n\t");
        out.write(" xmlns=\"http://www.w3.org/TR/REC-html40\">\n");

        writeHead(out);
        writeFrameset(out);
        out.write("</html>");
    }

    private void writeHead(Writer out) throws IOException {
        out.write("<head>\n");
        out.write("<meta name=\"Excel Workbook Frameset\">\n");
        out.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
        out.write("<meta name=ProgId content=Excel.Sheet>\n");
        // The File-List link resolves the href of the export context itself, the same object that
        // writeWith exports last.
        out.write("<link rel=File-List href=\"" + output.getHref(output ,true) + "\">\n");

        WorkbookPropsXml props = new WorkbookPropsXml(workbook);
        String text = props.toXml();
        // Workbook properties are written only when the XML is non-empty, inside a conditional
        // comment that only mso 9 and later readers act on.
        if (text != null && text.length() > 0) {
            out.write("<!--[if gte mso 9]><xml>\n");
            out.write(text);
            out.write("</xml><![endif]-->\n");
        }

        // Tab links and script sit in a downlevel conditional, so hosts that support a native tab
        // strip skip them.
        out.write("<![if !supportTabStrip]>\n");
        writeTabLinks(out);
        writeScript(out);
        out.write("<![endif]>\n");

        out.write("<!--[if gte mso 9]><xml>\n");
        // The page names go in the same order as pages, matching the tab order in the script.
        out.write(workbookInfo.toXmlWithNames(output, collectPageNames()));
        out.write("</xml><![endif]-->\n");

        out.write("</head>\n");
    }

    /**
     * Builds one file name per page in list order; it relies on each page writer's getFileName,
     * not on this class's, which throws.
     */
    private String[] collectPageNames() {
        String[] pageNames = new String[pages.size()];
        for(int i=0; i < pageNames.length; i++) {
            HtmlWriter page = (HtmlWriter)pages.get(i);
            pageNames[i] = page.getFileName();
        }
        return pageNames;
    }

    private void writeTabLinks(Writer out) throws IOException {
        // The local list shadows the field: it holds items already written to the context, so
        // pages must be exported before this document, which writeWith ensures.
        List pages = output.getWrittenItems();
        for(int i=0; i < pages.size(); i++) {
            HtmlOutputConstants page = (HtmlOutputConstants)pages.get(i);
            // Only sheet and chart items get a link; stylesheet, segment and tab-strip items are
            // skipped.
            if (page.getKind() == MODE_SHEET || page.getKind() == MODE_CHART)
                out.write("<link id=\"shLink\" href=\"" + output.getHref(page, true) + "\">\n");
        }

        out.write("\n");
        // A final link with no href follows the per-sheet links.
        out.write("<link id=\"shLink\">\n");
    }

    private void writeScript(Writer out) throws IOException {
        out.write("<script language=\"JavaScript\">\n");
        out.write("<!--\n");
        out.write(" function BrowserUtil() {\n");
        out.write("  var ua = navigator.userAgent;\n");
        out.write("  this.isMSIE = (navigator.appName == 'Microsoft Internet Explorer');\n");
        out.write("  this.isGecko = ua.indexOf('Gecko') != -1;\n");
        out.write("  this.isSafari = ua.indexOf('Safari') != -1;\n");
        out.write("  this.isOpera = ua.indexOf('Opera') != -1;\n");
        out.write("  this.isMac = ua.indexOf('Mac') != -1;\n");
        out.write("  this.isNS7 = ua.indexOf('Netscape/7') != -1;\n");
        out.write("  this.isNS71 = ua.indexOf('Netscape/7.1') != -1;  \n");
        out.write(" }\n\n");
        out.write(" var browser = new BrowserUtil();\n\n");
        
        // c_lTabs counts the field pages, whereas shLink below is filled from written sheet and
        // chart items in write order.
        out.write(" var c_lTabs=" + pages.size() + ";\n");
        out.write("\n");
        out.write(" var shLink=new Array(c_lTabs);\n");

        List pgs = output.getWrittenItems();
        // A separate counter rather than i keeps shLink free of gaps when items of other kinds are
        // skipped.
        int index = 0;
        for(int i=0; i < pgs.size(); i++) {
            HtmlOutputConstants page = (HtmlOutputConstants)pgs.get(i);
            if (page.getKind() == MODE_SHEET || page.getKind() == MODE_CHART)
                out.write(" shLink[" + index++ + "] = \"" + output.getHref(page, true) + "\";\n");
        }

        // c_rgszSh is indexed by position in pages, so tab i shows the name of page i.
        out.write("\n var c_rgszSh=new Array(c_lTabs);\n");
        // The page type picks the getter, since HtmlSheetWriter and ChartSheetWriter are distinct
        // types. Any page that is not an HtmlSheetWriter is cast to ChartSheetWriter.
        for(int i=0; i < pages.size(); i++) {
            HtmlWriter page = (HtmlWriter)pages.get(i);
            Sheet sheet = null;
            if (page instanceof HtmlSheetWriter) {
                sheet = ((HtmlSheetWriter)page).getSheet();
            } else {
                sheet = ((ChartSheetWriter)page).getSheet();
            }

            // Each name goes through escapeSheetName, because it lands inside a double-quoted
            // JavaScript string that is later written as HTML.
            out.write(" c_rgszSh[" + i + "] = \"" + escapeSheetName(sheet.getName()) + "\";\n");
        }

        out.write("\n");
        // Palette slots used by the tab code: 0 active tab, 1 inactive tab, 2 borders, 3 link
        // text, 4 bar background, 5 tab hover, 6 arrow colour, 7 arrow hover; IE gets system
        // colours and other browsers get fixed names.
        out.write(" var c_rgszClr=new Array(8);\n");
        out.write(" if(browser.isMSIE) {\n");
        out.write("  c_rgszClr[0]=\"window\";\n");
        out.write("  c_rgszClr[1]=\"buttonface\";\n");
        out.write("  c_rgszClr[2]=\"windowframe\";\n");
        out.write("  c_rgszClr[3]=\"windowtext\";\n");
        out.write("  c_rgszClr[4]=\"threedlightshadow\";\n");
        out.write("  c_rgszClr[5]=\"threedhighlight\";\n");
        out.write("  c_rgszClr[6]=\"threeddarkshadow\";\n");
        out.write("  c_rgszClr[7]=\"threedshadow\";\n");
        out.write(" } else {\n");
        out.write("  c_rgszClr[0]=\"white\";\n");
        out.write("  c_rgszClr[1]=\"lightgrey\";\n");
        out.write("  c_rgszClr[2]=\"grey\";\n");
        out.write("  c_rgszClr[3]=\"black\";\n");
        out.write("  c_rgszClr[4]=\"grey\";\n");
        out.write("  c_rgszClr[5]=\"white\";\n");
        out.write("  c_rgszClr[6]=\"white\";\n");
        out.write("  c_rgszClr[7]=\"grey\";\n");
        out.write(" }\n");
        out.write("\n");
        // g_iShCur starts undefined, so no tab is active until fnSetActiveSheet runs.
        out.write(" var g_iShCur;\n");
        out.write(" var g_rglTabX=new Array(c_lTabs);\n");
        out.write("\n");

        // At run time the current document is replaced by a frameset holding the sheet frame and
        // the two bar frames, and then the tab strip is built.
        out.write("function fnBuildFrameset() {\n");
        out.write("  var szHTML=\"<frameset rows='*,18' border=0 width=0 frameborder=no framespacing=0>\"+\n");
        // lastVisibleIndex is evaluated in Java at export time and baked in as a literal index
        // into shLink.
        out.write("  \"<frame src=\\\"\"+shLink["+ lastVisibleIndex() + "]+\"\\\" name=\\\"frSheet\\\" noresize>\"+\n");
        out.write("  \"<frameset cols=\\\"54,*\\\" border=0 width=0 frameborder=no framespacing=0>\"+\n");
        out.write("  \"<frame src=\\\"\\\" name=\\\"frScroll\\\" marginwidth=0 marginheight=0 scrolling=no>\"+\n");
        out.write("  \"<frame src=\\\"\\\" name=\\\"frTabs\\\" marginwidth=0 marginheight=0 scrolling=no>\"+\n");
        out.write("  \"</frameset></frameset><plaintext>\";\n");
        out.write("\n");
        out.write(" with (document) {\n");
        out.write("  open(\"text/html\",\"replace\");\n");
        out.write("  write(szHTML);\n");
        out.write("  close();\n");
        out.write(" }\n");
        out.write("\n");
        out.write(" fnBuildTabStrip();\n");
        out.write("}\n");
        out.write("\n");

        // Writes the four scroll arrows into frScroll and the tab table into frTabs.
        out.write("function fnBuildTabStrip() {\n");
        out.write(" var szHTML=\n");
        out.write("  \"<html><head><style>.clScroll {font:8pt Courier New;color:\"+c_rgszClr[6]+\";cursor:default;line-height:10pt;}\"+\n");
        out.write("  \".clScroll2 {font:10pt Arial;color:\"+c_rgszClr[6]+\";cursor:default;line-height:11pt;}</style></head>\"+\n");
        out.write("  \"<body onclick=\\\"event.returnValue=false;\\\" ondragstart=\\\"event.returnValue=false;\\\" onselectstart=\\\"event.returnValue=false;\\\" bgcolor=\"+c_rgszClr[4]+\" topmargin=0 leftmargin=0><table cellpadding=0 cellspacing=0 width=100%>\"+\n");
        out.write("  \"<tr><td colspan=6 height=1 bgcolor=\"+c_rgszClr[2]+\"></td></tr>\"+\n");
        out.write("  \"<tr><td style=\\\"font:1pt\\\">&nbsp;<td>\"+\n");
        // Arrows 0 and 3 jump to either end and arrows 1 and 2 scroll one tab; their ids tdScroll0
        // to tdScroll3 match the hover handlers.
        out.write("  \"<td valign=top id=tdScroll0 class=\\\"clScroll\\\" onclick=\\\"parent.fnFastScrollTabs(0);\\\" onmouseover=\\\"parent.fnMouseOverScroll(0);\\\" onmouseout=\\\"parent.fnMouseOutScroll(0);\\\"><a>&#171;</a></td>\"+\n");
        out.write("  \"<td valign=top id=tdScroll1 class=\\\"clScroll2\\\" onclick=\\\"parent.fnScrollTabs(0);\\\" ondblclick=\\\"parent.fnScrollTabs(0);\\\" onmouseover=\\\"parent.fnMouseOverScroll(1);\\\" onmouseout=\\\"parent.fnMouseOutScroll(1);\\\"><a>&lt</a></td>\"+\n");
        out.write("  \"<td valign=top id=tdScroll2 class=\\\"clScroll2\\\" onclick=\\\"parent.fnScrollTabs(1);\\\" ondblclick=\\\"parent.fnScrollTabs(1);\\\" onmouseover=\\\"parent.fnMouseOverScroll(2);\\\" onmouseout=\\\"parent.fnMouseOutScroll(2);\\\"><a>&gt</a></td>\"+\n");
        out.write("  \"<td valign=top id=tdScroll3 class=\\\"clScroll\\\" onclick=\\\"parent.fnFastScrollTabs(1);\\\" onmouseover=\\\"parent.fnMouseOverScroll(3);\\\" onmouseout=\\\"parent.fnMouseOutScroll(3);\\\"><a>&#187;</a></td>\"+\n");
        out.write("  \"<td style=\\\"font:1pt\\\">&nbsp;<td></tr></table></body></html>\";\n");        
        out.write("\n");
        out.write(" with (frames['frScroll'].document) {\n");
        out.write("  open(\"text/html\",\"replace\");\n");
        out.write("  write(szHTML);\n");
        out.write("  close();\n");
        out.write(" }\n");
        out.write("\n");
        out.write(" szHTML =\n");
        out.write("  \"<html><head>\"+\n");
        out.write("  \"<style>A:link,A:visited,A:active {text-decoration:none;\"+\"color:\"+c_rgszClr[3]+\";}\"+\n");
        out.write("  \".clTab {cursor:hand;background:\"+c_rgszClr[1]+\";font:9pt 굴림;padding-left:3px;padding-right:3px;text-align:center;}\"+\n");
        out.write("  \".clBorder {background:\"+c_rgszClr[2]+\";font:1pt;}\"+\n");
        out.write("  \"</style></head><body onload=\\\"parent.fnInit();\\\" onselectstart=\\\"event.returnValue=false;\\\" ondragstart=\\\"event.returnValue=false;\\\" bgcolor=\"+c_rgszClr[4]+\n");
        out.write("  \" topmargin=0 leftmargin=0><table id=tbTabs cellpadding=0 cellspacing=0>\";\n");
        out.write("\n");
        // Each tab uses a border column plus a tab column, with one extra pair at the end; three
        // tabs give 8 cells, and tab i sits in column 2i+1, as fnTabToCol returns.
        out.write(" var iCellCount=(c_lTabs+1)*2;\n");
        out.write("\n");
        out.write(" var i;\n");
        out.write(" for (i=0;i<iCellCount;i+=2)\n");
        out.write("  szHTML+=\"<col width=1><col>\";\n");
        out.write("\n");
        out.write(" var iRow;\n");
        // Row 0 is the top border, row 1 the tabs, rows 2 to 4 the lower edges and row 5 filler;
        // fnSetTabProps recolours only rows 0 to 4.
        out.write(" for (iRow=0;iRow<6;iRow++) {\n");
        out.write("\n");
        out.write("  szHTML+=\"<tr>\";\n");
        out.write("\n");
        out.write("  if (iRow==5)\n");
        out.write("   szHTML+=\"<td colspan=\"+iCellCount+\"></td>\";\n");
        out.write("  else {\n");
        out.write("   if (iRow==0) {\n");
        out.write("    for(i=0;i<iCellCount;i++)\n");
        out.write("     szHTML+=\"<td height=1 class=\\\"clBorder\\\"></td>\";\n");
        out.write("   } else if (iRow==1) {\n");
        out.write("    for(i=0;i<c_lTabs;i++) {\n");
        out.write("     szHTML+=\"<td height=1 nowrap class=\\\"clBorder\\\">&nbsp;</td>\";\n");
        out.write("     szHTML+=\n");
        out.write("      \"<td id=tdTab\"+i+\" height=1 nowrap class=\\\"clTab\\\" onmouseover=\\\"parent.fnMouseOverTab(\"+i+\");\\\" onmouseout=\\\"parent.fnMouseOutTab(event, \"+i+\");\\\">\";\n");
        // Safari gets an onclick that navigates frSheet directly, in place of an href with a
        // target.
        out.write("     if(browser.isSafari) {\n");
        out.write("      szHTML+= \"<a id=aTab\"+i+\" onclick=\\\"parent.fnMoveSheet(\"+i+\");\\\">&nbsp;\"+c_rgszSh[i]+\"&nbsp;</a></td>\";\n");
        out.write("     } else {\n");
        out.write("      szHTML+= \"<a id=aTab\"+i+\" href=\\\"\"+shLink[i]+\"\\\" target=\\\"frSheet\\\">&nbsp;\"+c_rgszSh[i]+\"&nbsp;</a></td>\";\n");
        out.write("     }\n");
        out.write("    }\n");
        out.write("    szHTML+=\"<td id=tdTab\"+c_lTabs+\" height=1 nowrap class=\\\"clBorder\\\">&nbsp;</td><td width=100%></td>\";\n");
        out.write("   } else if (iRow==2) {\n");
        out.write("    for (i=0;i<c_lTabs;i++)\n");
        out.write("     szHTML+=\"<td height=1></td><td height=1 class=\\\"clBorder\\\"></td>\";\n");
        out.write("    szHTML+=\"<td height=1></td><td height=1></td>\";\n");
        out.write("   } else if (iRow==3) {\n");
        out.write("    for (i=0;i<iCellCount;i++)\n");
        out.write("     szHTML+=\"<td height=1></td>\";\n");
        out.write("   } else if (iRow==4) {\n");
        out.write("    for (i=0;i<c_lTabs;i++)\n");
        out.write("     szHTML+=\"<td height=1 width=1></td><td height=1></td>\";\n");
        out.write("    szHTML+=\"<td height=1 width=1></td><td></td>\";\n");
        out.write("   }\n");
        out.write("  }\n");
        out.write("  szHTML+=\"</tr>\";\n");
        out.write(" }\n");
        out.write("\n");
        out.write(" szHTML+=\"</table></body></html>\";\n");
        out.write(" with (frames['frTabs'].document) {\n");
        out.write("  open(\"text/html\",\"replace\");\n");
        out.write("  charset=document.charset;\n");

        out.write("  write(szHTML);\n");
        out.write("  close();\n");
        out.write(" }\n");
        out.write("}\n");
        out.write("\n");
        // Runs from the tab frame's onload and stores each tab's right edge minus 6 in
        // g_rglTabX[1..c_lTabs], with g_rglTabX[0] set to 0; the scroll functions measure against
        // these.
        out.write("function fnInit() {\n");
        out.write(" g_rglTabX[0]=0;\n");
        out.write(" var i;\n");
        out.write(" for (i=1;i<=c_lTabs;i++)\n");
        out.write("  with (frames['frTabs'].document.getElementById('tbTabs').rows[1].cells[fnTabToCol(i-1)])\n");
        out.write("   g_rglTabX[i]=offsetLeft+offsetWidth-6;\n");
        out.write("}\n");
        out.write("\n");
        out.write("function fnTabToCol(iTab) {\n");
        out.write(" return 2*iTab+1;\n");
        out.write("}\n");
        out.write("\n");
        // fDir 0 looks left and returns the tab before the first edge at or past scrollLeft; any
        // other fDir looks right only when the last edge overflows the visible width. It returns
        // -1 when there is nowhere to go.
        out.write("function fnNextTab(fDir) {\n");
        out.write(" var iNextTab=-1;\n");
        out.write(" var i;\n");
        out.write("\n");        
        out.write(" with (frames['frTabs'].document.body) {\n");
        out.write("  if (fDir==0) {\n");
        out.write("   if (scrollLeft>0) {\n");
        out.write("    for (i=0;i<c_lTabs&&g_rglTabX[i]<scrollLeft;i++);\n");
        out.write("    if (i<c_lTabs)\n");
        out.write("     iNextTab=i-1;\n");
        out.write("   }\n");
        out.write("  } else {\n");
        out.write("   if (g_rglTabX[c_lTabs]+6>offsetWidth+scrollLeft) {\n");
        out.write("    for (i=0;i<c_lTabs&&g_rglTabX[i]<=scrollLeft;i++);\n");
        out.write("    if (i<c_lTabs)\n");
        out.write("     iNextTab=i;\n");
        out.write("   }\n");
        out.write("  }\n");
        out.write(" }\n");
        out.write(" return iNextTab;\n");
        out.write("}\n");
        out.write("\n");
        out.write("function fnScrollTabs(fDir) {\n");
        out.write(" var iNextTab=fnNextTab(fDir);\n");
        out.write("\n");
        out.write(" if (iNextTab>=0) {\n");
        out.write("  frames['frTabs'].scroll(g_rglTabX[iNextTab],0);\n");
        out.write("  return true;\n");
        out.write(" } else\n");
        out.write("  return false;\n");
        out.write("}\n");
        out.write("\n");        
        // With more than 16 tabs it jumps straight to the first or last stored edge; otherwise it
        // repeats single steps every 5 ms until fnScrollTabs returns false, since false > 0 is
        // false.
        out.write("function fnFastScrollTabs(fDir) {\n");
        out.write(" if (c_lTabs>16)\n");
        out.write("  frames['frTabs'].scroll(g_rglTabX[fDir?c_lTabs-1:0],0);\n");
        out.write(" else\n");
        out.write("  if (fnScrollTabs(fDir)>0) window.setTimeout(\"fnFastScrollTabs(\"+fDir+\");\",5);\n");
        out.write("}\n");
        out.write("\n");
        // The iTab >= 0 guard also covers the first activation, when g_iShCur is still undefined
        // and undefined >= 0 is false.
        out.write("function fnSetTabProps(iTab,fActive) {\n");
        out.write(" var iCol=fnTabToCol(iTab);\n");
        out.write(" var i;\n");
        out.write("\n");
        out.write(" if (iTab>=0) {\n");
        out.write("  with (frames['frTabs'].document.getElementById('tbTabs')) {\n");
        out.write("   for (i=0;i<=4;i++) {\n");
        out.write("    with (rows[i]) {\n");
        out.write("     if (i==0)\n");
        out.write("      cells[iCol].style.background=c_rgszClr[fActive?0:2];\n");
        out.write("     else if (i>0 && i<4) {\n");
        out.write("      if (fActive) {\n");
        out.write("       cells[iCol-1].style.background=c_rgszClr[2];\n");
        out.write("       cells[iCol].style.background=c_rgszClr[0];\n");
        out.write("       cells[iCol+1].style.background=c_rgszClr[2];\n");
        out.write("      } else {\n");
        out.write("       if (i==1) {\n");
        out.write("        cells[iCol-1].style.background=c_rgszClr[2];\n");
        out.write("        cells[iCol].style.background=c_rgszClr[1];\n");
        out.write("        cells[iCol+1].style.background=c_rgszClr[2];\n");
        out.write("       } else {\n");
        out.write("        cells[iCol-1].style.background=c_rgszClr[4];\n");
        out.write("        cells[iCol].style.background=c_rgszClr[(i==2)?2:4];\n");
        out.write("        cells[iCol+1].style.background=c_rgszClr[4];\n");
        out.write("       }\n");
        out.write("      }\n");
        out.write("     } else\n");
        out.write("      cells[iCol].style.background=c_rgszClr[fActive?2:4];\n");
        out.write("    }\n");
        out.write("   }\n");
        out.write("   with (frames['frTabs'].document.getElementById('aTab'+iTab).style) {\n");
        out.write("    cursor=(fActive?\"default\":\"hand\");\n");
        out.write("    color=c_rgszClr[3];\n");
        out.write("   }\n");        
        out.write("  }\n");
        out.write(" }\n");
        out.write("}\n");
        out.write("\n");
        out.write("function fnMouseOverScroll(iCtl) {\n");
        out.write(" frames['frScroll'].document.getElementById('tdScroll'+iCtl).style.color=c_rgszClr[7];\n");
        out.write("}\n");
        out.write("\n");
        out.write("function fnMouseOutScroll(iCtl) {\n");
        out.write(" frames['frScroll'].document.getElementById('tdScroll'+iCtl).style.color=c_rgszClr[6];\n");        
        out.write("}\n");
        out.write("\n");        
        out.write("function fnMouseOverTab(iTab) {\n");
        out.write(" if (iTab!=g_iShCur) {\n");
        out.write("  var iCol=fnTabToCol(iTab);\n");
        out.write("  with (frames['frTabs'].document.getElementById('tdTab'+iTab)) {\t\n");
        out.write("   style.background=c_rgszClr[5];\n");        
        out.write("  }\n");        
        out.write(" }\n");
        out.write("}\n");
        out.write("\n");                
        // On IE the event is read from the tab frame; the inactive colour is restored only when
        // the pointer truly leaves the tab, not when it moves between the cell and its anchor.
        out.write("function fnMouseOutTab(event, iTab) {\n");
        out.write(" if (iTab>=0) {\n");
        out.write("  if(browser.isMSIE) {\n");
        out.write("   event = frames['frTabs'].event;\n");
        out.write("  }\n");
        out.write("  var elFrom=event.srcElement;\n");
        out.write("  var elTo=event.toElement;\n");
        out.write("\n");
        out.write("  if ((!elTo) ||\n");
        out.write("   (elFrom.tagName==elTo.tagName) ||\n");
        out.write("   (elTo.tagName==\"A\" && elTo.parentElement!=elFrom) ||\n");
        out.write("   (elFrom.tagName==\"A\" && elFrom.parentElement!=elTo)) {\n");
        out.write("\n");
        out.write("   if (iTab!=g_iShCur) {\n");
        out.write("    with (frames['frTabs'].document.getElementById('tdTab'+iTab)) {\n");
        out.write("     style.background=c_rgszClr[1];\n");
        out.write("    }\n");
        out.write("   }\n");
        out.write("  }\n");
        out.write(" }\n");        
        out.write("}\n");
        out.write("\n");
        // Restyles the old tab as inactive and the new one as active, then records the new index
        // so hover handlers leave it alone.
        out.write("function fnSetActiveSheet(iSh) {\n");
        out.write(" if (iSh!=g_iShCur) {\n");
        out.write("  fnSetTabProps(g_iShCur,false);\n");
        out.write("  fnSetTabProps(iSh,true);\n");
        out.write("  g_iShCur=iSh;\n");
        out.write(" }\n");
        out.write("}\n");
        out.write("\n");
        out.write("function fnMoveSheet(iSh) {\n");
        out.write(" frames['frSheet'].document.location.href=shLink[iSh];\n");
        out.write("}\n");
        // Called while the script loads, so the frameset replaces the static body at once.
        out.write("fnBuildFrameset();\n");
        out.write("//-->\n");
        out.write("</script>\n");
        out.write("\n");
    }
    
    /**
     * Starts from the active sheet index and subtracts one for each hidden sheet at or below it,
     * giving the active sheet's position among visible sheets; with active 3 and sheet 1 hidden
     * the result is 2. If active sheet 0 is hidden, -1 is clamped to 0.
     */
    private int lastVisibleIndex() {
        int last = workbook.getActiveSheetIndex();
        
        for(int i = last; i >= 0; i--) {
            if(workbook.getSheet(i).isHidden()) {
                last--;
            }
        }
        
        if(last < 0) {
            last = 0;
        }
        
        return last;
    }

    private void writeFrameset(Writer out) throws IOException {
        // Scans for the page whose sheet index equals the active index; if none matches, first
        // keeps the last page scanned, and with no pages it stays null.
        int act = workbook.getActiveSheetIndex();
        HtmlWriter first = null;
        for (int i = 0; i < pages.size(); i++) {
            first = (HtmlWriter)pages.get(i);
            if (first instanceof HtmlSheetWriter) {
                if (act == ((HtmlSheetWriter)first).getSheet().getSheetIndex())
                    break;                
            } else if (first instanceof ChartSheetWriter) {
                if (act == ((ChartSheetWriter)first).getSheet().getSheetIndex())
                    break;                
            }
        }

        // The static layout of a sheet frame over the tab strip page; tabStrip has been assigned
        // by writeWith before this document is exported.
        out.write("<frameset rows=\"*,39\" border=0 width=0 frameborder=no framespacing=0>\n");
        out.write(" <frame src=\"" + output.getHref(first, true) + "\" name=\"frSheet\">\n");
        out.write(" <frame src=\"" + output.getHref(tabStrip, true) + "\" name=\"frTabs\" marginwidth=0 marginheight=0>\n");
        out.write(" <noframes>\n");
        out.write("  <body>\n");
        // Frame-less browsers see only this notice.
        out.write("   <p>이 페이지에는 프레임이 있지만 사용 중인 브라우저에서 프레임을 지원하지 않습니다.</p>\n");
        out.write("  </body>\n");
        out.write(" </noframes>\n");
        out.write("</frameset>\n");
    }

    /**
     * Non-null only while writeWith runs; every href built in this class is resolved through it.
     */
    protected ExportContext output;

    /**
     * The order matters: writeTabLinks and writeScript read the items already written, so every
     * page must be exported before this writer.
     */
    public void writeWith(ExportContext context) throws IOException {
        try{
            output = context;
            context.export(styleWriter);
            
            // 페이지브레이크를 먼저 생성하고
            collector.writeSegments(workbook, context);
            
            // 그리고 시트를 만든다.
            for(int i=0; i < pages.size(); i++){
                // Set before the page is written, so getWriteState reports the 1-based page in
                // progress.
                pageIndex = i + 1;
                HtmlWriter page = (HtmlWriter)pages.get(i);
                page.writeWith(context);
            }
            
            // Built after the pages so that it is created with the context once every page has
            // been written.
            tabStrip = new TabStripHtmlWriter(workbook, context);
            context.export(tabStrip);
            // By this point output and tabStrip are both set, which writeDocument relies on.
            context.export(this);
            pageIndex++;
            try {
                // An exception from this last export is caught here and does not reach the caller.
                context.export(context);
            }catch(Exception e){
            }
        } finally{
            // Cleared even on failure, so output is null again once writeWith returns or throws.
            output = null;
        }
    }

    public int getKind() {
        return MODE_WORKBOOK;
    }

    /**
     * This writer names and titles nothing itself; these page operations throw.
     */
    public String getFileName() {
        throw new IllegalStateException("Not support  !");
    }

    public void writeStream(OutputStream bs) throws IOException {
        throw new IOException("Not support !");
    }

    public void setMode(int index) {
        throw new IllegalStateException("Not support !");
    }

    public void setTitle(String newName) {
        throw new IllegalStateException("Not support !");
    }

    /**
     * One per page plus one for this frameset, so three sheets give 4; 1 when no list exists.
     */
    public int getFileType() {
        if(pages == null)
            return 1;
        
        return pages.size() + 1;
    }

    public int getDepth() {
        return 0;
    }

    /**
     * Returns pageIndex, which writeWith advances as pages and this document are written.
     */
    public int getWriteState() {
        return pageIndex;
    }

}
