// Stand-in for the host spreadsheet program's image encoder, on javax.imageio: type 0 GIF, 1 JPEG,
// 4 PNG.
package com.tf.common.imageutil.util;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public class ImageEncoder {

    public static void encode(BufferedImage image, OutputStream out, int type) throws IOException {
        String format = type == 0 ? "gif" : type == 1 ? "jpg" : type == 4 ? "png" : null;
        if (format == null || !ImageIO.write(image, format, out)) {
            throw new IllegalArgumentException("no encoder for image type " + type);
        }
    }
}
