/*
 * Robolectric tests for HelloActivity's routing. On the first run it shows a three-page intro,
 * clears FIRST_RUN, and a left swipe on the last page starts MainActivity and finishes. On later
 * runs it finishes at once, starting MainActivity when no user is logged in and LoadingActivity
 * when one is.
 */
package pl.ralmevia.five.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.fragments.FragmentHello;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.UserPreferences;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {

    @Test
    public void firstRunShowsTheIntroAndALeftSwipeOnTheLastPageGoesToSignUp() {
        ActivityController<HelloActivity> controller = Robolectric.buildActivity(HelloActivity.class).setup();
        HelloActivity activity = controller.get();
        // Running the looper for 100 ms lets delayed work, such as building the pager's pages,
        // complete before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        assertFalse(activity.isFinishing());
        // The read defaults to true, so false here means the activity itself stored the flag.
        assertFalse(ThisApplication.getUserPreferences().getBoolean(UserPreferences.Key.FIRST_RUN, true));
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), activity.getWindow().getStatusBarColor());
        // the three sentence gestures from the assets
        assertEquals(3, activity.circleHelloImage.getSize());
        assertEquals(3, activity.helloPager.getAdapter().getCount());
        assertEquals(3, activity.pointerDotView.getChildCount());
        assertTrue(helloTexts(activity).contains(activity.getString(R.string.hello_text_1)));

        // Index 2 is the last of the three pages. Passing false skips the smooth scroll so the
        // page is current at once.
        activity.helloPager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(helloTexts(activity).contains(activity.getString(R.string.hello_text_3)));
        swipeLeft(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void laterRunsGoToSignUpWithoutAUserElseToLoading() throws Exception {
        // With FIRST_RUN already false, the intro is skipped and the activity only routes.
        ThisApplication.getUserPreferences().set(UserPreferences.Key.FIRST_RUN, false);
        ParseUserUtils.logout();
        assertEquals(MainActivity.class.getName(), launchedFromHello());

        ParseUser user = Backend.signUp("Hella");
        ParseUserUtils.login(user);
        assertEquals(LoadingActivity.class.getName(), launchedFromHello());
    }

    /**
     * Starts HelloActivity, expects it to finish during setup, and returns the class name of the
     * activity it started. It destroys the activity before returning.
     */
    private static String launchedFromHello() {
        ActivityController<HelloActivity> controller = Robolectric.buildActivity(HelloActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        String started = shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName();
        controller.destroy();
        return started;
    }

    /**
     * Collects texts only from intro fragments whose view exists. The pager keeps neighbouring
     * pages alive, so callers check with contains rather than equality.
     */
    private static List<String> helloTexts(HelloActivity activity) {
        List<String> texts = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentHello && fragment.getView() != null) {
                texts.add(((TextView) fragment.getView().findViewById(R.id.hello_text)).getText().toString());
            }
        }
        return texts;
    }

    private static void swipeLeft(HelloActivity activity) {
        // A 200 px leftward drag, from x 300 to x 100 at y 50, over 100 ms, with both events
        // sharing the same down time.
        long now = SystemClock.uptimeMillis();
        activity.helloPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
        activity.helloPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 50, 0));
    }
}
