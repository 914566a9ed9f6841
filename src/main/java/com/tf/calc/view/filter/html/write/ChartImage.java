/*
 * Holds one exported picture, made of a list of drawing shapes, their pixel bounds, the anchor
 * cell and crop values, and turns it into image bytes for the HTML export's files folder.
 * writeStream takes one of three paths. Several shapes are painted together onto one canvas sized
 * from the bounds. A single shape of type 75 is copied from the workbook's image pool, or
 * repainted on white when the pool format is 2. Any other single shape is painted alone. The
 * painting paths get each PaintableShape from the ShapeDrawer passed to setDrawer, so it must be
 * set first. getFileName and getExtension build the name the export context writes to.
 */
package com.tf.calc.view.filter.html.write;

import com.tf.common.debug.Debug;
import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.doc.CalcShape;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.view.ViewModel;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.PaintableShape;
import com.tf.drawing.Shape;
import com.tf.drawing.ShapeDrawer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * Image rendered from one or more drawing shapes for the HTML export.
 */
class ChartImage implements HtmlOutputConstants {

    /**
     * Used only to ask for the segment ordinal that numbers the file name.
     */
    private PageBreakCollector collector;

    /**
     * Passed with this image to collector.segmentOrdinal and returned by getIndex.
     */
    private int index;
    private boolean fullSheet;
    /**
     * Only stored and returned here; isClipped reads cropLeft and cropBottom.
     */
    private int cropLeft, cropTop, cropRight, cropBottom;
    /**
     * Raw list whose elements are cast to DrawingShape, or to Shape in updateBounds; list order is
     * paint order in writeComposite, so later shapes cover earlier ones.
     */
    private List shapes;
    /**
     * writeComposite takes both canvas size and origin from this rectangle, so it must be in the
     * same coordinates the paintables draw in; updateBounds replaces it.
     */
    private Rectangle bounds;

    /**
     * containsCell compares only this range's row and column.
     */
    private CellRange position;

    /**
     * Null until setDrawer; every write path except copying pool bytes unchanged dereferences it.
     */
    private ShapeDrawer drawer;


    // information for html out-put
    private int sequence;
    /**
     * sequence and marked are only set and returned by callers; nothing in this class reads them.
     */
    private boolean marked;


    /**
     * Arguments are stored as given, with no copy of the list; the crop values stay 0 until
     * setCrop is called.
     */
    ChartImage(PageBreakCollector collector, int index, List shapes, Rectangle bounds, CellRange pos,
            boolean fullSheet) {
        this.collector = collector;
        this.index = index;
        this.shapes = shapes;
        this.bounds = bounds;
        this.position = pos;
        this.fullSheet = fullSheet;
    }


    public void setCrop(int left, int top, int right, int bottom) {
        this.cropLeft = left;
        this.cropTop = top;
        this.cropRight = right;
        this.cropBottom = bottom;
    }


    /**
     * True only when row and col equal the anchor's getRow and getCol, so any other cell of a
     * larger range gives false.
     */
    public boolean containsCell(int row, int col) {
        return (row == position.getRow() && col == position.getCol());
    }


    public int getShapeCount() {
        return shapes.size();
    }


    public Rectangle getBounds() {
        return bounds;
    }


    public CellRange getPosition() {
        return position;
    }


    public List getShapes() {
        return shapes;
    }


    public DrawingShape getShape(int index) {
        return (DrawingShape) shapes.get(index);
    }


    public int indexOfShape(DrawingShape shape) {
        return shapes.indexOf(shape);
    }


    public int getShapeType(int index) {
        return ((DrawingShape) shapes.get(index)).getShapeType();
    }


    public boolean isFullSheet() {
        return fullSheet;
    }


    public int getCropRight() {
        return cropRight;
    }


    public int getCropBottom() {
        return cropBottom;
    }


    public int getCropTop() {
        return cropTop;
    }


    public int getCropLeft() {
        return cropLeft;
    }


    public int getHeight() {
        return bounds.height;
    }


    public int getWidth() {
        return bounds.width;
    }


    public int getIndex() {
        return index;
    }


    /**
     * MODE_IMAGE makes ExportContext.export write this item through writeStream into the files
     * folder.
     */
    public int getKind() {
        return MODE_IMAGE;
    }


    /**
     * The name comes from the 1-based segment ordinal, written as at least three octal digits. For
     * example, ordinal 9 gives "image011.gif".
     */
    public String getFileName() {
        return "image" + toPaddedOctal(collector.segmentOrdinal(index, this)) + getExtension();
    }


    /**
     * Mode and title don't apply to images; both setters always throw IllegalStateException.
     */
    public void setMode(int index) {
        throw new IllegalStateException("Not support !");
    }


    public void setTitle(String title) {
        throw new IllegalStateException("Not support !");
    }


    /**
     * Defaults to ".gif". It only changes when the image holds exactly one shape of type 75 whose
     * pool entry has a known format, so composites always get ".gif".
     */
    private String getExtension() {
        String extension = ".gif";
        if (getShapeCount() == 1) {
            try {
                DrawingShape shape = getShape(0);
                if (shape.getShapeType() == 75) {
                    // Any exception along this lookup chain, such as a missing pool image, is
                    // caught below and leaves ".gif".
                    int imageType = shape.getContainer().getRoot().getImagePool()
                            .getImage(shape.getPictureFormat().getImageName()).getFormat();

                    // Pool formats 2 and 4 map to ".png" and format 1 to ".jpg"; every other value
                    // keeps ".gif".
                    switch (imageType) {
                        case 2:
                        case 4:
                            extension = ".png";
                            break;
                        case 1:
                            extension = ".jpg";
                            break;
                        default:
                            // extension already set to ".gif"
                            break;
                    }
                }
            }
            catch (Exception e) {
                // can't do anything at this time
            }
        }
        // several shapes keep the default ".gif"
        return extension;
    }


    /**
     * Pads on the left to at least three octal digits and never truncates. For example, 8 gives
     * "10" and then "010", 64 gives "100" unchanged, and 512 gives "1000".
     */
    private String toPaddedOctal(int i) {
        StringBuffer buf;
        String oct = Integer.toOctalString(i);
        if (oct.length() < 3) {
            buf = new StringBuffer();
            for (int j = 0; j < 3 - oct.length(); j++) {
                buf.append('0');
            }
            buf.append(oct);
            oct = buf.toString();
        }
        return oct;
    }


    /**
     * Non-full-sheet images always give false. Full-sheet images give true when cropLeft or
     * cropBottom is exactly 0.
     */
    public boolean isClipped() {
        if (fullSheet) {
            if (cropLeft == 0 || cropBottom == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Recomputes the bounds as the union of the shapes' rectangles in the given view.
     */
    public void updateBounds(ViewModel vm) {
        // Starts at null so the first shape's rectangle seeds the union; an empty list leaves
        // bounds null, and getWidth, getHeight and writeComposite then throw.
        Rectangle r = null;
        for (int i = 0; i < shapes.size(); i++) {
            Rectangle s = vm.toRectangle(((Shape) shapes.get(i)).getAnchor());
            // For example, (0,0,10,10) joined with (20,5,10,10) gives (0,0,30,15).
            r = (r == null) ? s : r.union(s);
        }
        bounds = r;
    }


    public void setDrawer(ShapeDrawer drawer) {
        this.drawer = drawer;
    }


    /**
     * Images are only ever written as binary streams, so this always throws.
     */
    public void writeDocument(Writer out) throws IOException {
        throw new IOException("Not support !");
    }


    /**
     * More than one shape goes to writeComposite. Otherwise shape 0 of type 75 goes to
     * writeSingleImage, and any other type goes to writeRendered.
     */
    public void writeStream(OutputStream out) throws IOException {
        try {
            int count = getShapeCount();
            if (count > 1) {
                writeComposite(out);
            }
            else {
                int type = getShapeType(0);
                if (type == 75) {
                    writeSingleImage(out);
                }
                else {
                    writeRendered(out);
                }
            }
        }
        catch (Exception e) {
            // Every failure ends here, including an empty list where getShapeType(0) throws. It is
            // printed only when Debug.ENABLED is set and is never passed on, so out may hold
            // nothing or only part of an image.
            if (Debug.ENABLED) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes nothing when the pool returns no data for the shape's image name.
     */
    void writeSingleImage(OutputStream out) throws IOException {
        DrawingShape shape = getShape(0);
        ImageData imageData = shape.getContainer().getRoot().getImagePool()
                .getImage(shape.getPictureFormat().getImageName());
        if (imageData != null) {
            if (imageData.getFormat() == 2) { // png-alpha->white
                writeWhiteBackground(out);
            }
            else {
                // Bytes are copied unchanged, so the file keeps the format that getExtension chose
                // its extension from.
                out.write(imageData.getBytes());
            }
        }
    }


    /**
     * The canvas has exactly the size of the shape's outline bounds, with a transparent ARGB
     * background.
     */
    void writeRendered(OutputStream out) throws IOException {
        DrawingShape shape = getShape(0);
        PaintableShape paintable = drawer.getPaintableShape(shape);
        Rectangle r = paintable.getOutline().getBounds();

        BufferedImage image;
        if (shape instanceof CalcShape) {
            image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
        }
        else {
            image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
        }

        Graphics2D gc = (Graphics2D) image.getGraphics();
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Moves the outline's top-left corner to pixel 0,0. For example, an outline at (100,40)
        // sized 50x20 gives a 50x20 image with the shape drawn from its origin.
        gc.translate(-r.x, -r.y);
        paintable.paint(gc);
        gc.translate(r.x, r.y);
        gc.dispose();

        try {
            com.tf.common.imageutil.util.ImageEncoder.encode(image, out, 0);
        }
        catch (Exception e) {
            // IOExceptions go to the caller; other encoder failures are printed and not rethrown.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            if (Debug.ENABLED) {
                System.err.println("Unsupported image format !");
            }
            e.printStackTrace();
        }
    }


    /**
     * Paints the shape over an opaque white fill and re-encodes it, so transparent areas come out
     * white instead of being kept.
     */
    void writeWhiteBackground(OutputStream out) throws IOException {
        DrawingShape shape = getShape(0);
        PaintableShape paintableShape = drawer.getPaintableShape(shape);
        Rectangle bound = paintableShape.getOutline().getBounds();
        BufferedImage image;

        // Type 75 uses the outline size exactly; other types get one extra pixel in width and
        // height.
        if (shape.getShapeType() == 75) {
            image = new BufferedImage(bound.width, bound.height, BufferedImage.TYPE_INT_ARGB);
        }
        else {
            image = new BufferedImage(bound.width + 1, bound.height + 1, BufferedImage.TYPE_INT_ARGB);
        }

        Graphics2D g2d = (Graphics2D) image.getGraphics();
        // The fill covers the whole canvas before the shape is painted, so the shape lands on top
        // of it.
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2d.translate(-bound.x, -bound.y);
        paintableShape.paint(g2d);
        g2d.translate(bound.x, bound.y);
        g2d.dispose();

        try {
            // As in writeRendered, only IOExceptions reach the caller.
            com.tf.common.imageutil.util.ImageEncoder.encode(image, out, 4);
        }
        catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            if (Debug.ENABLED) {
                System.err.println("Unsupported image format !");
            }
            e.printStackTrace();
        }
    }


    void writeComposite(OutputStream out) throws IOException {
        Rectangle r = getBounds();

        // Two extra pixels in each direction. For example, bounds of 100x50 give a 102x52 canvas.
        BufferedImage image = new BufferedImage(r.width + 2, r.height + 2, BufferedImage.TYPE_INT_ARGB);

        Graphics2D gc = (Graphics2D) image.getGraphics();
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        PaintableShape paintable;
        DrawingShape shape;
        for (int i = 0; i < getShapeCount(); i++) {
            shape = getShape(i);
            paintable = drawer.getPaintableShape(shape);
            // Each shape is painted relative to the shared bounds origin, and the translation is
            // undone after every shape so offsets don't add up across iterations.
            gc.translate(-r.x, -r.y);
            paintable.paint(gc);
            gc.translate(r.x, r.y);
        }
        gc.dispose();

        try {
            com.tf.common.imageutil.util.ImageEncoder.encode(image, out, 0);
        }
        catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            if (Debug.ENABLED) {
                System.err.println("Unsupported image format !");
            }
            e.printStackTrace();
        }
    }


    public int getSequence() {
        return sequence;
    }


    public void setSequence(int next) {
        this.sequence = next;
    }


    public boolean isMarked() {
        return marked;
    }


    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
