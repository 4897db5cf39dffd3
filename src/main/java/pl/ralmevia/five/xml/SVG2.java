/*
 * Loads an SVG document with AndroidSVG from a file path, an asset name or a raw resource, and
 * renders it either as a vector PictureDrawable or as a cached BitmapDrawable. setSize stores a
 * target size that is written into the document before each render, where -1 keeps the document's
 * own value for that side. The bitmap form is built on first request and reused until setSize is
 * called again.
 */
package pl.ralmevia.five.xml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileInputStream;

public class SVG2 {

    private SVG svg;
    private Context context;
    private BitmapDrawable drawable;
    /**
     * Set by setSize and cleared once a bitmap is built, so getBitmapDrawable knows its cached
     * drawable no longer matches the requested size.
     */
    private boolean wasResize;

    private int width = -1;
    private int height = -1;

    public SVG2(Context context, String absolutePath) {
        try {
            this.context = context;
            svg = SVG.getFromInputStream(new FileInputStream(absolutePath));
            // A document width of -1 is rejected here, but the exception is caught just below and
            // only printed, so the object is still constructed.
            if(svg.getDocumentWidth() == -1.0f)
                throw new RuntimeException("SVG invalid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SVG2(String filename, Context context) {
        try {
            this.context = context;
            svg = SVG.getFromAsset(context.getAssets(), filename);
            if(svg.getDocumentWidth() == -1.0f)
                throw new RuntimeException("SVG invalid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SVG2(Context context, int resource) {
        try {
            this.context = context;
            svg = SVG.getFromResource(context, resource);
            if(svg.getDocumentWidth() == -1.0f)
                throw new RuntimeException("SVG invalid");
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
    }

    public Drawable getBitmapDrawable() {
        if (svg != null && (drawable == null || wasResize)) {
            toBitmapDrawable();
        }
        return drawable;
    }

    public Drawable toDrawable() {
        if (svg == null) {
            return null;
        }
        if (width != -1) {
            svg.setDocumentWidth(width);
        }
        if (height != -1) {
            svg.setDocumentHeight(height);
        }
        // The picture gets an explicit size only when both sides were set; setSize(100, -1)
        // changes the document width to 100 but still renders with renderToPicture().
        return width != -1 && height != -1
                ? new PictureDrawable(svg.renderToPicture(width, height))
                : new PictureDrawable(svg.renderToPicture());
    }

    private void toBitmapDrawable() {
        if (width != -1) {
            svg.setDocumentWidth(width);
        }
        if (height != -1) {
            svg.setDocumentHeight(height);
        }
        Bitmap bmp;
        // Non-positive document sizes fall back to a 1x1 bitmap because createBitmap rejects zero
        // sizes; otherwise the float sizes are truncated, so a width of 24.7 becomes 24 pixels.
        if (svg.getDocumentWidth() <= 0 || svg.getDocumentHeight() <= 0) {
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bmp = Bitmap.createBitmap((int) svg.getDocumentWidth(), (int) svg.getDocumentHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bmp);
        svg.renderToCanvas(canvas);
        drawable = new BitmapDrawable(context.getResources(), bmp);
        wasResize = false;
    }

    public SVG2 setSize(int width, int height) {
        this.width = width;
        this.height = height;
        wasResize = true;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
