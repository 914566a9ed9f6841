// Stand-in for the host spreadsheet program's renderer of one shape, painted plainly: a picture's
// image, a group's shapes, or any other shape as its outline filled with its colour.
package com.tf.drawing;

import com.tf.common.imageutil.ImageData;
import com.tf.cvcalc.doc.SheetAnchor;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PaintableShape {
    private final DrawingShape shape;
    private final Rectangle outline;

    PaintableShape(DrawingShape shape) {
        this.shape = shape;
        this.outline = ((SheetAnchor) shape.getAnchor()).toPixels(1.0F);
    }

    /** The outline in sheet pixels. */
    public java.awt.Shape getOutline() { return outline; }

    public void paint(Graphics2D g) {
        if (shape instanceof ShapeList) {
            ShapeList list = (ShapeList) shape;
            for (int i = 0; i < list.size(); i++) {
                new PaintableShape(list.get(i)).paint(g);
            }
        } else if (shape.getShapeType() == 75) {
            ImageData data = shape.getContainer().getImagePool().getImage(shape.getImageName());
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(data.getBytes()));
                g.drawImage(image, outline.x, outline.y, outline.width, outline.height, null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            g.setColor(shape.fill);
            g.fill(outline);
            g.setColor(shape.fill.darker());
            g.draw(outline);
        }
    }
}
