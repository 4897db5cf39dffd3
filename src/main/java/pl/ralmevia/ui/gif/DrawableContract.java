/*
 * Interfaces for a three-level drawable hierarchy: an object holds frames and each frame holds
 * layers. Frames and layers draw onto a canvas from a map of meta info pairs keyed by MetaInfo,
 * plus a width and height, while an object draws one frame picked by number. Every level carries a
 * prepared flag. Layers are prepared from a context, a folder name and a size, and can have colors
 * replaced.
 */
package pl.ralmevia.ui.gif;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;
import java.util.Map;

public interface DrawableContract {
    interface Drawable {
        void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metaInfos, int width, int height);
    }

    interface IDrawableObject {
        void draw(Canvas canvas, int frameNumber, Map<MetaInfo, MetaInfoPair> metaInfos, int width, int height);

        List<? extends IDrawableFrame> getFrames();

        String getFolderName();

        boolean isPrepared();

        void setPrepared(boolean prepared);
    }

    interface IDrawableFrame extends Drawable {
        List<? extends IDrawableLayer> getLayers();

        long getDuration();

        boolean isPrepared();

        void setPrepared(boolean prepared);
    }

    interface IDrawableLayer extends Drawable {
        IDrawableLayer prepare(Context context, String folderName, int size);

        boolean isPrepared();

        void setPrepared(boolean prepared);

        void replaceColor(int colorFrom, int colorTo);

        void clearReplacedColors();
    }
}
