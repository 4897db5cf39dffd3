/*
 * A metadata entry that holds a replacement main and detail color, which other code applies to
 * layers. It loads and draws nothing itself. It acts only when someone calls apply.
 */
package pl.ralmevia.ui.gif.simple;

import android.content.Context;
import android.graphics.Canvas;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class MetaColorItem extends MetaInfoPair {

    private int newMain;
    private int newDetail;

    public MetaColorItem(MetaInfo metaInfo, int newMain, int newDetail) {
        super(metaInfo, 0);
        this.newMain = newMain;
        this.newDetail = newDetail;
    }

    @Override
    public Disposable load(Context context, String assetFolderPath, int width) {
        return null;
    }

    @Override
    public void loadSynch(Context context, String assetFolderPath, int width) {

    }

    @Override
    public void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metadata, int width, int height) {
        //Do nothing
    }

    /**
     * A target color of 0 turns that swap off, so black with zero alpha can never be replaced.
     * Example: apply(layer, red, 0) swaps only red for newMain.
     */
    public void apply(IDrawableLayer layer, int toReplaceMain, int toReplaceDetail) {
        if (toReplaceMain != 0)
            layer.replaceColor(toReplaceMain, newMain);
        if (toReplaceDetail != 0)
            layer.replaceColor(toReplaceDetail, newDetail);
    }

}
