/*
 * A layer that loads an SVG from the app assets and renders it scaled to the target size. prepare
 * reads the file once. The color override and clear calls go straight to the parsed document. The
 * prepared flag is kept apart from the content and is set by callers.
 */
package pl.ralmevia.ui.gif.simple;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.caverock.androidsvg.SVG;

import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract.IDrawableLayer;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class SimpleSvgLayer implements IDrawableLayer {

    private String filename;
    private boolean absolutePath;
    private boolean isPrepared;
    private SVG content;

    public SimpleSvgLayer(String filename) {
        this(filename, false);
    }

    public SimpleSvgLayer(String filename, boolean absolutePath) {
        this.filename = filename;
        this.absolutePath = absolutePath;
    }

    @Override
    public synchronized IDrawableLayer prepare(Context context, String assetFolderPath, int width) {
        // Loads only once. A failure is printed and leaves content null, so draw does nothing and
        // a later prepare tries again. The path is assetFolderPath + "/" + filename unless the
        // name is absolute.
        if (content == null && !TextUtils.isEmpty(filename))
            try {
                content = SVG.getFromInputStream(context.getAssets().open(absolutePath ? filename : assetFolderPath + "/" + filename));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return this;
    }

    @Override
    public boolean isPrepared() {
        // True only after a caller sets it, whether or not loading worked.
        return isPrepared;
    }

    @Override
    public void setPrepared(boolean prepared) {
        this.isPrepared = prepared;
    }

    @Override
    public void replaceColor(int oldColor, int newColor) {
        if (content != null)
            content.overrideColor(oldColor, newColor);
    }

    @Override
    public void clearReplacedColors() {
        if (content != null)
            content.clearColors();
    }

    @Override
    public void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> metadata, int width, int height) {
        if (content != null) {
            // Saving and restoring to the returned count keeps changes made during rendering off
            // later draws. The document is sized to width and height first, so it fills the area.
            int i = canvas.save();
            content.setDocumentHeight(height);
            content.setDocumentWidth(width);
            content.renderToCanvas(canvas);
            canvas.restoreToCount(i);
        }
    }

}
