package pl.ralmevia.five.fragments;

import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.events.EventTextFilter;

/**
 * The search bar FiveActivity shows above the recipient list: every text change posts an
 * EventTextFilter, and the icon clears the text while there is some.
 */
@ContentView(R.layout.fragment_header_choose_recipient)
public class ChooseRecipientHeaderFragment extends BaseFragment2 {
    private static final String TAG = "ChooseRecipientHeaderFragment";

    @BindView(R.id.search_image_view)
    protected ImageView searchImageView;

    @BindView(R.id.search_edit_text)
    TextInputEditText searchEditText;

    /**
     * Tracks which icon is shown, so the image is set only when the state changes.
     */
    private boolean deleteTextMode;

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
    }

    @OnTextChanged(R.id.search_edit_text)
    protected void onSearchTextChanged(CharSequence text) {
        // Posted on every change, an empty text included, so clearing the text also clears the
        // filter.
        new EventTextFilter(text).post();
        // The icon turns into a delete icon while there is text to clear.
        if (TextUtils.isEmpty(text)) {
            searchImageView.setImageResource(R.drawable.toolbar_search);
            deleteTextMode = false;
        } else if (!deleteTextMode) {
            searchImageView.setImageResource(R.drawable.toolbar_delete_selector);
            deleteTextMode = true;
        }
    }

    @OnClick(R.id.search_image_view)
    protected void onSearchIconClick() {
        // While the search icon is shown, a click on it does nothing.
        if (deleteTextMode) {
            // Fires onSearchTextChanged, which restores the search icon.
            searchEditText.setText("");
        }
    }
}
