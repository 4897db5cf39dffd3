package pl.ralmevia.ui.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifViewTest {

    /** Playback goes on to the next object after all objects were removed and new ones added. */
    @Test
    public void playsOnAfterAllObjectsWereReplacedWhilePlaying() throws Exception {
        GifView view = new GifView(RuntimeEnvironment.getApplication());
        // Laid out by hand, the view has a 200x200 size without a parent.
        view.layout(0, 0, 200, 200);
        view.addDrawableObject(text("a", Color.RED));
        view.start();
        draw(view);
        view.removeAllDrawableObjects();
        Thread.sleep(1600); // the pending frame switch (1100 ms) fires with no object left
        view.addDrawableObject(text("a", Color.RED));
        view.addDrawableObject(text("b", Color.BLUE));
        // After the replacement, playback starts again from the first object added, the red one.
        assertTrue(has(draw(view), Color.RED));
        Thread.sleep(1600);
        // Only a later frame switch can show blue, so this confirms playback goes on.
        assertTrue(has(draw(view), Color.BLUE));
    }

    /** Text is drawn in the colour set, white too, with lines as far apart as the text size. */
    @Test
    public void textIsDrawnInTheColourAndSizeSet() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        TextLayer layer = new TextLayer(60, "abcdefghijklmnop qr", -1);
        layer.setTextColor(Color.WHITE);
        layer.draw(canvas, null, 200, 200);
        assertTrue(has(bitmap, Color.WHITE));
        // a blank row between the first line's descenders and the second line's letters
        int first = -1, last = -1;
        boolean gap = false;
        for (int y = 0; y < 200; y++) {
            boolean inked = false;
            for (int x = 0; x < 200; x++) {
                // Any pixel that is not black counts as ink, anti-aliased edges included.
                inked |= bitmap.getPixel(x, y) != Color.BLACK;
            }
            if (inked) {
                // A gap is a blank row that comes after earlier ink and before the current inked
                // row.
                gap |= last >= 0 && last < y - 1;
                last = y;
                first = first < 0 ? y : first;
            }
        }
        assertTrue("lines overlap: ink from " + first + " to " + last, gap);
    }

    private static TextObject text(String text, int color) {
        TextObject object = new TextObject(60, text, color);
        // Marked prepared, the object is drawn at once without loading.
        object.setPrepared(true);
        return object;
    }

    private static Bitmap draw(GifView view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean has(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
