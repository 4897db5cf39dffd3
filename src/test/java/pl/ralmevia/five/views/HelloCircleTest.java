/*
 * Checks under Robolectric that a HelloCircle given an exact width of zero and an exact height of
 * 100 measures without error and keeps the zero width.
 */
package pl.ralmevia.five.views;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HelloCircleTest {

    /** A layout's measure pass that gives the circle no width yet. */
    @Test
    public void measuresWithoutAWidth() {
        HelloCircle circle = new HelloCircle(RuntimeEnvironment.getApplication());
        // An exact spec forces the measured size, so a measured width of 0 shows the zero is kept
        // as given.
        circle.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        assertEquals(0, circle.getMeasuredWidth());
    }
}
