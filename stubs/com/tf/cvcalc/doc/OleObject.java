// Stand-in for the host spreadsheet program's embedded OLE object.
package com.tf.cvcalc.doc;

public class OleObject {
}
