/*
 * Checks that a MainViewPager whose swipe direction is set to none stays on page 0 after a
 * leftward drag. The pager gets a three-page adapter in a started Activity, the main looper is
 * idled so it lays out, and only then is swiping restricted and touches sent.
 */
package pl.ralmevia.five.views;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainViewPagerTest {

    /** Paging turned off: a swipe to the next page leaves the first one showing. */
    @Test
    public void noSwipeDirectionKeepsThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainViewPager pager = new MainViewPager(activity, null);
        // Each page is a plain View that serves as its own key, so there is a next page a swipe
        // could reach.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        shadowOf(getMainLooper()).idle();
        pager.setAllowedSwipeDirection(MainViewPager.SwipeDirection.none);

        long now = SystemClock.uptimeMillis();
        // A right-to-left drag at y 100 covering 210 px in all.
        float[] xs = {250, 200, 120, 40};
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP, the rest MOVE; events are 20 ms apart, so
            // index 2 is sent at now + 40.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, xs[i], 100, 0));
        }
        // Lets any scroll the pager started settle before the page is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
