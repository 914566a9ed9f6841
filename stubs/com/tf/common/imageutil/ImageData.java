// Stand-in for the host spreadsheet program's stored picture: its bytes and format
// (1 JPEG, 2 PNG with transparency, 4 PNG).
package com.tf.common.imageutil;

public class ImageData {
    private final byte[] bytes;
    private final int format;

    public ImageData(byte[] bytes, int format) {
        this.bytes = bytes;
        this.format = format;
    }

    public byte[] getBytes() { return bytes; }
    public int getFormat() { return format; }
}
