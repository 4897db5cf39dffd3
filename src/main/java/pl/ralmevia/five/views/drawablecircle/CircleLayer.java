/*
 * Draws a filled circle centered in the given area in a single replaceable color. It reports
 * itself as prepared, returns null from prepare, and ignores both setPrepared and
 * clearReplacedColors.
 */
package pl.ralmevia.five.views.drawablecircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class CircleLayer implements DrawableContract.IDrawableLayer {
    private Paint paint;

    public CircleLayer(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public DrawableContract.IDrawableLayer prepare(Context context, String folderName, int index) {
        return null;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void setPrepared(boolean isPrepared) {

    }

    @Override
    public void replaceColor(int originalColor, int replaceColor) {
        // originalColor is not checked, so any call recolors the whole circle. clearReplacedColors
        // does not bring back the constructor color.
        paint.setColor(replaceColor);
    }

    @Override
    public void clearReplacedColors() {

    }

    @Override
    public synchronized void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metaInfoPairs,
                                  int resWidth, int resHeight) {
        // The radius is 60% of the smaller half-dimension. For a 200x100 area that is min(100, 50)
        // * 0.6 = 30.
        canvas.drawCircle(resWidth / 2, resHeight / 2, Math.min(resWidth / 2, resHeight / 2) * 0.6f,
                paint);
    }
}
