/*
 * A single-layer frame that shows a text for a time derived from its length. It wraps one
 * TextLayer, forwards its setters to it, and recomputes the duration whenever the text changes. It
 * reports itself prepared at all times, since text needs no assets.
 */
package pl.ralmevia.ui.gif;

import android.graphics.Canvas;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableFrame;
import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;

public class TextFrame implements IDrawableFrame {

    private static final long GIF_TEXT_DURATION_MAX = 5000L;
    private static final int GIF_TEXT_DURATION_LETT_DIV = 10;
    private static final float GIF_TEXT_DURATION_FIXED = 1000f;

    /**
     * The duration is text length divided by 10, times 1000, plus 1000, capped at 5000; null or
     * empty text gives 0. Example: 25 chars gives 2.5 * 1000 + 1000 = 3500, and 40 or more chars
     * reach the 5000 cap. The raw text is measured, not the line-broken text kept by the layer.
     */
    private static long calcDuration(String text) {
        return !TextUtils.isEmpty(text) ? Math.min(GIF_TEXT_DURATION_MAX, (long) (((text.length() / (float) GIF_TEXT_DURATION_LETT_DIV) * 1000f) + GIF_TEXT_DURATION_FIXED)) : 0;
    }

    private long duration;

    private TextLayer textLayer;

    /**
     * -1 for size or color tells TextLayer to use its default. Constructors without text give a
     * duration of 0.
     */
    public TextFrame(String text) {
        this(-1, text, -1);
    }

    public TextFrame(float textSize) {
        this(textSize, null, -1);
    }

    public TextFrame(String text, int color) {
        this(-1, text, color);
    }

    public TextFrame(float textSize, int color) {
        this(textSize, null, color);
    }

    public TextFrame(float textSize, String text, int color) {
        textLayer = new TextLayer(textSize, text, color);
        duration = calcDuration(text);
    }

    public void setText(String text) {
        textLayer.setText(text);
        this.duration = calcDuration(text);
    }

    public void setTextSize(float textSize) {
        textLayer.setTextSize(textSize);
    }

    public void setTextColor(int color) {
        textLayer.setTextColor(color);
    }

    @Override
    public List<? extends IDrawableLayer> getLayers() {
        // Each call builds a new list holding the one layer.
        List<IDrawableLayer> l = new LinkedList<>();
        l.add(textLayer);
        return l;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPrepared() {
        // setPrepared below is a no-op, so this stays true.
        return true;
    }

    @Override
    public void setPrepared(boolean prepared) {

    }

    @Override
    public void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metaInfoPairs, int width, int height) {
        textLayer.draw(canvas, metaInfoPairs, width, height);
    }

}
