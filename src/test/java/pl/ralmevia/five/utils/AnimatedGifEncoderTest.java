/*
 * Robolectric test of AnimatedGifEncoder. It writes a header, three 40 by 30 frames and a trailer
 * into memory. Each frame is a solid red, green or blue fill with one white pixel. The bytes are
 * then decoded with the JDK's ImageIO GIF reader to check the frame count, the size and a pixel of
 * the last frame.
 */
package pl.ralmevia.five.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnimatedGifEncoderTest {

    @Test
    public void framesDecodeWithTheirCountAndSize() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AnimatedGifEncoder.start(out);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // A second colour, so each frame holds more than one colour.
            bitmap.setPixel(5, 5, Color.WHITE);
            // The third argument is true only for the first frame.
            out.write(AnimatedGifEncoder.createFrame(bitmap, 100, i == 0, 10));
        }
        AnimatedGifEncoder.finish(out);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            reader.setInput(in);
            // true makes the reader scan the whole stream to count frames.
            assertEquals(3, reader.getNumImages(true));
            assertEquals(40, reader.getWidth(2));
            assertEquals(30, reader.getHeight(2));
            // Opaque blue, the third frame's fill, read at a point away from the white pixel.
            assertEquals(0xFF0000FF, reader.read(2).getRGB(20, 20));
        }
    }
}
