// Stand-in for the host spreadsheet program's debug switch: off unless the system property
// tf.debug is true. The host's code reads it under three names.
package com.tf.common.debug;

public class Debug {
    public static final boolean enabled = Boolean.getBoolean("tf.debug");
    public static final boolean ENABLED = enabled;
    public static final boolean DEBUG = enabled;
}
