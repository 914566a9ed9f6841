// Stand-in for the host spreadsheet program's shape holding an embedded OLE object.
package com.tf.cvcalc.doc;

import com.tf.drawing.Shape;

public class OleShape extends Shape {
    private Object embedded;

    public OleShape(Object embedded) {
        this.embedded = embedded;
    }

    public Object getEmbeddedObject() { return embedded; }
}
