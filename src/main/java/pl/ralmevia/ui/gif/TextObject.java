/*
 * A drawable object made of one text frame, for text that needs no asset folder. Setters pass
 * through TextFrame to its TextLayer. Any requested frame index draws the same text. Its prepared
 * flag is only stored here and is not passed to the frame.
 */
package pl.ralmevia.ui.gif;

import android.graphics.Canvas;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableFrame;
import pl.ralmevia.ui.gif.DrawableContract.IDrawableObject;

public class TextObject implements IDrawableObject {

    private boolean isPrepared;

    private TextFrame textFrame;

    public TextObject(String text) {
        this(-1, text, -1);
    }

    /**
     * The int size constructors widen to the float constructor.
     */
    public TextObject(int textSize) {
        this(textSize, null, -1);
    }

    public TextObject(String text, int color) {
        this(-1, text, color);
    }

    public TextObject(int textSize, int color) {
        this(textSize, null, color);
    }

    public TextObject(float textSize, String txt, int color) {
        textFrame = new TextFrame(textSize, txt, color);
    }

    public void setText(String text) {
        textFrame.setText(text);
    }

    public void setTextSize(float textSize) {
        textFrame.setTextSize(textSize);
    }

    public void setTextColor(int color) {
        textFrame.setTextColor(color);
    }

    @Override
    public String getFolderName() {
        // No asset folder, because text needs no files.
        return null;
    }

    @Override
    public List<? extends IDrawableFrame> getFrames() {
        // A fresh list with the single frame on each call.
        List<TextFrame> frames = new LinkedList<>();
        frames.add(textFrame);
        return frames;
    }

    @Override
    public void draw(Canvas canvas, int frame, Map<MetaInfo, MetaInfoPair> metaInfoPairs, int width, int height) {
        // The frame index is ignored.
        textFrame.draw(canvas, metaInfoPairs, width, height);
    }

    @Override
    public boolean isPrepared() {
        // Starts false until a caller sets it, even though the frame itself always reports
        // prepared.
        return isPrepared;
    }

    @Override
    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }
}
