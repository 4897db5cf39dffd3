package pl.ralmevia.five.fragments;

import android.util.Log;

import com.jb.smartkit.smartbasics.activities.BaseActivity;
import com.jb.smartkit.smartbasics.fragments.BaseFragment;

/**
 * The smartkit BaseFragment with the app's screen reporting.
 */
public abstract class BaseFragment2 extends BaseFragment {

    /**
     * Uses the activity's DEBUG_TAG, so fragment and activity screens appear in one log stream.
     */
    public void notifyScreenChange(String screenName) {
        Log.d(BaseActivity.DEBUG_TAG, "Screen: " + screenName);
    }
}
