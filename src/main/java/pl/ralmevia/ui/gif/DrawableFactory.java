/*
 * Prepares every layer of every frame of a drawable object in the background and reports the
 * result on the Android main thread. The private pipeline flattens the object into its layers and
 * prepares them in parallel on the computation pool. The public method subscribes to that pipeline
 * and ignores each prepared layer. It hands the object to onComplete once all layers are done, or
 * passes a failure to onError.
 */
package pl.ralmevia.ui.gif;

import android.content.Context;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableFrame;
import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;
import pl.ralmevia.ui.gif.DrawableContract.IDrawableObject;

class DrawableFactory {

    static Disposable loadObject(Context context, IDrawableObject object, Consumer<? super Throwable> onError, Consumer<IDrawableObject> onComplete, int size) {
        return loadObject(context, object, size)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iDrawableLayer -> {
                    // layers are prepared in place; only completion matters
                }, onError, () -> onComplete.accept(object));
    }

    /**
     * An object already marked prepared is filtered out, so the stream completes empty and
     * onComplete still runs for it.
     */
    private static Flowable<IDrawableLayer> loadObject(Context context, IDrawableObject object, int size) {
        return Flowable.just(object)
                .subscribeOn(Schedulers.computation())
                .filter(drawableObject -> !drawableObject.isPrepared())
                .map(IDrawableObject::getFrames)
                .flatMap(iDrawableFrames -> Flowable.fromArray(iDrawableFrames.toArray(new IDrawableFrame[0])))
                .flatMap(iDrawableFrame -> Flowable.fromArray(iDrawableFrame.getLayers().toArray(new IDrawableLayer[0])))
                .observeOn(Schedulers.io())
                .parallel()
                .runOn(Schedulers.computation())
                .map(iDrawableLayer -> iDrawableLayer.prepare(context, object.getFolderName(), size))
                .sequential();
    }
}
