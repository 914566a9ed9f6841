// Stand-in for the host spreadsheet program's drawing shape: type (75 is a picture), anchor,
// fill colour, rotation, visibility, properties and, for a picture, the name of its image.
package com.tf.drawing;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class DrawingShape {
    private int shapeType = 1;
    private Anchor anchor;
    public Color fill = Color.GRAY;
    public double rotation;
    public boolean hidden;
    private final Map<Object, Object> properties = new HashMap<>();
    ShapeList container;
    private String imageName;

    public DrawingShape() {
        properties.put(Shape.SCALE_HORIZONTAL, 21600);
        properties.put(Shape.SCALE_VERTICAL, 21600);
    }

    public int getShapeType() { return shapeType; }
    public void setShapeType(int type) { shapeType = type; }
    public Anchor getAnchor() { return anchor; }
    public void setAnchor(Anchor anchor) { this.anchor = anchor; }
    public boolean isHidden() { return hidden; }
    public double getRotation() { return rotation; }
    public Object getProperty(Object key) { return properties.get(key); }
    public void setProperty(Object key, Object value) { properties.put(key, value); }
    public ShapeList getContainer() { return container; }

    /** Makes this shape a picture of the named image in the root list's image pool. */
    public void setPicture(String name) {
        shapeType = 75;
        imageName = name;
    }

    public DrawingShape getPictureFormat() { return this; }
    public String getImageName() { return imageName; }
}
