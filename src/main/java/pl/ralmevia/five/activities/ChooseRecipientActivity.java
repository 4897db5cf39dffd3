/*
 * Lets the user search for a recipient and returns the chosen recipient id to the calling activity
 * as its result. Each search text change is posted as an EventTextFilter, and the icon next to the
 * field switches between search and delete. The activity listens on the default EventBus only
 * between onStart and onStop. When an EventChoseRecipient arrives on the main thread, it sets
 * RESULT_OK with the id in RECIPIENT_ID_EXTRA_STRING and closes through onBackPressed.
 */
package pl.ralmevia.five.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import pl.ralmevia.five.R;
import pl.ralmevia.five.events.EventBase;
import pl.ralmevia.five.events.EventTextFilter;
import pl.ralmevia.five.utils.Utilities;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@ContentView(R.layout.activity_choose_recipient)
public class ChooseRecipientActivity extends BaseActivity2 {

    @BindView(R.id.main_frame)
    protected FrameLayout mainFrame;

    @BindView(R.id.search_image_view)
    protected ImageView searchImageView;

    @BindView(R.id.search_edit_text)
    TextInputEditText searchEditText;

    public static final String RECIPIENT_ID_EXTRA_STRING = "RECIPIENT_ID_EXTRA_STRING";

    /**
     * True while the field holds text and the icon shows delete. The handler uses it to set the
     * icon only when the mode changes, not on every keystroke.
     */
    private boolean deleteTextMode;

    @OnTextChanged(R.id.search_edit_text)
    protected void onSearchTextChanged(CharSequence text) {
        // Posted on every change, including the clear done by onSearchIconClick, so listeners also
        // see the empty text.
        new EventTextFilter(text).post();
        // Only two cases act: the text becomes empty, or text appears while not in delete mode.
        // Typing "a" switches to delete mode; typing "ab" next skips this block because the mode
        // is already set.
        if (TextUtils.isEmpty(text) || !deleteTextMode) {
            if (TextUtils.isEmpty(text)) {
                searchImageView.setImageResource(R.drawable.toolbar_search);
                deleteTextMode = false;
            } else {
                searchImageView.setImageResource(R.drawable.toolbar_delete_selector);
                deleteTextMode = true;
            }
        }
    }

    @OnClick(R.id.search_image_view)
    protected void onSearchIconClick() {
        // In search mode a tap does nothing. Clearing the text fires onSearchTextChanged, which
        // restores the search icon and resets the mode.
        if (deleteTextMode) {
            searchEditText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop() means no events are delivered to this activity once
        // it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This slide-out animation also runs when the activity closes after a selection, because
        // onEventMainThread calls this method.
        overridePendingTransition(R.anim.anim_none, R.anim.slide_out_top);
    }

    /**
     * The default EventBus calls this by its onEventMainThread name on the main thread. setResult
     * comes before onBackPressed so the result is already set when the activity finishes.
     */
    public void onEventMainThread(EventChoseRecipient event) {
        Intent data = new Intent();
        data.putExtra(ChooseRecipientActivity.RECIPIENT_ID_EXTRA_STRING, event.getRecipientId());
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the views inflated here get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Carries the id of the selected recipient. Receiving it while the activity is started ends
     * the activity with that id as its result.
     */
    public static class EventChoseRecipient extends EventBase {
        private String recipientId;

        public EventChoseRecipient(String recipientId) {
            this.recipientId = recipientId;
        }

        public String getRecipientId() {
            return recipientId;
        }
    }
}
