/*
 * A multi-frame drawable that reads from one asset folder. It draws a frame by index and passes
 * the metadata map on. It reports itself prepared once every frame does.
 */
package pl.ralmevia.ui.gif.simple;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableFrame;
import pl.ralmevia.ui.gif.DrawableContract.IDrawableObject;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class SimpleSvg implements IDrawableObject {

    private String assetFolderPath;
    private IDrawableFrame[] frames;
    private boolean isPrepared;


    public SimpleSvg(String assetFolderPath, IDrawableFrame... frames) {
        this.assetFolderPath = assetFolderPath;
        this.frames = frames;
    }

    @Override
    public String getFolderName() {
        return assetFolderPath;
    }

    @Override
    public List<? extends IDrawableFrame> getFrames() {
        // Arrays.asList gives a fixed-size view backed by the array.
        return frames == null ? new ArrayList<IDrawableFrame>() : Arrays.asList(frames);
    }

    @Override
    public void draw(Canvas canvas, int frame, final Map<MetaInfo, MetaInfoPair> metadata, int width, int height) {
        if (frames != null) {
            // An index at or past the frame count draws nothing. The index must not be negative.
            if (frame < frames.length) {
                frames[frame].draw(canvas, metadata, width, height);
            }
        }
    }

    @Override
    public boolean isPrepared() {
        // Once true, the cached flag is never rechecked, even after setPrepared(false) on the
        // frames.
        if (!isPrepared) {
            isPrepared = true;
            for (IDrawableFrame f : frames) {
                if (!f.isPrepared()) {
                    isPrepared = false;
                    break;
                }
            }
        }
        return isPrepared;
    }

    @Override
    public void setPrepared(boolean prepared) {
        // Sets the frames but leaves the cached flag here unchanged.
        for (IDrawableFrame f : frames)
            f.setPrepared(prepared);
    }
}
