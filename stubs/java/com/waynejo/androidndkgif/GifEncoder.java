// Stand-in for the unserved native encoder library com.waynejo:androidndkgif (no artifact is served).
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.ralmevia.five.utils.AnimatedGifEncoder;

/**
 * Only what GestureView uses: init opens the file and writes the header, each encodeFrame
 * appends one frame, close writes the trailer. The encoding itself is AnimatedGifEncoder's.
 */
public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    private FileOutputStream out;
    private int width;
    private int height;
    private boolean first;

    /**
     * encodingType is ignored, where the library picks a different encoder per type.
     */
    public boolean init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        first = true;
        out = new FileOutputStream(path);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        AnimatedGifEncoder.start(header);
        return write(header.toByteArray());
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (out == null) {
            return false;
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        boolean written = write(AnimatedGifEncoder.createFrame(bitmap, delayMs, first, 10));
        first = false;
        return written;
    }

    public void close() {
        if (out == null) {
            return;
        }
        ByteArrayOutputStream trailer = new ByteArrayOutputStream();
        AnimatedGifEncoder.finish(trailer);
        write(trailer.toByteArray());
        try {
            out.close();
        } catch (IOException ignored) {
            // like the native encoder, a failed close is not reported
        }
        out = null;
    }

    private boolean write(byte[] bytes) {
        try {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
