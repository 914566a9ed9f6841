/*
 * Models one CSS class rule for the HTML output: a selector taken from an explicit name or built
 * from a fixed prefix and a numeric id, plus property name/value pairs. addProperty records names
 * in call order and values by name, and toString renders them in that order as one rule block, or
 * as an empty string when no property was added.
 */
package com.tf.calc.view.filter.html.write;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a class style rule for html output.
 */
class CssStyleRule {
    private static final String CLASS_PREFIX = "tf";
    /**
     * Used for the selector only when name is null; for example, id 12 gives "tf12".
     */
    private short id;
    private String name;
    /**
     * When false, toString starts the block with a mso-style-parent:style0 declaration before the
     * properties.
     */
    private boolean inheritsParent;

    private String fontFamily;
    private String fontCharset;

    /**
     * Both collections are created together on the first addProperty call, so a null map means the
     * rule has no properties.
     */
    private List propertyNames;
    private Map propertyValues;

    /**
     * Constructor.
     */
    public CssStyleRule(short id, String name, boolean inheritsParent) {
        this.id = id;
        this.name = name;
        this.inheritsParent = inheritsParent;
    }

    /**
     * Constructor.
     */
    public CssStyleRule(short id, boolean inheritsParent) {
        this.id = id;
        this.inheritsParent = inheritsParent;
    }

    /**
     * Get the name of this class style rule
     */
    public String getSelectorName() {

        if (name != null) {
            return name;
        } else {
            return CLASS_PREFIX + id;
        }
    }

    /**
     * Get the name which can be used as a selector of css.
     */
    public String getSelector() {

        if (name != null) {
            return '.' + name;
        } else {
            return '.' + CLASS_PREFIX + id;
        }
    }

    /**
     * Add a property.
     * @param n property name
     * @param v property value
     */
    public void addProperty(String n, String v) {
        if (propertyValues == null) {
            propertyNames = new LinkedList();
            propertyValues = new Hashtable();
        }
        // Name and value are later joined with nothing between them, so the separator must be
        // inside one of them: "color:" and "red" render as color:red. Adding a name twice lists it
        // twice, with the later value both times.
        propertyNames.add(n);
        propertyValues.put(n, v);
    }

    /**
     * Returns a string representation of the object.
     */
    @Override
    public String toString() {
        if (propertyValues != null) {
            StringBuffer buf = new StringBuffer(getSelector());

            if (inheritsParent) {
                buf.append("\n\t{");
            } else {
                buf.append("\n\t{mso-style-parent:style0;\n\t");
            }

            String n;
            int size = propertyNames.size();

            for (int i = 0; i < size; i++) {
                n = (String)propertyNames.get(i);
                if (i < size - 1) {
                    buf.append(n);
                    buf.append(propertyValues.get(n));
                    buf.append(";\n\t");
                } else {
                    buf.append(n);
                    buf.append(propertyValues.get(n));
                    buf.append(";}\n");
                }
            }

            return buf.toString();
        }

        return "";
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontCharset() {
        return fontCharset;
    }

    public boolean hasProperties() {
        if (propertyValues != null) {
            return true;
        }

        return false;
    }
}
