/*
 * A single-frame drawable frame that clips the canvas to a circle and then draws its CircleLayer
 * inside it. The layer is created from the given color. The frame reports no layers, zero duration
 * and not prepared, and it ignores setPrepared.
 */
package pl.ralmevia.five.views.drawablecircle;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.List;
import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class CircleFrame implements DrawableContract.IDrawableFrame {
    private CircleLayer circleLayer;

    public CircleFrame(int color) {
        circleLayer = new CircleLayer(color);
    }

    @Override
    public List<? extends DrawableContract.IDrawableLayer> getLayers() {
        // Returns null rather than exposing the layer it draws.
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public void setPrepared(boolean isPrepared) {

    }

    @Override
    public synchronized void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metaInfoPairs,
                                  int resWidth, int resHeight) {
        // The radius comes from the width alone, with integer halves. A 100x60 area gives center
        // (50, 30) and radius 50, which overruns the height.
        Path largePath = new Path();
        // Circle clip
        largePath.addCircle(resWidth / 2, resHeight / 2, resWidth / 2,
                Path.Direction.CCW);
        // The clip stays on the canvas after this call, so later drawing on it is clipped too
        // unless the caller saves and restores the canvas.
        canvas.clipPath(largePath);

        circleLayer.draw(canvas, metaInfoPairs, resWidth, resHeight);
    }
}
