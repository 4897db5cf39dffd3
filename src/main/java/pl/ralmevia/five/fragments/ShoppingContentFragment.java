/*
 * Entry screen for shopping content: on creation it reports the screen name, then posts three
 * events to the host activity. The first makes the toolbar visible; the header and navigator
 * change events are posted without any settings.
 */
package pl.ralmevia.five.fragments;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;

@ContentView(R.layout.fragment_content_shopping)
public class ShoppingContentFragment extends BaseFragment2 {

    private static final String TAG = "ShoppingContentFragment";

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
        new FiveActivity.EventChangeToolbar().setToolbarVisible(true).post();
        new FiveActivity.EventChangeHeaderFragment().post();
        new FiveActivity.EventChangeNavigator().post();
    }
}
