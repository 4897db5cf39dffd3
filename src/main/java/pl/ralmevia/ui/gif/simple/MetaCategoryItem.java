/*
 * A metadata entry that draws an array of layers and can recolor them from another entry. Its
 * layers are prepared on background schedulers or inline. At draw time the MetaColorItem stored in
 * the map under colorChangeType is applied to each layer. Colors are cleared after each layer is
 * drawn. The offset is always 0 at construction.
 */
package pl.ralmevia.ui.gif.simple;

import android.content.Context;
import android.graphics.Canvas;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class MetaCategoryItem extends MetaInfoPair implements Cloneable {

    /**
     * Key of the MetaColorItem in the draw-time map. Null disables recoloring.
     */
    protected MetaInfo colorChangeType;

    protected IDrawableLayer layers[];
    /**
     * Colors in the layers to swap for the color item's main and detail colors. 0 means skip that
     * swap.
     */
    protected int toReplaceMain;
    protected int toReplaceDetail;

    public MetaCategoryItem(MetaInfo metaInfo, IDrawableLayer... layer) {
        // No color change type, so layers are drawn with their own colors.
        this(metaInfo, layer, null, 0, 0);
    }

    public MetaCategoryItem(MetaInfo metaInfo, IDrawableLayer[] layer, MetaInfo colorChangeType,
                            int toReplaceMain, int toReplaceDetail) {
        super(metaInfo, 0);
        layers = layer;
        this.colorChangeType = colorChangeType;
        this.toReplaceMain = toReplaceMain;
        this.toReplaceDetail = toReplaceDetail;
    }

    @Override
    public Disposable load(final Context context, final String assetFolderPath, final int width) {
        // Returns null when there are no layers. Layers are prepared on the io scheduler, then
        // marked prepared on the computation scheduler, so isPrepared stays false until both steps
        // have run. An error is printed and leaves the layers unprepared.
        return layers == null ? null : Single.fromCallable(
                () -> {
                    // Null entries and layers that are already prepared are skipped.
                    for(IDrawableLayer layer : layers) {
                        if (layer != null && !layer.isPrepared())
                            layer.prepare(context, assetFolderPath, width);
                    }
                    return layers;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(
                        (l) -> {
                          // Every non-null layer is marked, including those prepared earlier.
                          for(IDrawableLayer layer : layers) {
                              if (layer != null)
                                  layer.setPrepared(true);
                            }
                        }, Throwable::printStackTrace
                );
    }

    @Override
    public void loadSynch(Context context, String assetFolderPath, int width) {
        // Runs on the caller's thread. Each layer is marked prepared right after it loads, and
        // layers already prepared are not touched.
        if (layers != null) {
            for (IDrawableLayer layer : layers) {
                if (layer != null && !layer.isPrepared()) {
                    layer.prepare(context, assetFolderPath, width);
                    layer.setPrepared(true);
                }
            }
        }
    }



    @Override
    public synchronized void draw(Canvas canvas, final Map<MetaInfo, MetaInfoPair> metadata, int width, int height) {
        if (layers != null)
            for(IDrawableLayer layer : layers) {
                if (layer != null) {
                    if (colorChangeType != null) {
                        // The lookup runs for each layer, so the map must be non-null whenever
                        // colorChangeType is set. A missing or non-color entry leaves the layer's
                        // colors as they are.
                        MetaInfoPair info = metadata.get(colorChangeType);
                        if (info != null && info instanceof MetaColorItem)
                            ((MetaColorItem) info).apply(layer, toReplaceMain, toReplaceDetail);
                    }
                    // Layers drawn here get no map, so they must not read one.
                    layer.draw(canvas, null, width, height); // no need to add a metadata
                    // Clearing after each draw keeps this item's colors off the next draw of the
                    // same layer.
                    layer.clearReplacedColors();
                }
            }
    }

    @Override
    public void setFrom(int from) {
        super.setFrom(from);
    }

    @Override
    public MetaCategoryItem clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so a clone shares the layer array and its layers.
        return (MetaCategoryItem) super.clone();
    }


}
