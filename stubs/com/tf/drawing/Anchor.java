// Stand-in for the host spreadsheet program's shape anchor type.
package com.tf.drawing;

public interface Anchor {
}
