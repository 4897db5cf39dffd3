/*
 * Plays and records animated gestures inside a circular, square view. Each entry in the gesture
 * list is one of three kinds of package: a run of SVG frames with a display time per frame, a
 * single text card, or a mimicry package that holds one face SVG. The loader runnables build these
 * packages on background threads while holding measureGestureMutex, and the caller's semaphore
 * orders the loaders among themselves. onAttachedToWindow starts a looper thread, and
 * startAnimation has to run after that. Its posted steps call moveToFrame, which advances
 * currentGesture and currentFrame so that onDraw redraws. toGif renders the same packages into a
 * GIF file.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.Layer;
import pl.ralmevia.five.database.models.Message;
import pl.ralmevia.five.database.models.MessageGesture;
import pl.ralmevia.five.database.models.Mimicry;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.ui.gif.MetaInfo;

public class GestureView extends View {

    public static final int DEFAULT_GESTURE = 3;
    /**
     * When true, each SVG's document size is set to the target area before it renders: the view's
     * measured size on screen, GIF_SIZE in the GIF.
     */
    private static final boolean CUT_SVG_TO_SIZE = true;
    /**
     * Display time in milliseconds for a frame whose stored milliseconds value is null.
     */
    private static final long DEFAULT_TIME = 500;
    /**
     * Width and height of the GIF and its bitmap in pixels. It is a float because it also feeds
     * setDocumentWidth and the clip circle's geometry.
     */
    private static final float GIF_SIZE = 500f;
    /**
     * Used as the text size of textPaint and as the line spacing in drawTextToCanvas.
     */
    private static final int GIF_TEXT_SIZE = 30;
    // Loaders rebuild the list on their own threads while the UI thread draws from it, so each
    // reader iterates a snapshot.
    private List<GesturePackage> gestures = new CopyOnWriteArrayList<>();
    /**
     * Index into gestures of the package onDraw shows. It is written by moveToFrame, the loaders,
     * remove, removeAll and setCurrentGestureAndFrame.
     */
    private int currentGesture;
    /**
     * Index into the current package's svgContent. For a text package it stays 0.
     */
    private int currentFrame;
    /**
     * Playback generation counter. startAnimation and resetAnimation increment it, and a posted
     * step whose captured value no longer matches leaves the indices alone and ends.
     */
    private long globalAnimateTimer;
    /**
     * Handler on the looper thread started in onAttachedToWindow. It is null until that thread
     * runs and again after detach, and postFrame does nothing while it is null.
     */
    private Handler frameHandler;
    /**
     * Read by each posted step before it advances. Setting it ends the run at the next step.
     */
    private boolean stop;
    private boolean isRunning;
    private int parentWidth;
    private int parentHeight;
    private OnLoadListener onLoadListener;
    private boolean isLoaded;
    /**
     * One-permit semaphore around structural changes to gestures and around moveToFrame's reads.
     * It is not reentrant, so code that already holds it must not acquire it again.
     */
    private Semaphore measureGestureMutex = new Semaphore(1);
    /**
     * False while toGif runs. onDraw then skips all gesture drawing.
     */
    private boolean render = true;
    private boolean isTextMessageShow;
    private OnTextMessage onTextMessage;
    /**
     * Face drawn for mimicry placeholders when no mimicry package lies at or after the current
     * index.
     */
    private GesturePackage defaultMimicry;
    private Bitmap logo;
    private Message message;
    private boolean onlyShow;
    /**
     * Largest time passed to any loadGestures runnable that has started. A loader that finishes
     * while a larger time is recorded skips the listener and the index reset.
     */
    private long nextInQueue;
    /**
     * Loader thread that onDetachedFromWindow interrupts.
     */
    private Thread runningThread;
    /**
     * onDraw draws text packages only after setDrawText has set this.
     */
    private boolean drawText;
    private Paint textPaint;
    /**
     * Package built by addGestureNeutral. onDraw shows its first frame when there is nothing else
     * to show.
     */
    private GesturePackage neutral;
    private boolean sizeMeasured;
    /**
     * Set by onMeasure once neutral has a frame. The not-loaded branch of onDraw waits for it.
     */
    private boolean neutralLoaded;

    /**
     * Every constructor ends in init, so each view parses the default face SVG while it is being
     * constructed.
     */
    public GestureView(Context context) {
        super(context);
        init();
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLogo(ParseUtils.getLogo());
        // Drawing goes through a software layer, which onDraw's circular clip and the SVG
        // rendering then use.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(GIF_TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Returns null if the raw resource fails to parse.
        defaultMimicry = loadMimicry(getContext(), R.raw.face_4);
    }

    /**
     * A null bitmap hides logo placeholders, because onDraw and toGif both check logo before
     * calling drawLogo.
     */
    public void setLogo(Bitmap bitmap) {
        logo = bitmap;
        invalidate();
    }

    /**
     * Parses a raw SVG resource and wraps it with createMimicry. A parse failure or a null SVG
     * gives null.
     */
    public static GesturePackage loadMimicry(Context context, int res) {
        try {
            SVG svg = SVG.getFromResource(context, res);
            if (svg != null) {
                return createMimicry(svg);
            }
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the resource variant, but reads the SVG from an asset path. Every exception, I/O
     * included, gives null.
     */
    public static GesturePackage loadMimicry(AssetManager manager, Mimicry mimicry) {
        try {
            SVG svg = SVG.getFromAsset(manager, mimicry.getPath());
            if (svg != null) {
                return createMimicry(svg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends at the end of the list without taking the mutex and without invalidating. A null
     * package is not added.
     */
    public void setMimicry(Mimicry mimicry) {
        GesturePackage mime = loadMimicry(getContext().getAssets(), mimicry);
        if (mime != null) {
            this.gestures.add(mime);
        }
    }

    /**
     * Parse failures and read failures are printed, and the list is left unchanged.
     */
    public void changeLastMimicry(Mimicry mimicry) {
        try {
            // The path is an asset path, as setMimicry and loadMessage read it.
            SVG svg = SVG.getFromAsset(getContext().getAssets(), mimicry.getPath());
            if (svg != null) {
                changeLastMimicry(svg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SVGParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends the package without a null check on the SVG, so a null SVG adds a package whose
     * isMimicry is false.
     */
    public void setMimicry(SVG svg) {
        gestures.add(createMimicry(svg));
    }

    /**
     * Builds a package with no frames and a single time of 0, which is what makes it a mimicry
     * package. With zero frames, moveToFrame's bound is 0, so any step onto it passes straight to
     * the next package after a delay of 0. onDraw draws only the clipped background for it.
     */
    public static GesturePackage createMimicry(SVG svg) {
        GesturePackage mime = new GesturePackage();
        mime.mimicry = svg;
        mime.svgContent = new LinkedList<>();
        mime.times = new LinkedList<>();
        mime.times.add(0L);
        return mime;
    }

    /**
     * Scans the whole list and keeps the last package whose isMimicry is true, then swaps its SVG
     * in place. If no package matches, it only invalidates.
     */
    public void changeLastMimicry(SVG svg) {
        GesturePackage mime = null;
        for (GesturePackage gesturePackage : gestures) {
            if (gesturePackage.isMimicry()) {
                mime = gesturePackage;
            }
        }
        if (mime != null) {
            mime.mimicry = svg;
        }
        invalidate();
    }

    /**
     * Removes the package at from and inserts it at to, counted in the shortened list. For
     * example, move(0, 2) on [A, B, C] gives [B, C, A]. If from is out of range the list is
     * unchanged. currentGesture is not adjusted.
     */
    public void move(int from, int to) {
        try {
            measureGestureMutex.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        try {
            GesturePackage tmpGesture = gestures.remove(from);
            gestures.add(to, tmpGesture);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } finally {
            measureGestureMutex.release();
        }
    }

    /**
     * If the removed index is at or before the current one, currentGesture steps back so that the
     * same package stays current. For example, with current 3, remove(1) makes it 2, and the frame
     * restarts at 0. Exceptions from the remove are logged, and the permit is released in finally.
     * The view redraws only when the list becomes empty.
     */
    public synchronized void remove(int from) {
        try {
            measureGestureMutex.acquire();
            gestures.remove(from);
            if (this.currentGesture >= from) {
                this.currentFrame = 0;
                this.currentGesture--;
            }
            if (gestures.size() == 0) {
                postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            measureGestureMutex.release();
        }
    }

    /**
     * Clears every package and resets both indices to 0, then redraws (onDraw falls back to the
     * neutral frame).
     */
    public void removeAll() {
        try {
            measureGestureMutex.acquire();
            this.gestures.clear();
            this.currentFrame = 0;
            this.currentGesture = 0;
            postInvalidate();
            measureGestureMutex.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one gesture in a bundle and returns loadGestures with withoutClean set, so running the
     * Runnable appends instead of replacing. The caller chooses the thread that runs it.
     */
    public Runnable addGesture(Gesture gesture, boolean onlyShow, Semaphore semaphore, long time) {
        List<GestureBundle> list = new LinkedList<>();
        GestureBundle bundle = new GestureBundle();
        bundle.gesture = gesture;
        list.add(bundle);
        return loadGestures(list, onlyShow, semaphore, time, true);
    }

    /**
     * Returns a Runnable that the caller runs on its own thread. It waits for the caller's
     * semaphore, then replaces the list (or appends to it when withoutClean is true) under
     * measureGestureMutex, and marks the view as loaded. If a loader with a larger time has
     * already started, this one stops there. For example, if A (time 1) and B (time 2) start
     * together, A finishes silently and B notifies the listener and redraws.
     */
    public Runnable loadGestures(Collection<GestureBundle> gestures, boolean onlyShow, Semaphore semaphore, long time, boolean withoutClean) {
        return () -> {
            Log.d("GestureView", "ADD pre size=" + GestureView.this.gestures.size());
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            boolean wasAcquired = false;
            boolean wasGestureAcquired = false;
            try {
                // Recorded before waiting on the semaphore, so a later loader still queued behind
                // the semaphore already marks earlier ones as superseded.
                if (time > nextInQueue) {
                    nextInQueue = time;
                }
                semaphore.acquire();
                wasAcquired = true;
                runningThread = Thread.currentThread();
                measureGestureMutex.acquire();
                wasGestureAcquired = true;
                if (!withoutClean) this.gestures.clear();
                addGestures(gestures, onlyShow);
                measureGestureMutex.release();
                wasGestureAcquired = false;
                // startAnimation refuses while onlyShow is set.
                GestureView.this.onlyShow = onlyShow;
                GestureView.this.isLoaded = true;
                // Clears the running flag so that startAnimation can start a new run over the
                // loaded list.
                isRunning = false;
                if (nextInQueue > time) {
                    runningThread = null;
                    semaphore.release();
                    wasAcquired = false;
                    Log.d("GestureView", "ADD next in queue size=" + GestureView.this.gestures.size());
                } else {
                    // The index reset happens only when the list was cleared. An append keeps the
                    // current position.
                    if (onLoadListener != null) onLoadListener.onLoad(null);
                    if (!withoutClean) {
                        GestureView.this.currentGesture = 0;
                        GestureView.this.currentFrame = 0;
                    }
                    postInvalidate();
                    runningThread = null;
                    semaphore.release();
                    wasAcquired = false;
                    Log.d("GestureView", "ADD post size=" + GestureView.this.gestures.size());
                }
            } catch (InterruptedException e) {
                if (wasAcquired) semaphore.release();
                if (wasGestureAcquired) measureGestureMutex.release();
                Log.d("GestureView", "ADD interrupted");
            } catch (Exception ex) {
                if (wasAcquired) semaphore.release();
                if (wasGestureAcquired) measureGestureMutex.release();
                Log.d("GestureView", "ADD exception " + ex);
            }
        };
    }

    /**
     * Returns a Runnable that appends one package per gesture under the mutex, with no caller
     * semaphore and no queue check. It always reports the load and resets to the first frame of
     * the first package.
     */
    public Runnable loadGesturesFromAssets(Collection<Gesture> gestures) {
        return () -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            boolean wasGestureAcquired = false;
            try {
                runningThread = Thread.currentThread();
                measureGestureMutex.acquire();
                wasGestureAcquired = true;
                addGesturesFromAssets(gestures);
                measureGestureMutex.release();
                wasGestureAcquired = false;
                GestureView.this.onlyShow = GestureView.this.onlyShow;
                GestureView.this.isLoaded = true;
                isRunning = false;
                if (onLoadListener != null) onLoadListener.onLoad(null);
                GestureView.this.currentGesture = 0;
                GestureView.this.currentFrame = 0;
                postInvalidate();
                runningThread = null;
            } catch (InterruptedException e) {
                if (wasGestureAcquired) measureGestureMutex.release();
                Log.d("GestureView", "ADD interrupted");
            } catch (Exception ex) {
                if (wasGestureAcquired) measureGestureMutex.release();
                Log.d("GestureView", "ADD exception " + ex);
            }
        };
    }

    /**
     * Starts its own thread and does nothing if no message is set. The database reads happen while
     * holding only the caller's semaphore, and the mutex is taken just for the swap. The list is
     * then replaced by the message's packages in row order, and the transcript of the rows goes to
     * the listener.
     */
    public void loadMessage(boolean onlyShow, Semaphore semaphore) {
        Runnable runnable = () -> {
            if (message != null) {
                boolean wasAcquired = false;
                boolean wasGestureAcquired = false;
                try {
                    // Set before waiting on the semaphore, so a detach can interrupt the thread
                    // while it waits.
                    runningThread = Thread.currentThread();
                    semaphore.acquire();
                    wasAcquired = true;
                    LinkedList<GestureBundle> gestureBundles = new LinkedList<>();
                    List<MessageGesture> messageGestures = MessageGesture.get(MessageGesture.class, ThisApplication.getUserDatabase(), "%s = '%s'", "MESSAGE_ID", message.getId());
                    for (MessageGesture messageGesture : messageGestures) {
                        // Type 1 rows load the gesture records with that ID. Any other type
                        // becomes a text gesture whose name is the row's text.
                        if (messageGesture.getType() == 1) {
                            GestureBundle bundle = new GestureBundle();
                            bundle.gestureList = Gesture.get(Gesture.class, ThisApplication.getMainDatabase(), "%s = %d", "ID", messageGesture.getGestureId());
                            gestureBundles.add(bundle);
                        } else {
                            Gesture gesture = new Gesture();
                            gesture.setSimpleText(true);
                            gesture.setName(messageGesture.getText());
                            GestureBundle gestureBundle = new GestureBundle();
                            gestureBundle.gesture = gesture;
                            gestureBundles.add(gestureBundle);
                        }
                        // A row with a mimicry ID adds a separate mimicry package right after its
                        // gesture or text. drawMimicry then finds that package when the gesture
                        // before it is drawn. A missing record adds nothing.
                        Integer mimicryId = messageGesture.getMimicry();
                        if (mimicryId != null) {
                            Mimicry mimicry = Mimicry.getFirst(Mimicry.class, ThisApplication.getMainDatabase(), "ID = %d", mimicryId);
                            if (mimicry != null) {
                                GesturePackage mime = loadMimicry(GestureView.this.getContext().getAssets(), mimicry);
                                GestureBundle bundle = new GestureBundle();
                                bundle.mime = mime;
                                gestureBundles.add(bundle);
                            }
                        }
                    }
                    measureGestureMutex.acquire();
                    wasGestureAcquired = true;
                    GestureView.this.gestures.clear();
                    addGestures(gestureBundles, onlyShow);
                    measureGestureMutex.release();
                    wasGestureAcquired = false;
                    GestureView.this.onlyShow = onlyShow;
                    GestureView.this.isLoaded = true;
                    isRunning = false;
                    if (onLoadListener != null)
                        onLoadListener.onLoad(Utilities.getTranscript(messageGestures));
                    GestureView.this.currentGesture = 0;
                    GestureView.this.currentFrame = 0;
                    postInvalidate();
                    semaphore.release();
                    runningThread = null;
                } catch (InterruptedException e) {
                    if (wasAcquired) semaphore.release();
                    if (wasGestureAcquired) measureGestureMutex.release();
                    Log.d("CONCURRENT", "Interrupt on demand");
                } catch (Exception ex) {
                    if (wasAcquired) semaphore.release();
                    if (wasGestureAcquired) measureGestureMutex.release();
                    ex.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Builds one frame-based package and appends it when the Runnable runs. With onlyShow set,
     * only the first frame is kept, so a preview shows one still image.
     */
    private Runnable addGesture(Gesture gesture, boolean onlyShow, boolean singleton) {
        return () -> {
            GesturePackage gesturePackage = new GesturePackage();
            gesturePackage.svgContent = new LinkedList<>();
            gesturePackage.times = new LinkedList<>();
            for (Frame frame : gesture.getFrames()) {
                // With singleton set, the mutex is taken and released around each frame
                // separately. The final add to gestures happens outside it, so callers that pass
                // false must already hold the mutex.
                if (singleton)
                    try {
                        measureGestureMutex.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                // Each frame adds one layer list and one display time, which keeps svgContent and
                // times the same length.
                Bundle bundle = addFrame(frame, gesture.getFolderName());
                gesturePackage.svgContent.add(bundle.frame);
                gesturePackage.times.add(bundle.time);
                if (singleton) measureGestureMutex.release();
                if (onlyShow) {
                    break;
                }
            }
            gestures.add(gesturePackage);
        };
    }

    /**
     * Takes onlyShow from the field instead of a parameter, and does not check for text gestures.
     * Any gesture becomes a frame package.
     */
    private void addGestureFromAssets(Gesture gesture) {
        GesturePackage gesturePackage = new GesturePackage();
        gesturePackage.svgContent = new LinkedList<>();
        gesturePackage.times = new LinkedList<>();
        for (Frame frame : gesture.getFrames()) {
            Bundle bundle = addFrameFromAssets(frame, gesture.getFolderName());
            gesturePackage.svgContent.add(bundle.frame);
            gesturePackage.times.add(bundle.time);
            if (onlyShow) {
                break;
            }
        }
        gestures.add(gesturePackage);
    }

    /**
     * Builds a text package. A gesture with an empty name adds nothing. The display time is one
     * second plus one second per ten characters, capped at 5000 ms. For example, 25 characters
     * give 2.5 × 1000 + 1000 = 3500 ms, and 50 characters give 6000 ms, which is capped to 5000
     * ms.
     */
    private void addGesture(Gesture gesture) {
        if (!TextUtils.isEmpty(gesture.getName())) {
            GesturePackage gesturePackage = new GesturePackage();
            gesturePackage.svgContent = new LinkedList<>();
            gesturePackage.times = new LinkedList<>();
            gesturePackage.simpleText = true;
            gesturePackage.text = gesture.getName();
            // Wrapped at about 12 characters per line for onDraw. toGif wraps the raw text again
            // at 15.
            gesturePackage.drawText = prepareText(gesturePackage.text, 12);
            long time = (long) ((gesturePackage.text.length() / 10f) * 1000f + 1000f);
            if (time > 5000) {
                time = 5000;
            }
            gesturePackage.times.add(time);
            gestures.add(gesturePackage);
        }
    }

    /**
     * Keeps every frame, ignoring onlyShow, and stores the package in neutral instead of the list.
     * A null gesture is ignored. The redraw and neutralLoaded come later, from onMeasure.
     */
    public void addGestureNeutral(Gesture gesture) {
        if (gesture != null) {
            GesturePackage gesturePackage = new GesturePackage();
            gesturePackage.svgContent = new LinkedList<>();
            gesturePackage.times = new LinkedList<>();
            for (Frame frame : gesture.getFrames()) {
                Bundle bundle = addFrame(frame, gesture.getFolderName());
                gesturePackage.svgContent.add(bundle.frame);
                gesturePackage.times.add(bundle.time);
            }
            neutral = gesturePackage;

        }
    }

    /**
     * Only the first non-null field of each bundle is used, in the order gesture, then
     * gestureList, then mime. A bundle with all three null, such as a mimicry that failed to load,
     * adds nothing.
     */
    private void addGestures(Collection<GestureBundle> gestures, boolean onlyShow) {
        for (GestureBundle gestureBundle : gestures) {
            if (gestureBundle.gesture != null) {
                if (gestureBundle.gesture.isSimpleText()) {
                    addGesture(gestureBundle.gesture);
                } else {
                    // Runs inline on the caller's thread with singleton false, because the callers
                    // here already hold measureGestureMutex.
                    addGesture(gestureBundle.gesture, onlyShow, false).run();
                }
            } else if (gestureBundle.gestureList != null) {
                for (Gesture gesture : gestureBundle.gestureList) {
                    if (gesture.isSimpleText()) {
                        addGesture(gesture);
                    } else {
                        addGesture(gesture, onlyShow, false).run();
                    }
                }
            } else if (gestureBundle.mime != null) {
                this.gestures.add(gestureBundle.mime);
            }
        }
    }

    private void addGesturesFromAssets(Collection<Gesture> gestures) {
        for (Gesture gesture : gestures) {
            addGestureFromAssets(gesture);
        }
    }

    /**
     * Turns a frame's layers into draw-ordered SVGLayer entries. An image-less MIME layer becomes
     * a mimicry placeholder followed by a logo placeholder, so the logo sits right above the face.
     * An image-less HAIR_BASE_BACK layer is dropped. Every other layer loads folderName/img from
     * assets. If no MIME layer was seen, a logo placeholder goes last, on top of everything.
     */
    private Bundle addFrame(Frame frame, String folderName) {
        List<SVGLayer> frameSVG = new LinkedList<>();
        List<Layer> layers = frame.getDbLayers();
        boolean wasLogoAdd = false;
        for (Layer layer : layers) {
            try {
                if (TextUtils.isEmpty(layer.getImg()) && layer.getType() == MetaInfo.MIME) {
                    SVGLayer mimicryLayer = new SVGLayer();
                    mimicryLayer.isMimicry = true;
                    frameSVG.add(mimicryLayer);
                    SVGLayer logoLayer = new SVGLayer();
                    logoLayer.isLogo = true;
                    frameSVG.add(logoLayer);
                    wasLogoAdd = true;
                } else if (TextUtils.isEmpty(layer.getImg()) && layer.getType() == MetaInfo.HAIR_BASE_BACK) {
                    //ignore
                } else {
                    SVG svg = SVG.getFromAsset(getContext().getAssets(), folderName + "/" + layer.getImg());
                    SVGLayer svgLayer = new SVGLayer();
                    svgLayer.svg = svg;
                    frameSVG.add(svgLayer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!wasLogoAdd) {
            SVGLayer logoLayer = new SVGLayer();
            logoLayer.isLogo = true;
            frameSVG.add(logoLayer);
        }
        Bundle bundle = new Bundle();
        bundle.frame = frameSVG;
        // A null stored time falls back to DEFAULT_TIME.
        bundle.time = frame.getMilliseconds() == null ? DEFAULT_TIME : frame.getMilliseconds();
        return bundle;
    }

    /**
     * Same layout as addFrame, but only parse and I/O exceptions are caught per layer. Other
     * runtime exceptions reach loadGesturesFromAssets' catch and abort the whole load.
     */
    private Bundle addFrameFromAssets(Frame frame, String dir) {
        List<SVGLayer> frameSVG = new LinkedList<>();
        List<Layer> layers = frame.getDbLayers();
        boolean wasLogoAdd = false;
        for (Layer layer : layers) {
            try {
                if (TextUtils.isEmpty(layer.getImg()) && layer.getType() == MetaInfo.MIME) {
                    SVGLayer mimicryLayer = new SVGLayer();
                    mimicryLayer.isMimicry = true;
                    frameSVG.add(mimicryLayer);
                    SVGLayer logoLayer = new SVGLayer();
                    logoLayer.isLogo = true;
                    frameSVG.add(logoLayer);
                    wasLogoAdd = true;
                } else if (TextUtils.isEmpty(layer.getImg()) && layer.getType() == MetaInfo.HAIR_BASE_BACK) {
                    //ignore
                } else {
                    SVG svg = SVG.getFromAsset(getContext().getAssets(), dir + "/" + layer.getImg());
                    SVGLayer svgLayer = new SVGLayer();
                    svgLayer.svg = svg;
                    frameSVG.add(svgLayer);
                }
            } catch (SVGParseException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!wasLogoAdd) {
            SVGLayer logoLayer = new SVGLayer();
            logoLayer.isLogo = true;
            frameSVG.add(logoLayer);
        }
        Bundle bundle = new Bundle();
        bundle.frame = frameSVG;
        bundle.time = frame.getMilliseconds() == null ? DEFAULT_TIME : frame.getMilliseconds();
        return bundle;
    }

    /**
     * Setting stop makes a pending step call onInterrupt. Bumping the generation makes any step
     * already inside moveToFrame discard its result, so that run's onEnd reports false.
     */
    public void resetAnimation() {
        stop = true;
        isRunning = false;
        globalAnimateTimer += 1;
    }

    /**
     * No bounds check is done here. onDraw ignores a gesture index outside the list and a frame
     * index past the package's frames.
     */
    public void setCurrentGestureAndFrame(int gesture, int frame) {
        currentGesture = gesture;
        currentFrame = frame;
        postInvalidate();
    }

    public void startAnimation(OnAnimationListener listener) {
        startAnimation(0, listener);
    }

    public void startAnimation() {
        startAnimation(0, null);
    }

    /**
     * A fromFrame of -1 means moveToFrame's first increment lands on frame 0 of fromGesture.
     */
    public void startAnimation(int fromGesture, OnAnimationListener listener) {
        startAnimation(fromGesture, -1, listener, false);
    }

    public void startAnimation(int fromGesture, OnAnimationListener listener, boolean singleGesture) {
        startAnimation(fromGesture, -1, listener, singleGesture);
    }

    public void startAnimation(int fromGesture) {
        startAnimation(fromGesture, -1, null, false);
    }

    /**
     * Refuses when onlyShow is set, when the list is empty, or when a run is already active.
     * Otherwise it starts a new generation and runs the first step on the calling thread, and
     * later steps run on frameHandler's thread. For example, startAnimation(2) shows frame 0 of
     * gesture 2 first. A null listener is replaced by the no-op adapter, so callbacks need no null
     * checks.
     */
    public void startAnimation(int fromGesture, int fromFrame, OnAnimationListener listener, boolean singleGesture) {
        if (listener == null) {
            listener = new OnAnimationListenerAdapter();
        }
        if (onlyShow) {
            listener.onRefuse();
        } else if (gestures.size() == 0) {
            listener.onRefuse();
        } else if (!isRunning) {
            isRunning = true;
            stop = false;
            long timer = ++globalAnimateTimer;
            listener.onStart();
            postFrame(fromGesture, fromFrame, timer, listener, singleGesture);
        } else {
            listener.onRefuse();
        }
    }

    /**
     * Performs one step, then schedules the next one. The delay is the display time of the frame
     * just shown, so times [500, 300] show frame 0 for 500 ms and frame 1 for 300 ms. A mimicry
     * package has a delay of 0. Without a handler the run ends with no listener callback.
     */
    private void postFrame(int currentGestureIndex, int currentFrameIndex, final long timer, final OnAnimationListener listener, final boolean singleGesture) {
        if (frameHandler == null || gestures == null || gestures.size() == 0) {
            stop = false;
            isRunning = false;
            return;
        }
        if (moveToFrame(currentGestureIndex, currentFrameIndex, timer, listener, singleGesture)) {
            GesturePackage current = gestures.get(currentGesture);
            // For a text package, currentFrame is 0, so this reads its single computed time.
            long delay = current.isMimicry() ? 0 : current.times.get(currentFrame);
            if (frameHandler != null) {
                frameHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!stop) {
                            // The next step starts from the fields rather than from captured
                            // values, so setCurrentGestureAndFrame during playback redirects the
                            // run.
                            postFrame(currentGesture, currentFrame, timer, listener, singleGesture);
                        } else {
                            listener.onInterrupt();
                            isRunning = false;
                        }
                    }
                }, delay);
            }
        } else {
            stop = false;
            isRunning = false;
            // true when this run is still the latest generation, false when a later start or a
            // reset superseded it.
            listener.onEnd(timer == globalAnimateTimer);
        }
    }

    /**
     * Computes the position after the given one. The frame count is svgContent.size(), plus one
     * for text packages, which have no frames, so a text card takes exactly one step. For example,
     * a three-frame package moves from frame 1 to frame 2 with onNextFrame. From frame 2 the index
     * reaches 3, so it moves to the next package. The result is written to the fields only if
     * timer is still current.
     */
    private boolean moveToFrame(int currentGestureIndex, int currentFrameIndex, long timer, OnAnimationListener listener, boolean singleGesture) {
        boolean moveOn = true;
        try {
            measureGestureMutex.acquire();
            GesturePackage gesturePackage;
            try {
                // An index outside the list, for example after remove shrank it, ends the run.
                gesturePackage = gestures.get(currentGestureIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
                measureGestureMutex.release();
                return false;
            }
            currentFrameIndex++;
            if (currentFrameIndex >= (gesturePackage.simpleText ? 1 : 0) + gesturePackage.svgContent.size()) {
                currentFrameIndex = 0;
                currentGestureIndex++;
                if (currentGestureIndex < gestures.size() && !singleGesture) {
                    // When the next package is an SVG package of more than one frame, playback
                    // jumps to frame 1 instead of frame 0.
                    if (!gestures.get(currentGestureIndex).simpleText && gestures.get(currentGestureIndex).svgContent.size() > 1) {
                        currentFrameIndex = 1;
                    }
                    listener.onNextGesture(currentGestureIndex, currentFrameIndex);
                } else {
                    // At the end of the list, or after one gesture when singleGesture is set, the
                    // indices go back to the package just played and its last frame (0 if it has
                    // none), and false tells postFrame to stop.
                    currentGestureIndex--;
                    currentFrameIndex = Math.max(gesturePackage.svgContent.size() - 1, 0);
                    moveOn = false;
                }
            } else {
                listener.onNextFrame(currentGestureIndex, currentFrameIndex);
            }
            measureGestureMutex.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A superseded run leaves the fields to the newer run and reports false, so postFrame
        // stops without posting again.
        if (timer == globalAnimateTimer) {
            this.currentFrame = currentFrameIndex;
            currentGesture = currentGestureIndex;
            if (moveOn) {
                postInvalidate();
            }
        } else {
            moveOn = false;
        }
        return moveOn;
    }

    /**
     * Takes effect only when the next posted step fires, which then calls onInterrupt.
     */
    public void stopAnimation() {
        stop = true;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Interrupts the loader thread so that a wait on a semaphore ends with InterruptedException.
     * The cleanup is posted to the looper thread itself, so Looper.myLooper() there is that
     * thread's looper and quitting it ends the thread. Clearing isLoaded stops gesture drawing
     * until another load.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (runningThread != null && runningThread.isAlive()) {
            runningThread.interrupt();
        }
        if (frameHandler != null) {
            frameHandler.post(new Runnable() {
                @Override
                public void run() {
                    stop = true;
                    isRunning = false;
                    frameHandler = null;
                    isLoaded = false;
                    Looper.myLooper().quit();
                }
            });
        }
    }

    /**
     * Each attach starts a fresh looper thread. frameHandler is assigned from that thread, so for
     * a short time after attach it is still null, and postFrame ends a run immediately.
     */
    @Override
    protected void onAttachedToWindow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                frameHandler = new Handler();
                Looper.loop();
            }
        }).start();
        super.onAttachedToWindow();
    }

    /**
     * Forces a square from the smaller side. For example, 1080 × 1920 becomes 1080 × 1080. The
     * stored size is what SVGs are scaled to, while super.onMeasure sets the measured size again
     * from the squared specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (parentHeight > parentWidth) {
            heightMeasureSpec = widthMeasureSpec;
            parentHeight = parentWidth;
        } else {
            widthMeasureSpec = heightMeasureSpec;
            parentWidth = parentHeight;
        }
        setMeasuredDimension(parentWidth, parentHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        sizeMeasured = true;
        // The first measurement after a neutral package exists enables the not-loaded drawing
        // branch and requests a draw.
        if (neutral != null && neutral.svgContent != null && neutral.svgContent.size() > 0){
            postInvalidate();
            neutralLoaded = true;
        }

    }

    /**
     * Draws the first mimicry package at or after position, so each gesture uses the face that
     * follows it in the list. Position -1, or no such package, draws the default face. The SVGs
     * are shared with toGif, which is why the document size is set again before every render.
     */
    public void drawMimicry(Canvas canvas, int position) {
        if (position != -1) {
            int index = -1;
            for (GesturePackage gesturePackage : gestures) {
                index++;
                if (index >= position && gesturePackage.isMimicry()) {
                    int saved = canvas.save();
                    if (CUT_SVG_TO_SIZE) {
                        gesturePackage.mimicry.setDocumentWidth(parentWidth);
                        gesturePackage.mimicry.setDocumentHeight(parentHeight);
                    }
                    gesturePackage.mimicry.renderToCanvas(canvas);
                    canvas.restoreToCount(saved);
                    return;
                }
            }
        }
        int saved = canvas.save();
        if (CUT_SVG_TO_SIZE) {
            defaultMimicry.mimicry.setDocumentWidth(parentWidth);
            defaultMimicry.mimicry.setDocumentHeight(parentHeight);
        }
        defaultMimicry.mimicry.renderToCanvas(canvas);
        canvas.restoreToCount(saved);
    }

    /**
     * Same lookup as drawMimicry, sized for the GIF, but returns whether a mimicry from the list
     * was found rather than the default.
     */
    public boolean drawMimicry(Canvas canvas, int position, boolean firstDraw) {
        if (position != -1) {
            int index = -1;
            for (GesturePackage gesturePackage : gestures) {
                index++;
                if (index >= position && gesturePackage.isMimicry()) {
                    int saved = canvas.save();
                    if (CUT_SVG_TO_SIZE) {
                        gesturePackage.mimicry.setDocumentWidth(GIF_SIZE);
                        gesturePackage.mimicry.setDocumentHeight(GIF_SIZE);
                    }
                    gesturePackage.mimicry.renderToCanvas(canvas);
                    canvas.restoreToCount(saved);
                    return true;
                }
            }
        }
        int saved = canvas.save();
        if (CUT_SVG_TO_SIZE) {
            defaultMimicry.mimicry.setDocumentWidth(GIF_SIZE);
            defaultMimicry.mimicry.setDocumentHeight(GIF_SIZE);
        }
        defaultMimicry.mimicry.renderToCanvas(canvas);
        canvas.restoreToCount(saved);
        return false;
    }

    /**
     * Places the logo using a unit t, one tenth of the clip height. The box is 2t wide, centred at
     * x = 5t, and its vertical centre is at 8t with a half-height of t / ratio. For example, a 500
     * px clip and a 200 × 100 logo give t = 50 and the box (200, 375)–(300, 425), which keeps the
     * logo's 2:1 shape.
     */
    public void drawLogo(Canvas canvas) {
        float ratio = (float) logo.getWidth() / (float) logo.getHeight();
        Rect dst = canvas.getClipBounds();

        float tenPart = dst.height() / 10f;

        dst.top = (int) (tenPart * 8 - tenPart / ratio);
        dst.left = (int) (tenPart * 5 - tenPart);
        dst.right = (int) (tenPart * 5 + tenPart);
        dst.bottom = (int) (tenPart * 8 + tenPart / ratio);
        canvas.drawBitmap(logo, null, dst, null);
    }

    /**
     * Nothing here clears the flag once it is set.
     */
    public void setDrawText() {
        this.drawText = true;
    }

    /**
     * Four cases. While toGif runs, only default drawing happens. After a load, the view is
     * clipped to a circle and shows the current package, or the neutral frame if the index is out
     * of range. Before any load, the neutral frame appears once onMeasure has flagged it.
     * Otherwise only default drawing happens.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!render) {
            super.onDraw(canvas);
        } else if (isLoaded) {
            Path largePath = new Path();
            // The radius is half the width. onMeasure keeps the view square, so the circle fills
            // it.
            largePath.addCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, Path.Direction.CCW);
            canvas.clipPath(largePath);
            canvas.save();
            super.onDraw(canvas);
            if (gestures != null && gestures.size() > 0 && currentGesture < gestures.size()) {
                GesturePackage gestureTmp;
                try {
                    gestureTmp = gestures.get(currentGesture);
                } catch (IndexOutOfBoundsException e) {
                    return;
                }
                if (gestureTmp.simpleText) {
                    if (onTextMessage != null) {
                        // Called on every redraw while a text package is current, not just once.
                        onTextMessage.onTextMessageShow(gestureTmp.text);
                    }
                    isTextMessageShow = true;
                    if (drawText) {
                        drawTextToCanvas(gestureTmp.drawText, canvas, textPaint);
                    }
                } else {
                    // The hide callback fires once, on the first non-text draw after a text card.
                    if (isTextMessageShow && onTextMessage != null) {
                        onTextMessage.onTextMessageHide();
                    }
                    isTextMessageShow = false;
                    // A mimicry package has no frames, so nothing beyond the clip is drawn for it.
                    if (currentFrame < gestureTmp.svgContent.size()) {
                        List<SVGLayer> frame = gestureTmp.svgContent.get(currentFrame);
                        for (SVGLayer layer : frame) {
                            if (layer != null)
                                if (layer.isMimicry) {
                                    int saved = canvas.save();
                                    // Passing the current index picks the mimicry package at or
                                    // after this gesture.
                                    drawMimicry(canvas, currentGesture);
                                    canvas.restoreToCount(saved);
                                } else if (layer.isLogo) {
                                    if (logo != null) {
                                        int saved = canvas.save();
                                        drawLogo(canvas);
                                        canvas.restoreToCount(saved);
                                    }
                                } else {
                                    int saved = canvas.save();
                                    if (CUT_SVG_TO_SIZE) {
                                        layer.svg.setDocumentWidth(parentWidth);
                                        layer.svg.setDocumentHeight(parentHeight);
                                    }
                                    layer.svg.renderToCanvas(canvas);
                                    canvas.restoreToCount(saved);
                                }
                        }
                    }
                }
            } else if (neutral != null && neutral.svgContent != null && neutral.svgContent.size() > 0) {
                List<SVGLayer> frame = neutral.svgContent.get(0);
                for (SVGLayer layer : frame) {
                    if (layer != null) {
                        if (layer.isMimicry) {
                            int saved = canvas.save();
                            drawMimicry(canvas, -1);
                            canvas.restoreToCount(saved);
                        } else if (layer.isLogo) {
                            if (logo != null) {
                                int saved = canvas.save();
                                drawLogo(canvas);
                                canvas.restoreToCount(saved);
                            }
                        } else {
                            int saved = canvas.save();
                            if (CUT_SVG_TO_SIZE) {
                                layer.svg.setDocumentWidth(parentWidth);
                                layer.svg.setDocumentHeight(parentHeight);
                            }
                            layer.svg.renderToCanvas(canvas);
                            canvas.restoreToCount(saved);
                        }
                    }
                }
                return;
            }
        } else if (neutral != null && neutral.svgContent != null && neutral.svgContent.size() > 0 && neutralLoaded) {
            Path largePath = new Path();
            largePath.addCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, Path.Direction.CCW);
            canvas.clipPath(largePath);
            canvas.save();
            super.onDraw(canvas);
            List<SVGLayer> frame = neutral.svgContent.get(0);
            for (SVGLayer layer : frame) {
                if (layer != null) {
                    if (layer.isMimicry) {
                        int saved = canvas.save();
                        drawMimicry(canvas, -1);
                        canvas.restoreToCount(saved);
                    } else if (layer.isLogo) {
                        if (logo != null) {
                            int saved = canvas.save();
                            drawLogo(canvas);
                            canvas.restoreToCount(saved);
                        }
                    } else {
                        int saved = canvas.save();
                        if (CUT_SVG_TO_SIZE) {
                            layer.svg.setDocumentWidth(parentWidth);
                            layer.svg.setDocumentHeight(parentHeight);
                        }
                        layer.svg.renderToCanvas(canvas);
                        canvas.restoreToCount(saved);
                    }
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Writes every package to a GIF file named after timeStart in the public Pictures directory.
     * Each frame of a frame package is encoded with its own time as the delay, and a text package
     * gives one frame of text wrapped at 15 characters. Mimicry packages have no frames of their
     * own. An interrupt between steps returns false with rendering re-enabled. An empty list also
     * returns false.
     */
    public boolean toGif(long timeStart) throws FileNotFoundException {
        // While this is false, onDraw does not touch the shared SVGs, whose document size is set
        // to GIF_SIZE here.
        render = false;
        if (gestures != null && gestures.size() > 0) {
            Bitmap bitmap;
            GifEncoder gifEncoder = new GifEncoder();
            gifEncoder.init((int) GIF_SIZE, (int) GIF_SIZE, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "five_" + timeStart + ".gif").getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY);
            bitmap = Bitmap.createBitmap((int) GIF_SIZE, (int) GIF_SIZE, Bitmap.Config.ARGB_8888);
            for (GesturePackage gesture : gestures) {
                if (gesture != null) {
                    if (Thread.interrupted()) {
                        render = true;
                        return false;
                    }
                    if (!gesture.simpleText) {
                        for (List<SVGLayer> frame : gesture.svgContent) {
                            long localTime = 0;
                            if (frame != null) {
                                localTime = System.currentTimeMillis();
                                if (Thread.interrupted()) {
                                    render = true;
                                    return false;
                                }
                                long time = gesture.times.get(gesture.svgContent.indexOf(frame));
                                Canvas canvas = new Canvas(bitmap);
                                // The fill runs before the clip, so the area outside the circle
                                // stays white in every frame of the reused bitmap.
                                canvas.drawColor(Utilities.getCompatColor(getContext(), R.color.colorWhite));
                                Path largePath = new Path();
                                largePath.addCircle(GIF_SIZE / 2, GIF_SIZE / 2, GIF_SIZE / 2, Path.Direction.CCW);
                                canvas.clipPath(largePath);
                                boolean firstDraw = true;
                                // toGif checks the svg field first and then the placeholders,
                                // whereas onDraw checks the placeholders first.
                                for (SVGLayer layer : frame) {
                                    if (layer.svg != null) {
                                        if (Thread.interrupted()) {
                                            render = true;
                                            return false;
                                        }
                                        int saved = canvas.save();
                                        if (CUT_SVG_TO_SIZE) {
                                            // SVG layers are sized to the GIF, whatever the
                                            // view's size on screen.
                                            layer.svg.setDocumentWidth(GIF_SIZE);
                                            layer.svg.setDocumentHeight(GIF_SIZE);
                                        }
                                        layer.svg.renderToCanvas(canvas);
                                        canvas.restoreToCount(saved);
                                    } else if (layer.isMimicry) {
                                        // drawMimicry takes the package's index in the gesture
                                        // list, as onDraw passes it.
                                        if (drawMimicry(canvas, gestures.indexOf(gesture), firstDraw)) {
                                            firstDraw = false;
                                        }
                                    } else if (layer.isLogo && logo != null) {
                                        drawLogo(canvas);
                                    }
                                }
                                if (bitmap != null)
                                    gifEncoder.encodeFrame(bitmap, (int) time);
                                Log.d("TIME", "FRAME TIME: " + (System.currentTimeMillis() - localTime));
                            }
                        }
                    } else {
                        long time = gesture.times.get(0);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Utilities.getCompatColor(getContext(), R.color.colorWhite));
                        Path largePath = new Path();
                        largePath.addCircle(GIF_SIZE / 2, GIF_SIZE / 2, GIF_SIZE / 2, Path.Direction.CCW);
                        canvas.clipPath(largePath);
                        String toDraw = prepareText(gesture.text, 15);
                        drawTextToCanvas(toDraw, canvas, textPaint);
                        if (Thread.interrupted()) {
                            render = true;
                            return false;
                        }
                        if (bitmap != null)
                            gifEncoder.encodeFrame(bitmap, (int) time);
                    }
                }
            }
            render = true;
            gifEncoder.close();
            return true;
        } else {
            render = true;
            return false;
        }
    }

    /**
     * Joins the words with spaces, counting only word characters, and breaks the line after the
     * word that pushes the count past maxChars. Lines can therefore run longer than maxChars. For
     * example, with 12, "hello there big world" gives "hello there big\nworld ", because the count
     * reaches 13 after "big".
     */
    private static String prepareText(String text, int maxChars) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] split = text.split("\\s+");
        int currentPos = 0;
        for (String tmp : split) {
            currentPos += tmp.length();
            stringBuilder.append(tmp);
            if (currentPos > maxChars) {
                stringBuilder.append("\n");
                currentPos = 0;
            } else {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Centres each line horizontally (textPaint aligns to centre) and puts one line's baseline at
     * the vertical centre. Lines step GIF_TEXT_SIZE apart, starting (lines / 2) steps above, with
     * integer division: three lines sit at -30, 0 and +30 px, while two lines sit at -30 and 0. A
     * trailing newline from prepareText adds no empty line, because split drops trailing empty
     * strings.
     */
    private static void drawTextToCanvas(String text, Canvas canvas, Paint paint) {
        int xPos = canvas.getWidth() / 2;
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        String[] split = text.split("\n");
        int lineIndex = 0;
        for (String tmp : split) {
            canvas.drawText(tmp, xPos, (yPos) - ((split.length / 2) * GIF_TEXT_SIZE) + (lineIndex * GIF_TEXT_SIZE), paint);
            lineIndex++;
        }
    }

    public void setOnTextMessage(OnTextMessage onTextMessage) {
        this.onTextMessage = onTextMessage;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public int getSize() {
        return gestures != null ? gestures.size() : 0;
    }

    /**
     * The kind follows from the fields. A set mimicry means a face package with no frames and time
     * 0. simpleText means a text card with no frames and a single time. Anything else is a frame
     * package with one times entry per svgContent entry.
     */
    private static class GesturePackage {
        /**
         * The outer list holds one entry per frame, and each inner list holds that frame's layers
         * in draw order.
         */
        private List<List<SVGLayer>> svgContent;
        private List<Long> times;
        private boolean simpleText;
        private String text;
        private String drawText;
        private SVG mimicry;

        public boolean isMimicry() {
            return mimicry != null;
        }
    }

    /**
     * Exactly one role is set by the loaders: a loaded SVG, a face placeholder, or a logo
     * placeholder.
     */
    private static class SVGLayer {
        private SVG svg;
        private boolean isMimicry;
        private boolean isLogo;
    }

    /**
     * One built frame: its layers and its display time in milliseconds.
     */
    private static class Bundle {
        private List<SVGLayer> frame;
        private long time;

    }

    /**
     * Input to addGestures. Only one field is read per bundle, checking gesture first, then
     * gestureList, then mime.
     */
    private static class GestureBundle {
        private Gesture gesture;
        private GesturePackage mime;
        private List<Gesture> gestureList;
    }

    public interface OnLoadListener {
        /**
         * The transcript is null for every load except loadMessage.
         */
        public void onLoad(String transcript);
    }

    /**
     * The first step's callbacks come from the thread that called startAnimation, and later ones
     * come from the looper thread. onRefuse replaces every other callback when startAnimation
     * declines.
     */
    public interface OnAnimationListener {
        public void onStart();

        public void onNextGesture(int gestureIndex, int frameIndex);

        public void onNextFrame(int gestureIndex, int frameIndex);

        public void onEnd(boolean current);

        public void onInterrupt();

        public void onRefuse();
    }

    public interface OnTextMessage {
        /**
         * Called on each redraw while a text card is current.
         */
        public void onTextMessageShow(String text);

        public void onTextMessageHide();
    }

    /**
     * Empty implementations. startAnimation uses one when no listener is given, and callers can
     * override just the callbacks they need.
     */
    public static class OnAnimationListenerAdapter implements OnAnimationListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onNextGesture(int gestureIndex, int frameIndex) {

        }

        @Override
        public void onNextFrame(int gestureIndex, int frameIndex) {

        }

        @Override
        public void onEnd(boolean current) {

        }

        @Override
        public void onInterrupt() {

        }

        @Override
        public void onRefuse() {

        }
    }

}
