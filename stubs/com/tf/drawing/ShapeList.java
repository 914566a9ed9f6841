// Stand-in for the host spreadsheet program's shape list: the shapes of a sheet or of a group.
// It is itself a shape (a group), and the root list holds the pool of picture images.
package com.tf.drawing;

import com.tf.common.imageutil.ImageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShapeList extends Shape implements IShapeList {
    private final List<Shape> shapes = new ArrayList<>();
    private final ImagePool images = new ImagePool();

    public ShapeList() {
        setShapeType(0);
    }

    public int size() { return shapes.size(); }
    public Shape get(int index) { return shapes.get(index); }

    /** Adds the shape; a shape keeps the first list it was put in as its container. */
    public void add(Shape shape) {
        shapes.add(shape);
        if (shape.container == null) {
            shape.container = this;
        }
    }

    public ShapeList getRoot() { return container == null ? this : container.getRoot(); }
    public ImagePool getImagePool() { return getRoot().images; }

    /** The group below this list that holds the shape, or null when it is not in a group. */
    public ShapeList getParentGroup(Shape shape) {
        for (Shape s : shapes) {
            if (s instanceof ShapeList) {
                ShapeList group = (ShapeList) s;
                if (group.shapes.contains(shape)) {
                    return group;
                }
                ShapeList inner = group.getParentGroup(shape);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Picture images by name. */
    public static class ImagePool extends HashMap<String, ImageData> {
        public ImageData getImage(String name) { return get(name); }
    }
}
