// Stand-in for the host spreadsheet program's view of a writer's progress.
package com.tf.cvcalc.ctrl.filter;

public interface WriteStatus {
    int getFileType();
    int getDepth();
    int getWriteState();
}
