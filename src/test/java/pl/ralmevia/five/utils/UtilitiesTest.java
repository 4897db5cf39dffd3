/*
 * Robolectric tests of two Utilities helpers, run with native graphics so text and drawables get
 * real sizes. One checks that a compound drawable set on the left gets square bounds of the given
 * dimension. The other lays a wrapping TextView out at 200 px wide. It then runs the expand
 * animation to its end and expects the layout height to equal the measured wrapped height.
 */
package pl.ralmevia.five.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.ralmevia.five.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void compoundDrawableOnTheLeftGetsItsSize() {
        TextView text = new TextView(context);
        Utilities.setCompoundDrawable(text, R.drawable.ic_add, R.dimen.icon_size_without_padding, Utilities.DrawableLocation.Left);
        int size = context.getResources().getDimensionPixelSize(R.dimen.icon_size_without_padding);
        // Index 0 of getCompoundDrawables is the left slot, so Left must place the drawable there
        // with bounds size by size.
        assertEquals(new Rect(0, 0, size, size), text.getCompoundDrawables()[0].getBounds());
    }

    @Test
    public void expandGrowsToTheHeightOfWrappedText() {
        FrameLayout parent = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText("A message long enough to wrap over several lines of a narrow view.");
        parent.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Exactly 200 wide with unbounded height, so the text wraps and reports its full
        // multi-line height.
        parent.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        parent.layout(0, 0, 200, parent.getMeasuredHeight());
        // The target height that expand should reach.
        int wrapped = text.getHeight();

        Utilities.expand(text, 100);
        Animation animation = text.getAnimation();
        // The first call fixes the animation's start time at 0; the second, 100 later, is expected
        // to reach its end.
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(100, new Transformation());

        assertEquals(wrapped, text.getLayoutParams().height);
    }
}
