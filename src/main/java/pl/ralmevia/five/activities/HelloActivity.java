/*
 * Runs the app's intro screen: a three-page pager, a dot indicator and a circle view that plays
 * one animated gesture per page. On the first launch it clears the first-run flag and shows the
 * pages. On any later launch it starts MainActivity if there is no current user, or
 * LoadingActivity if there is one, and then finishes. Page changes write currentFragment and
 * currentGesture, and both the touch listener and the looping animation listener read them. A left
 * swipe on the last page leaves for MainActivity.
 */
package pl.ralmevia.five.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.TouchDetector;
import pl.ralmevia.five.utils.UserPreferences;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.views.GestureView;
import pl.ralmevia.five.views.PointerDotView;
import pl.ralmevia.five.views.adapters.HelloAdapter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@ContentView(R.layout.activity_hello)
public class HelloActivity extends BaseActivity2 {

    private static final String TAG = "HelloAct";

    @BindView(R.id.coordinator_layout)
    protected View view;

    @BindView(R.id.hello_pager)
    protected ViewPager helloPager;

    @BindView(R.id.pointer)
    protected PointerDotView pointerDotView;

    @BindView(R.id.circle_hello_image)
    protected GestureView circleHelloImage;

    private int currentFragment = 0;
    private int currentGesture = 0;
    private TouchDetector touchDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The gestures are read from assets once and handed to the circle view; the object it
        // returns is then run.
        List<Gesture> gestures = Gesture.loadGesturesFromAssets(this);
        circleHelloImage.loadGesturesFromAssets(gestures)
                .run();

        // The intro is shown only on the first run; later runs go straight on
        if (ThisApplication.getUserPreferences().getBoolean(UserPreferences.Key.FIRST_RUN, true)) {
            // The default of true makes a missing key count as a first run, and writing false here
            // sends every later launch down the else branch.
            ThisApplication.getUserPreferences().set(UserPreferences.Key.FIRST_RUN, false);
        } else {
            // With no signed-in user the app goes to MainActivity, otherwise to LoadingActivity;
            // both use the same slide-left transition.
            if (ParseUserUtils.getCurrentUser() == null) {
                startActivity(MainActivity.class);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                startActivity(LoadingActivity.class);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            finish();
        }
        Utilities.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));

        helloPager.setAdapter(new HelloAdapter(getSupportFragmentManager()));
        // Three dots, which matches the index 2 that the touch listener treats as the last page.
        pointerDotView.setCount(3);
        helloPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The touch listener reads this to tell whether the user is on the last page.
                currentFragment = position;
                changeCircleImage(position);
                pointerDotView.markPointer(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        touchDetector = new TouchDetector();

        // Every touch event is fed to the detector. On page index 2 a left swipe consumes the
        // event and leaves the intro. On pages 0 and 1 it returns false, so the pager still
        // scrolls; for example, a left swipe on page 1 moves to page 2.
        helloPager.setOnTouchListener((v, event) -> {
            touchDetector.setCurrentEvent(event);

            boolean isLeftSwipe = touchDetector.isLeftSwipe();
            Log.d(TAG, Boolean.toString(isLeftSwipe));
            if (currentFragment == 2 && isLeftSwipe) {
                goToSignUp();
                return true;
            }

            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting queues the start on the view's message queue instead of running it straight from
        // onResume.
        circleHelloImage.post(new Runnable() {
            @Override
            public void run() {
                circleHelloImage.startAnimation(animationListener);
            }
        });
    }

    /**
     * Restarts the animation of currentGesture each time one ends, so the circle loops and always
     * follows the most recently selected page.
     */
    private GestureView.OnAnimationListener animationListener = new GestureView.OnAnimationListenerAdapter() {
        @Override
        public void onEnd(boolean current) {
            circleHelloImage.startAnimation(currentGesture, animationListener, true);
            Log.d("AAAAAAAA", "end");
        }
    };

    /**
     * Finishing removes the intro from the back stack, so pressing back from MainActivity does not
     * return here.
     */
    private void goToSignUp() {
        startActivity(MainActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Each case sets currentGesture to the page index, then posts a rewind to frame 0 and a
     * restart. The posted lambda reads currentGesture when it runs, so after fast page changes it
     * uses the latest value. For example, selecting page 1 sets 1 and restarts gesture 1 from
     * frame 0. Indexes outside 0 to 2 change nothing.
     */
    private void changeCircleImage(int pos) {
        switch (pos) {
            case 0: {
                currentGesture = 0;
                circleHelloImage.post(() -> {
                    circleHelloImage.setCurrentGestureAndFrame(currentGesture, 0);
                    circleHelloImage.startAnimation(currentGesture, animationListener, true);
                });
                break;
            }
            case 1: {
                currentGesture = 1;
                circleHelloImage.post(() -> {
                    circleHelloImage.setCurrentGestureAndFrame(currentGesture, 0);
                    circleHelloImage.startAnimation(currentGesture, animationListener, true);
                });
                break;
            }
            case 2: {
                currentGesture = 2;
                circleHelloImage.post(() -> {
                    circleHelloImage.setCurrentGestureAndFrame(currentGesture, 0);
                    circleHelloImage.startAnimation(currentGesture, animationListener, true);
                });
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drawables are released starting from the root coordinator view.
        unbindDrawables(view);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
