/*
 * Exports a book holding a picture, rectangles in several layouts and a chart sheet, then checks
 * the image files written beside the page and how each page places them. Pixel sizes follow from
 * default 64 px columns and 17 px rows, with anchor offsets in 1/1024 of a width and 1/256 of a
 * height: an offset of 256 in a column is 16 px, and 64 in a row is 4 px. Images are numbered in
 * one sequence over the book: the picture is 001, red and blue are 002 and 003, the overlapping
 * pair is 004, orange is 005 and the chart is 006.
 */
package com.tf.calc.view.filter.html;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.FilterSink;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Shapes, pictures and chart sheets written as images placed in the pages. */
class DrawingExportTest {
    @TempDir
    Path dir;

    private static byte[] png() throws Exception {
        // Builds a 40 by 20 solid green PNG. Its exact bytes are compared after export, so each
        // call must produce identical bytes.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 40, 20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Sheet S: a picture in B2, two shapes apart in pixels whose cells touch (B6:D8), two shapes
     * that overlap (B10:D12), a shape over the text in B14; then a chart sheet.
     */
    private CalcWorkbook book() throws Exception {
        CalcWorkbook book = Books.book("S", "Chart");
        Sheet s = book.getSheet(0);
        s.setValue(0, 0, "top");
        s.getShapeList().getImagePool().put("pic", new ImageData(png(), 4));
        // The picture starts 4 px down and 16 px into B2 and ends at the top of row 4, 32 px into
        // column C. That makes it 48+32 = 80 px wide and 13+17 = 30 px tall, spanning 3 rows and 2
        // columns.
        Books.shape(s, 1, 64, 1, 256, 3, 0, 2, 512, Color.BLACK).setPicture("pic");
        // The red shape is 80 by 17 px. Blue starts 48 px into column C, past red's end at 32 px,
        // so the two are apart in pixels while both touch cell C7.
        Books.shape(s, 5, 64, 1, 256, 6, 64, 2, 512, Color.RED);
        Books.shape(s, 6, 192, 2, 768, 7, 128, 3, 512, Color.BLUE);
        // Green ends halfway into row 11 and column C, and cyan starts at the top-left of C11, so
        // the two overlap.
        Books.shape(s, 9, 64, 1, 256, 10, 128, 2, 512, Color.GREEN);
        Books.shape(s, 10, 0, 2, 0, 11, 128, 3, 512, Color.CYAN);
        s.setValue(13, 1, "under");
        // The orange shape lies over the text in B14, 16 px in and 4 px down.
        Books.shape(s, 13, 64, 1, 256, 14, 0, 2, 512, Color.ORANGE);
        book.getSheet(1).setSheetType(2);
        // The chart sheet's shape covers 5 columns and 10 rows, or 320 by 170 px, so (160, 85) is
        // its middle.
        Books.shape(book.getSheet(1), 0, 0, 0, 0, 10, 0, 5, 0, Color.MAGENTA);
        return book;
    }

    private BufferedImage image(Path file) throws Exception {
        BufferedImage image = ImageIO.read(file.toFile());
        assertTrue(image != null, file + " decodes");
        return image;
    }

    @Test
    void writesBlocksAsImagesPlacedInTheirCells() throws Exception {
        // Type 0 writes b.htm plus a b.files folder holding the sheet pages, the chart page and
        // the images.
        Books.export(Books.sink(book(), 0, dir.resolve("b.xls")));
        Path files = dir.resolve("b.files");

        assertArrayEquals(png(), Files.readAllBytes(files.resolve("image001.png")), "a picture keeps its bytes");
        BufferedImage red = image(files.resolve("image002.gif"));
        assertEquals(80, red.getWidth());
        assertEquals(17, red.getHeight());
        // The point (40, 8) lies inside the red rectangle, away from its edges.
        assertEquals(Color.RED.getRGB(), red.getRGB(40, 8));
        BufferedImage over = image(files.resolve("image005.gif"));
        assertEquals(Color.ORANGE.getRGB(), over.getRGB(40, 6));
        BufferedImage chart = image(files.resolve("image006.gif"));
        assertEquals(320, chart.getWidth());
        assertEquals(Color.MAGENTA.getRGB(), chart.getRGB(160, 85));
        assertTrue(Books.read(files.resolve("chart001.htm")).contains("<img src=\"image006.gif\" alt=\"Chart\">"));

        Map<String, Element> grid = Books.grid(Books.read(files.resolve("sheet001.htm")));
        Element picture = grid.get("1,1");
        assertEquals("2", picture.attr("colspan"));
        assertEquals("3", picture.attr("rowspan"));
        Element img = picture.selectFirst("img");
        assertEquals("image001.png", img.attr("src"));
        assertEquals("80", img.attr("width"));
        assertEquals("30", img.attr("height"));
        // The picture's cell holds a layout table whose first td is the 16 px gap before the
        // image.
        assertEquals("16", picture.selectFirst("tr > td").attr("width"), "the gap before the picture");

        Element under = grid.get("13,1");
        // The 16px and 4px margins are the shape's offsets inside B14. The z-index puts the image
        // above the cell text, which stays in the nested table.
        assertTrue(under.selectFirst("span").attr("style").contains("position:absolute;z-index:1;margin-left:16px;margin-top:4px;"));
        assertEquals("image005.gif", under.selectFirst("img").attr("src"));
        assertEquals("under", under.selectFirst("table td").text());
    }

    @Test
    void groupsShapesIntoBlocksAndGrids() throws Exception {
        FilterSink sink = Books.sink(book(), 2, dir.resolve("r.htm"));
        sink.setSheetIndex(0);
        Books.export(sink);
        Map<String, Element> grid = Books.grid(Books.read(dir.resolve("r.htm")));

        Element apart = grid.get("5,1");
        // Red and blue form one block because their cells meet. Its layout table has five columns
        // summing to 192 px (three columns of 64) and five rows summing to 51 px (three rows of
        // 17), with empty cells filling the gaps.
        assertEquals(apart, grid.get("7,3"), "shapes whose cells meet are one block");
        List<String> rows = new ArrayList<>();
        for (Element tr : apart.select("table tr")) {
            rows.add(tr.children().stream().map(td -> td.attributes().html().trim()
                    + (td.selectFirst("img") == null ? "" : " " + td.selectFirst("img").attr("src"))).collect(Collectors.joining("|")));
        }
        assertEquals(List.of(
                "width=\"16\" height=\"4\"|width=\"80\"|width=\"16\"|width=\"48\"|width=\"32\"",
                "height=\"17\"|align=\"left\" valign=\"top\" r.files/image002.gif",
                "height=\"9\"",
                "height=\"13\"|colspan=\"2\"|align=\"left\" valign=\"top\" r.files/image003.gif",
                "height=\"8\""), rows);

        Element overlapping = grid.get("9,1");
        assertEquals(overlapping, grid.get("11,3"), "a group's block covers all of its shapes");
        assertEquals(1, overlapping.select("img").size(), "overlapping shapes are one image");
        BufferedImage both = image(dir.resolve("r.files").resolve("image004.gif"));
        // The points (20, 3) and (120, 35) find green and cyan in the single image004.
        assertEquals(Color.GREEN.getRGB(), both.getRGB(20, 3));
        assertEquals(Color.CYAN.getRGB(), both.getRGB(120, 35));

        // Sheet G: A (top strip) and E (left strip) overlap and span A1:J10; B lies in its corner.
        // C and D, outside it, overlap each other and span B. Sheet K: the same in cells only,
        // shapes apart in pixels: P, Q and R join in A1:J10, S and T span R.
        CalcWorkbook book = Books.book("G", "K");
        Sheet g = book.getSheet(0);
        Books.shape(g, 0, 0, 0, 0, 1, 0, 10, 0, Color.RED);
        Books.shape(g, 0, 0, 0, 0, 10, 0, 1, 0, Color.RED);
        Books.shape(g, 8, 0, 8, 0, 9, 128, 9, 512, Color.BLUE);
        Books.shape(g, 8, 128, 10, 512, 12, 0, 12, 0, Color.BLUE);
        Books.shape(g, 10, 128, 8, 512, 12, 0, 12, 0, Color.BLUE);
        Sheet k = book.getSheet(1);
        Books.shape(k, 0, 0, 0, 0, 1, 64, 9, 512, Color.RED);
        Books.shape(k, 1, 128, 0, 0, 9, 128, 1, 512, Color.RED);
        Books.shape(k, 8, 0, 8, 0, 9, 128, 9, 512, Color.BLUE);
        Books.shape(k, 8, 51, 10, 205, 10, 102, 11, 0, Color.BLUE);
        Books.shape(k, 10, 154, 8, 205, 11, 0, 10, 410, Color.BLUE);
        for (int i = 0; i < 2; i++) {
            sink = Books.sink(book, 2, dir.resolve("g" + i + ".htm"));
            sink.setSheetIndex(i);
            Books.export(sink);
            String page = Books.read(dir.resolve("g" + i + ".htm"));
            // On G the overlaps chain all five shapes into one image. On K the shapes are apart in
            // pixels, so each keeps its own image, five in all.
            assertEquals(i == 0 ? 1 : 5, Jsoup.parse(page).select("img").size(), "a group that reaches an earlier one takes all of it");
            // The G image covers A1:L12: 12 columns of 64 px and 12 rows of 17 px give 768 by 204.
            assertTrue(i == 1 || page.contains("<img width=768 height=204 "), "all of A1:L12");
        }
    }
}
