package pl.ralmevia.five.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.caverock.androidsvg.SVG;
import com.jb.smartkit.smartdatabase.database.SmartModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import pl.ralmevia.five.Backend;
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
import static org.robolectric.Shadows.shadowOf;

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
        // One permit is shared by both adds. Each returned Runnable is run inline, so each gesture
        // is loaded before the next line.
        Semaphore semaphore = new Semaphore(1);
        view.addGesture(gestureWithFace(21), false, semaphore, 1).run();
        view.setMimicry(face("#ff0000"));
        view.addGesture(gestureWithFace(22), false, semaphore, 2).run();
        view.setMimicry(face("#0000ff"));

        // toGif writes into the pictures folder, which need not exist under Robolectric.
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
        // the sad mouth (mimicries/6.svg) where the default face shows skin
        assertEquals(0xFF333333, show("sad", mimicry(6)).getPixel(100, 146));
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

    /** The composer changes the expression it added last: the face slot shows the new one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changedExpressionReplacesTheLastOne() throws Exception {
        GestureView view = view("sad", mimicry(1));
        view.changeLastMimicry(mimicry(6));
        // the sad mouth, where the first expression (mimicries/1.svg) shows skin
        assertEquals(0xFF333333, draw(view, 200).getPixel(100, 146));
    }

    /** The intro plays one gesture of several: once it ends, that gesture's last frame stays. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void singleGestureEndsOnItsOwnLastFrame() throws Exception {
        GestureView view = view("hello", null);
        view.addGesture(imported("sad"), false, new Semaphore(1), 2).run();
        // The view is attached to an activity so that its animation can run as on screen.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        AtomicBoolean ended = new AtomicBoolean();
        GestureView.OnAnimationListener listener = new GestureView.OnAnimationListenerAdapter() {
            @Override
            public void onEnd(boolean current) {
                ended.set(true);
            }
        };
        // started again until the view's frame thread is up, with the clock let on for the frames
        Backend.await(5000, () -> {
            if (!view.isRunning() && !ended.get()) {
                view.startAnimation(0, listener, true);
            }
            // Each try moves the main looper on by 100 ms, so the posted frame steps run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The test waits for the end callback and for the view to stop. A started animation
            // alone is not enough.
            return ended.get() && !view.isRunning();
        });
        // hello's second frame: the hand down, under the arm
        assertEquals(0xFFD8DBCA, draw(view, 200).getPixel(135, 150));
    }

    /** A GIF of a view wider than the GIF holds the whole frame, scaled to the GIF. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifOfALargeViewHoldsTheWholeFrame() throws Exception {
        GestureView view = view("hello", null);
        // Drawn 1000 px wide, the view is larger than the GIF. The GIF must scale the frame down,
        // not crop it.
        draw(view, 1000);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        long time = System.currentTimeMillis();
        assertTrue(view.toGif(time));

        BufferedImage frame = ImageIO.read(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "five_" + time + ".gif"));
        // the arm (arm.svg: 62..72 x 40..70 of 100) in the middle of its bar
        assertEquals(0x538C94, frame.getRGB(335, 275) & 0xFFFFFF);
    }

    /** The view draws its faces while a loader clears and rebuilds its list on another thread. */
    @Test
    public void drawsWhileALoaderRebuildsTheList() throws Exception {
        GestureView view = new GestureView(RuntimeEnvironment.getApplication());
        SVG face = SVG.getFromAsset(RuntimeEnvironment.getApplication().getAssets(), "mimicries/6.svg");
        Gesture text = new Gesture();
        text.setSimpleText(true);
        text.setName("hi");
        AtomicBoolean loading = new AtomicBoolean(true);
        // The loader clears and refills the list over and over with a new time each round, while
        // this thread draws face 0.
        Thread loader = new Thread(() -> {
            for (long time = 1; loading.get(); time++) {
                view.removeAll();
                for (int i = 0; i < 20; i++) {
                    view.addGesture(text, false, new Semaphore(1), time).run();
                }
                view.setMimicry(face);
            }
        });
        loader.start();
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // This test has no assertion. It fails only if drawMimicry throws during the racing
        // second.
        try {
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
                view.drawMimicry(canvas, 0);
            }
        } finally {
            // Stopping and joining the loader even when drawing throws keeps the loader thread
            // from outliving the test.
            loading.set(false);
            loader.join();
        }
    }

    /** Imports the gesture from its assets as the loading screen does. */
    private static Gesture imported(String folder) throws Exception {
        List<SmartModel> models = new LinkedList<>();
        Gesture parsed = new GestureXMLParser(models).parse(RuntimeEnvironment.getApplication().getAssets()
                .open("gestures/" + folder + "/animation.xml"));
        parsed.setFolderName("gestures/" + folder);
        SmartModel.saveAll(models, ThisApplication.getMainDatabase());
        // The gesture is read back from the database, so the view gets it as stored, with its
        // frames.
        return Gesture.getFirst(Gesture.class, ThisApplication.getMainDatabase(), "ID = %d", parsed.getId());
    }

    private static GestureView view(String folder, Mimicry expression) throws Exception {
        GestureView view = new GestureView(RuntimeEnvironment.getApplication());
        view.addGesture(imported(folder), false, new Semaphore(1), 1).run();
        if (expression != null) {
            view.setMimicry(expression);
        }
        return view;
    }

    /** Lays the view out size px wide and draws it. */
    private static Bitmap draw(GestureView view, int size) {
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap show(String folder, Mimicry expression) throws Exception {
        return draw(view(folder, expression), 200);
    }

    /**
     * Only the id is set. The tests take id n to be mimicries/n.svg.
     */
    private static Mimicry mimicry(int id) {
        Mimicry mimicry = new Mimicry();
        mimicry.setId(id);
        return mimicry;
    }

    /**
     * This builds a gesture with one 100 ms frame whose only layer is of type MIME, the face slot.
     * The layer's parent id and order match the gesture id and the frame order 0.
     */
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

    /**
     * A 10x10 circle of one colour, so each expression is told apart by its colour.
     */
    private static SVG face(String color) throws Exception {
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">"
                + "<circle cx=\"5\" cy=\"5\" r=\"5\" fill=\"" + color + "\"/></svg>";
        return SVG.getFromInputStream(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
    }
}
