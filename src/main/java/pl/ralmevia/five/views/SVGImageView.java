/*
 * An ImageView that renders an SVG through SVG2 from an asset name, a file, a resource id or a
 * file name, sized to the width and height in its layout params. Layout params must be set before
 * any of these calls, and a MATCH_PARENT or WRAP_CONTENT value is passed on as that negative
 * constant.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import pl.ralmevia.five.xml.SVG2;

public class SVGImageView extends ImageView {
    private SVG2 svg;
    private static final String TAG = "SVGImageView";

    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setSVGFromAssets(String assetName) {
        // Assets use the name-first constructor, while setSVG(String) uses the context-first one.
        svg = new SVG2(assetName, getContext());
        setImageDrawable(svg.setSize(this.getLayoutParams().width, this.getLayoutParams().height).getBitmapDrawable());
    }

    public void setSVG(File file) {
        svg = new SVG2(getContext(), file.getAbsolutePath());
        setImageDrawable(svg.setSize(this.getLayoutParams().width, this.getLayoutParams().height).getBitmapDrawable());
    }

    public void setSVG(int resId) {
        svg = new SVG2(getContext(), resId);
        setImageDrawable(svg.setSize(this.getLayoutParams().width, this.getLayoutParams().height).toDrawable());
    }
    public void setSVG(String filename) {
        svg = new SVG2(getContext(), filename);
        Log.d(TAG, "setSVG: " + filename);
        setImageDrawable(svg.setSize(this.getLayoutParams().width, this.getLayoutParams().height).toDrawable());
    }
}
