package pl.ralmevia.five.activities;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jb.smartkit.smartbasics.activities.BaseActivity;

/**
 * The smartkit BaseActivity with the app's screen reporting and the release of a finished screen's
 * drawables.
 */
public abstract class BaseActivity2 extends BaseActivity {

    /**
     * Reporting is only this debug log line under the smartkit DEBUG_TAG, in the same form as
     * BaseFragment2's.
     */
    public void notifyScreenChange(String screenName) {
        Log.d(DEBUG_TAG, "Screen: " + screenName);
    }

    /**
     * Drops the drawables' callbacks and the children of every group below view, so that a
     * destroyed screen keeps no bitmaps alive.
     */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are unbound before the group is emptied, because after removeAllViews
            // getChildCount is 0 and they would be skipped.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews and throws, so its children are left to
            // its adapter.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
