package pl.ralmevia.five.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View.MeasureSpec;

import com.caverock.androidsvg.SVG;
import com.jb.smartkit.smartdatabase.database.SmartModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.Layer;
import pl.ralmevia.five.database.models.Mimicry;
import pl.ralmevia.five.xml.GestureXMLParser;
import pl.ralmevia.ui.gif.MetaInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GestureViewTest {

    /**
     * A message of two gestures, each followed by its own expression, as GestureView loads a
     * saved message: in the GIF each gesture's face slot takes the expression after that gesture.
     */
    @Test
    public void gifDrawsEachGestureWithItsOwnExpression() throws Exception {
        List<Integer> faces = new ArrayList<>();
        GestureView view = new GestureView(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean drawMimicry(Canvas canvas, int position, boolean firstDraw) {
                faces.add(position);
                return super.drawMimicry(canvas, position, firstDraw);
            }
        };
        Semaphore semaphore = new Semaphore(1);
        view.addGesture(gestureWithFace(21), false, semaphore, 1).run();
        view.setMimicry(face("#ff0000"));
        view.addGesture(gestureWithFace(22), false, semaphore, 2).run();
        view.setMimicry(face("#0000ff"));

        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        assertTrue(view.toGif(System.currentTimeMillis()));
        // the packages: gesture 21, its face, gesture 22, its face
        assertEquals(Arrays.asList(0, 2), faces);
    }

    /** The catalogue's hello gesture on screen: each frame has two image layers, hand and arm. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsEveryImageLayerOfAFrame() throws Exception {
        // arm.svg, the second image layer, in the middle of its bar
        assertEquals(0xFF538C94, show("hello", null).getPixel(134, 110));
    }

    /** The catalogue's sad gesture with the sad expression, added as the composer adds them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsTheChosenExpressionInTheFrame() throws Exception {
        Mimicry sad = new Mimicry();
        sad.setId(6);
        // the sad mouth (mimicries/6.svg) where the default face shows skin
        assertEquals(0xFF333333, show("sad", sad).getPixel(100, 146));
    }

    /** A frame marked unprepared, so that its images load again, no longer reports itself prepared. */
    @Test
    public void aFrameMarkedUnpreparedIsNoLongerPrepared() {
        Frame frame = gestureWithFace(23).getFrames().get(0);
        frame.setPrepared(true);
        assertTrue(frame.isPrepared());

        frame.setPrepared(false);
        assertFalse(frame.isPrepared());
    }

    /** Imports the gesture from its assets as the loading screen does and draws it 200 px wide. */
    private static Bitmap show(String folder, Mimicry expression) throws Exception {
        List<SmartModel> models = new LinkedList<>();
        Gesture parsed = new GestureXMLParser(models).parse(RuntimeEnvironment.getApplication().getAssets()
                .open("gestures/" + folder + "/animation.xml"));
        parsed.setFolderName("gestures/" + folder);
        SmartModel.saveAll(models, ThisApplication.getMainDatabase());
        Gesture gesture = Gesture.getFirst(Gesture.class, ThisApplication.getMainDatabase(), "ID = %d", parsed.getId());

        GestureView view = new GestureView(RuntimeEnvironment.getApplication());
        view.addGesture(gesture, false, new Semaphore(1), 1).run();
        if (expression != null) {
            view.setMimicry(expression);
        }
        int size = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Gesture gestureWithFace(long id) {
        Gesture gesture = new Gesture();
        gesture.setId(id);
        gesture.setName("g" + id);
        gesture.setFolderName("gestures/test_g" + id);
        Frame frame = new Frame();
        frame.setParentId(id);
        frame.setOrder(0L);
        frame.setMilliseconds(100L);
        Layer slot = new Layer();
        slot.setId(1L);
        slot.setParentId(id);
        slot.setParentOrder(0L);
        slot.setType(MetaInfo.MIME.ordinal());
        SmartModel.saveAll(Arrays.asList(gesture, frame, slot), ThisApplication.getMainDatabase());
        return gesture;
    }

    private static SVG face(String color) throws Exception {
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">"
                + "<circle cx=\"5\" cy=\"5\" r=\"5\" fill=\"" + color + "\"/></svg>";
        return SVG.getFromInputStream(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
    }
}
