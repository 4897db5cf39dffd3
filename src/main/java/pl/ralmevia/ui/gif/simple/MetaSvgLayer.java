/*
 * A layer that draws whichever metadata entry is stored under its MetaInfo key at draw time. The
 * picture can change by swapping map entries, with no change to the frame.
 */
package pl.ralmevia.ui.gif.simple;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class MetaSvgLayer implements IDrawableLayer {

    private MetaInfo info;

    public MetaSvgLayer(MetaInfo info) {
        this.info = info;
    }

    @Override
    public IDrawableLayer prepare(Context context, String assetFolderPath, int width) {
        return this;
    }

    @Override
    public boolean isPrepared() {
        // Always prepared: the entry it draws is loaded on its own.
        return true;
    }

    @Override
    public void setPrepared(boolean prepared) {

    }

    @Override
    public void replaceColor(int oldColor, int newColor) {

    }

    @Override
    public void clearReplacedColors() {

    }

    @Override
    public synchronized void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metadata, int width, int height) {
        // The map must be non-null here. A missing key draws nothing.
        MetaInfoPair metaInfoPair = metadata.get(info);
        if (metaInfoPair != null) {
            metaInfoPair.draw(canvas, metadata, width, height);
        }
    }
}
