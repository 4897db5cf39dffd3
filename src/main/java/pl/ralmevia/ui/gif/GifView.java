/*
 * Custom Android view that plays a sequence of drawable objects as an animation, passing list,
 * playback and drawing calls to a presenter it creates for itself. On each draw the view supplies
 * the canvas and its current size. On detach it tells the presenter to dispose pending timers and
 * loads. Playback stays stopped until start is called.
 */
package pl.ralmevia.ui.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class GifView extends View {
    private GifPresenter gifPresenter = new GifPresenterImpl(this);

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the object without a completion callback; loading still starts if the object is not
     * prepared.
     */
    public void addDrawableObject(DrawableContract.IDrawableObject drawableObject) {
        gifPresenter.addDrawableObject(drawableObject, null);
    }

    public void addDrawableObject(DrawableContract.IDrawableObject drawableObject, Action onLoaded) {
        gifPresenter.addDrawableObject(drawableObject, onLoaded);
    }

    public void removeDrawableObject(int position) {
        gifPresenter.removeDrawableObject(position);
    }

    public void removeAllDrawableObjects() {
        gifPresenter.removeAllDrawableObjects();
    }

    public void moveDrawableObject(int from, int to) {
        gifPresenter.moveDrawableObject(from, to);
    }

    /**
     * Loading starts right away and the view is redrawn once it is done; the caller owns the
     * returned Disposable and should dispose it when done.
     */
    public Disposable addMetaInfo(Context context, MetaInfoPair metaInfoPair) {
        gifPresenter.addMetaInfo(metaInfoPair);
        // The pair is registered before its content loads, so it takes part in drawing at once.
        // The load runs on the io pool, and postInvalidate, which is usable off the UI thread,
        // redraws when it finishes.
        return Completable.fromAction(() -> metaInfoPair.loadSynch(context, null, 0))
                .subscribeOn(Schedulers.io())
                .subscribe(this::postInvalidate);
    }

    public void removeMetaInfo(MetaInfoPair metaInfoPair) {
        gifPresenter.removeMetaInfo(metaInfoPair);
    }

    public void removeMetaInfoTypeAt(MetaInfo metaInfo, int from) {
        gifPresenter.removeMetaInfoTypeAt(metaInfo, from);
    }

    public void removeAllMetaInfos() {
        gifPresenter.removeAllMetaInfos();
    }

    public List<MetaInfoPair> getMetaInfoPairs() {
        return gifPresenter.getMetaInfoPairs();
    }

    public void stop() {
        gifPresenter.stop();
    }

    public void start() {
        gifPresenter.start();
    }

    public boolean isStopped() {
        return gifPresenter.isStopped();
    }

    public List<DrawableContract.IDrawableObject> getDrawableObjects() {
        return gifPresenter.getDrawableObjects();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        gifPresenter.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposes the presenter's pending frame timers and loads as the view leaves its window.
        gifPresenter.onDetach();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is delegated with the view's current size, which the presenter passes on to the
        // current object's draw.
        gifPresenter.onDraw(canvas, getWidth(), getHeight());
    }
}
