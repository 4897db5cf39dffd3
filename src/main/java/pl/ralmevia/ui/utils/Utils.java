package pl.ralmevia.ui.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

public class Utils {

    public enum DrawableLocation { Left, Top, Right, Bottom }

    /**
     * Animates the view's layout height from its current height to the given one (px), about 3 ms
     * per dp of change.
     */
    public static void animToHeight(final View view, float height) {
        // Both heights are in px; the current height is read once, so later layout changes during
        // the run do not move the start point.
        final int initialHeight = view.getHeight();
        final int targetHeight = (int) height;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame snaps to the exact target; the int cast truncates, so 100 to 250
                // px at 0.999 would stop at 249.
                view.getLayoutParams().height = interpolatedTime == 1 ? targetHeight
                        : initialHeight + (int) ((targetHeight - initialHeight) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // The height change alters the view's bounds, so the framework must not treat this
                // as a pure transform.
                return true;
            }
        };
        // Px difference over density gives dp, times 3 ms; 300 px at density 2 is 150 dp, or 450
        // ms. No change gives a zero duration.
        a.setDuration((int) (Math.abs(targetHeight - initialHeight) / view.getContext().getResources().getDisplayMetrics().density * 3));
        view.startAnimation(a);
    }

    /**
     * Puts the drawable, sized size x size, at the given side of the text, with padding between
     * them; the other sides are cleared.
     */
    public static void setCompoundDrawable(TextView view, @DrawableRes int drawable, @DimenRes int size, @DimenRes int padding, DrawableLocation location) {
        Drawable d = ResourcesCompat.getDrawable(view.getResources(), drawable, null);
        int px = view.getResources().getDimensionPixelSize(size);
        // setCompoundDrawables draws at the bounds already set, so they must be set before the
        // call.
        d.setBounds(0, 0, px, px);
        view.setCompoundDrawables(location == DrawableLocation.Left ? d : null,
                location == DrawableLocation.Top ? d : null,
                location == DrawableLocation.Right ? d : null,
                location == DrawableLocation.Bottom ? d : null);
        view.setCompoundDrawablePadding(view.getResources().getDimensionPixelSize(padding));
    }
}
