/*
 * Wraps one CircleFrame as a drawable object with a single frame. It reports itself as always
 * prepared, has a null folder name, and draws the frame at the full surface size.
 */
package pl.ralmevia.five.views.drawablecircle;

import android.graphics.Canvas;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class CircleObject implements DrawableContract.IDrawableObject {
    private CircleFrame circleFrame;

    public CircleObject(int color) {
        circleFrame = new CircleFrame(color);
    }

    @Override
    public String getFolderName() {
        return null;
    }

    @Override
    public List<? extends DrawableContract.IDrawableFrame> getFrames() {
        // The list always holds exactly this one frame, and a singleton list cannot be modified.
        return Collections.singletonList(circleFrame);
    }

    @Override
    public void draw(Canvas canvas, int frameIndex, Map<MetaInfo, MetaInfoPair> metaInfoPairs,
                     int surfaceWidth, int surfaceHeight) {
        // frameIndex is ignored, since there is only one frame to draw.
        circleFrame.draw(canvas, metaInfoPairs, surfaceWidth, surfaceHeight);
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void setPrepared(boolean isPrepared) {

    }
}
