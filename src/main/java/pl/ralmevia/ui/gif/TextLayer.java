/*
 * A canvas layer that draws wrapped, centred text with one Paint. Text is broken into lines when
 * it is set, and the size and color go to the Paint right away. At draw time each line is placed
 * around the centre of the target area. Preparing and color reset need nothing, and a color
 * replacement recolors the whole text.
 */
package pl.ralmevia.ui.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;

public class TextLayer implements IDrawableLayer {

    private static final float GIF_TEXT_SIZE = 30f;
    private static final int GIF_TEXT_COLOR_DEFAULT = Color.BLACK;
    private static final int GIF_TEXT_MAX_CHARS = 15;

    private String text;
    private Paint textPaint;
    /**
     * -1 means unset and is replaced by the defaults in the setters or constructors.
     */
    private float textSize = -1;
    private int color = -1;

    public TextLayer(String text) {
        this(-1, text, -1);
    }

    public TextLayer(float textSize) {
        this(textSize, null, -1);
    }

    public TextLayer(String text, int color) {
        this(-1, text, color);
    }

    public TextLayer(float textSize, int color) {
        this(textSize, null, color);
    }

    public TextLayer(float textSize, String text, int color) {
        // Null or empty text leaves the field null, which makes draw a no-op.
        if (!TextUtils.isEmpty(text))
            this.text = prepareText(text, GIF_TEXT_MAX_CHARS);
        this.textPaint = new Paint();
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
        setTextSize(textSize);
        setTextColor(color == -1 ? GIF_TEXT_COLOR_DEFAULT : color);
    }

    public void setText(String text) {
        this.text = null;
        if (!TextUtils.isEmpty(text))
            this.text = prepareText(text, GIF_TEXT_MAX_CHARS);
    }

    public void setTextSize(float textSize) {
        // -1 selects the default size of 30.
        this.textSize = textSize == -1 ? GIF_TEXT_SIZE : textSize;
        this.textPaint.setTextSize(this.textSize);
    }

    public void setTextColor(int color) {
        // Any color is taken as given, opaque white (-1 as an ARGB int) too; only the constructors
        // read -1 as the default color.
        this.color = color;
        this.textPaint.setColor(this.color);
    }

    public String getText() {
        return text;
    }

    @Override
    public IDrawableLayer prepare(Context context, String assetFolderPath, int width) {
        return this;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void setPrepared(boolean prepared) {

    }

    @Override
    public void replaceColor(int oldColor, int newColor) {
        setTextColor(newColor);
    }

    @Override
    public void clearReplacedColors() {

    }

    @Override
    public void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metadata, int width, int height) {
        if (!TextUtils.isEmpty(text) && this.textPaint != null)
            drawTextToCanvas(text, canvas, textPaint, width, height);
    }

    private static void drawTextToCanvas(final String text, final Canvas canvas, final Paint textPaint, int width, int height) {
        int xPos = (width / 2);
        // ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down enough to centre a glyph's height on height / 2.
        int yPos = (int) ((height / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
        // lines.length / 2 is integer division. With 3 lines the first sits one text size above
        // yPos, giving yPos - size, yPos and yPos + size. With 2 lines they land at yPos - size
        // and yPos.
        String[] lines = text.split("\n");
        int i = 0;
        for (String line: lines) {
            // The line spacing is the paint's text size. Lines are centred as a block around yPos.
            canvas.drawText(line, xPos, yPos - ((lines.length / 2) * textPaint.getTextSize()) + i++ * textPaint.getTextSize(), textPaint);
        }
    }

    /**
     * Method adds line breaks on spaces
     */
    private static String prepareText(final String text, final int maxLineChars) {
        // Only word lengths are counted, not spaces. A newline follows the first word that pushes
        // the count past maxLineChars. Example with 15: "hello wonderful world again" counts 5,
        // 14, then 19, which gives "hello wonderful world\nagain ". A single longer word is kept
        // whole, and the result always ends in a space or newline.
        StringBuilder sb = new StringBuilder();
        String[] words = text.split("\\s+");
        int currentPos = 0;
        for (String word : words) {
            currentPos += word.length();
            sb.append(word);
            if (currentPos > maxLineChars) {
                sb.append("\n");
                currentPos = 0;
            }
            else sb.append(" ");
        }
        return sb.toString();
    }
}
