/*
 * Plays an ordered list of drawable objects frame by frame for a view, together with meta info
 * pairs that take effect from a given object index onward. Each draw renders the current frame
 * and, while playing, arms a one-shot timer for that frame's duration. When the timer fires the
 * position advances, wrapping after the last object, and the redraw it requests arms the next
 * timer. Removing or moving an object shifts the pairs' start indices to match.
 */
package pl.ralmevia.ui.gif;

import android.graphics.Canvas;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Playback state is read and written both from the UI thread and from timer callbacks on the
 * computation pool, so the methods that touch the timers, the objects or the frame indices are synchronized.
 */
public class GifPresenterImpl implements GifPresenter {
    private static final int DEFAULT_SIZE = 512;
    /**
     * Playback order; the start indices of the meta info pairs refer to positions in this list.
     */
    private List<DrawableContract.IDrawableObject> drawableObjects = Collections.synchronizedList(new LinkedList<>());
    /**
     * Frame timers and load subscriptions; finished ones are pruned on each advance, and stop and
     * onDetach dispose the rest.
     */
    private List<Disposable> disposables = new LinkedList<>();

    private GifView gifView;
    /**
     * True while a frame timer is pending, so repeated draws of the same frame arm only one timer.
     */
    private boolean isChanging;
    /**
     * Position being shown; after removals it can point past the ends, which drawing and advancing
     * both check for.
     */
    private int currentDrawableObject;
    private int currentDrawableFrame;
    /**
     * Playback starts stopped: draws still render, but they arm no timer until start is called.
     */
    private boolean isStopped = true;


    private List<MetaInfoPair> metaInfoPairs = Collections.synchronizedList(new LinkedList<>());

    public GifPresenterImpl(GifView gifView) {

        this.gifView = gifView;
    }


    @Override
    public void onAttach() {

    }

    @Override
    public synchronized void onDetach() {
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    private void drawObject(Canvas canvas, DrawableContract.IDrawableObject drawable, int width, int height) {
        // Nothing is drawn for an object still loading or for a frame index past its last frame.
        if (drawable.isPrepared() && currentDrawableFrame < drawable.getFrames().size()) {
            drawable.draw(canvas, currentDrawableFrame, collectForPosition(currentDrawableObject, metaInfoPairs), width, height);
            DrawableContract.IDrawableFrame currentFrame = drawable.getFrames().get(currentDrawableFrame);
            // Example: a frame lasting 100 ms arms a timer that calls goToNextFrame on the
            // computation pool 100 ms later.
            if (currentFrame != null && !isChanging && !isStopped) {
                isChanging = true;
                // schedule the switch to the next frame after the current frame's duration
                disposables.add(Observable.just(0)
                        .subscribeOn(Schedulers.computation())
                        .delay(currentFrame.getDuration(), TimeUnit.MILLISECONDS)
                        .subscribe(integer -> goToNextFrame()));
            }
        }
    }


    @Override
    public synchronized void onDraw(Canvas canvas, int width, int height) {
        if (currentDrawableObject < drawableObjects.size()) {
            DrawableContract.IDrawableObject drawableObject = drawableObjects.get(currentDrawableObject);
            drawObject(canvas, drawableObject, width, height);
        }
    }

    @Override
    public synchronized void addDrawableObject(DrawableContract.IDrawableObject drawableObject, Action onLoaded) {
        drawableObjects.add(drawableObject);
        if (!drawableObject.isPrepared()) {
            // A failed load removes the object from the list; a finished one is marked prepared on
            // the main thread and redrawn, and only then does onLoaded run.
            disposables.add(DrawableFactory.loadObject(gifView.getContext(), drawableObject,
                    throwable -> drawableObjects.remove(drawableObject),
                    object -> {
                        object.setPrepared(true);
                        gifView.postInvalidate();
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }, DEFAULT_SIZE));
        } else if (onLoaded != null) {
            // An object that is already prepared reports at once; an exception from onLoaded is
            // printed, not rethrown.
            try {
                onLoaded.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void removeDrawableObject(int position) {
        if (position < 0 || position >= drawableObjects.size() || drawableObjects.size() == 0) {
            return;
        }
        drawableObjects.remove(position);
        // Start indices past the removed slot drop by one, so removing position 1 turns a pair
        // starting at 3 into 2. A pair starting at the removed slot now applies to the object that
        // moves into it.
        for (MetaInfoPair metaInfoPair : metaInfoPairs) {
            if (metaInfoPair.getFrom() > position) {
                metaInfoPair.setFrom(Math.max(metaInfoPair.getFrom() - 1, 0));
            }
        }
    }

    @Override
    public synchronized void removeAllDrawableObjects() {
        drawableObjects.clear();
    }

    @Override
    public synchronized void moveDrawableObject(int from, int to) {
        drawableObjects.add(to, drawableObjects.remove(from));
        // Start indices are adjusted as if the object were taken out and then reinserted: with
        // from 1 and to 3, a pair at 2 becomes 1, and one at 4 becomes 3 and then 4 again.
        for (MetaInfoPair metaInfoPair : metaInfoPairs) {
            if (metaInfoPair.getFrom() > from) {
                metaInfoPair.setFrom(Math.max(metaInfoPair.getFrom() - 1, 0));
            }
            if (metaInfoPair.getFrom() >= to) {
                metaInfoPair.setFrom(metaInfoPair.getFrom() + 1);
            }
        }
    }

    @Override
    public void removeMetaInfoTypeAt(MetaInfo metaInfo, int from) {
        Iterator<MetaInfoPair> metaInfoPairIterator = metaInfoPairs.iterator();
        while (metaInfoPairIterator.hasNext()) {
            MetaInfoPair mip = metaInfoPairIterator.next();
            if (mip.getMetaInfo() == metaInfo && mip.getFrom() == from) {
                metaInfoPairIterator.remove();
            }
        }
    }

    @Override
    public int getCount() {
        return drawableObjects.size();
    }

    @Override
    public synchronized void stop() {
        // Clearing isChanging lets the first draw after start arm a fresh timer, since the
        // disposed one will never fire.
        isStopped = true;
        isChanging = false;
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    @Override
    public void start() {
        isStopped = false;
        gifView.postInvalidate();
    }

    @Override
    public boolean isStopped() {
        return isStopped;
    }

    @Override
    public void addMetaInfo(MetaInfoPair metaInfoPair) {
        metaInfoPairs.add(metaInfoPair);
    }

    @Override
    public void removeMetaInfo(MetaInfoPair metaInfoPair) {
        // removes every occurrence of the pair
        while (metaInfoPairs.remove(metaInfoPair)) ;
    }

    @Override
    public void removeAllMetaInfos() {
        metaInfoPairs.clear();
    }

    @Override
    public List<DrawableContract.IDrawableObject> getDrawableObjects() {
        return drawableObjects;
    }

    @Override
    public List<MetaInfoPair> getMetaInfoPairs() {
        return metaInfoPairs;
    }

    private synchronized void goToNextFrame() {
        // The timer has fired, so the next draw may schedule another one, also when there was no
        // frame to go to.
        isChanging = false;
        if (tryToGoToNextFrame()) {
            // Redrawing only after an advance is what arms the next timer, so stopped or empty
            // playback ends the chain.
            gifView.postInvalidate();
        }
    }

    private boolean tryToGoToNextFrame() {
        // Finished timers are dropped here so the list does not grow by one entry per frame.
        for (Iterator<Disposable> iterator = disposables.iterator(); iterator.hasNext(); ) {
            Disposable disposable = iterator.next();
            if (disposable != null && disposable.isDisposed()) {
                iterator.remove();
            }
        }
        if (isStopped || drawableObjects.size() == 0) {
            return false;
        }
        if (currentDrawableObject >= drawableObjects.size()) {
            currentDrawableObject = 0;
            currentDrawableFrame = 0;
            return true;
        }
        DrawableContract.IDrawableObject currentObject = drawableObjects.get(currentDrawableObject);
        List<? extends DrawableContract.IDrawableFrame> currentFrames = currentObject.getFrames();
        currentDrawableFrame++;
        // Example with A of 3 frames followed by B of 4: at A's frame 2 the index reaches 3, so B
        // starts at frame 1. At B's frame 3 it reaches 4, and since B is last, playback wraps to
        // A's frame 0.
        if (currentDrawableFrame >= currentFrames.size()) {
            // the next object starts at its second frame when it has more than one, except when wrapping around
            currentDrawableFrame = currentDrawableObject + 1 >= drawableObjects.size() ? 0 : drawableObjects.get(currentDrawableObject + 1).getFrames().size() > 1 ? 1 : 0;
            currentDrawableObject = (currentDrawableObject + 1) % drawableObjects.size();
        }
        return true;
    }

    public static Map<MetaInfo, MetaInfoPair> collectForPosition(int position, List<MetaInfoPair> metaInfoPairList) {
        // Later pairs in the list replace earlier ones of the same type, whatever their start
        // index. For position 3, SKIN_COLOR pairs starting at 2 and then at 0 yield the one
        // starting at 0. Null entries are skipped.
        Map<MetaInfo, MetaInfoPair> toReturn = new HashMap<>();
        for (MetaInfoPair mip : metaInfoPairList) {
            if (mip != null && mip.getFrom() <= position) {
                toReturn.put(mip.getMetaInfo(), mip);
            }
        }
        return toReturn;
    }
}
