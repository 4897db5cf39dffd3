/*
 * Stand-alone recipient picker with its own search field and collapsible toolbar. Each edit of the
 * field posts EventTextFilter and switches the icon between search and delete; tapping the icon in
 * delete mode clears the field. onCreate colours the status bar and sets up the activity toolbar.
 * onStart registers for sticky bus events and attaches a scroll listener that collapses or expands
 * the toolbar. onStop unregisters and calls setToolbarNewMessage(true). Tapping a friend posts a
 * switch to CreateMessageContentFragment, and a received EventChoseRecipient sets the activity
 * result.
 */
package pl.ralmevia.five.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.events.EventBase;
import pl.ralmevia.five.events.EventTextFilter;
import pl.ralmevia.five.utils.HidingScrollListener;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.viewholders.ContactsAllHolder;

@ContentView(R.layout.fragment_choose_recipient)
public class ChooseRecipientFragment extends ContactsBaseFragment implements Animator.AnimatorListener{

    public static final String RECIPIENT_ID_EXTRA_STRING = "RECIPIENT_ID_EXTRA_STRING";
    private static final String TAG = "ChooseRecipientFragment";
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.search_edit_text)
    TextInputEditText searchEditText;
    @BindView(R.id.search_image_view)
    protected ImageView searchImageView;
    @BindView(R.id.search_bar_layout)
    RelativeLayout searchBarLayout;
    private boolean deleteTextMode;
    private boolean searchBarState = true;
    private boolean isBackPressed = true;

    @OnTextChanged(R.id.search_edit_text)
    protected void onSearchTextChanged(CharSequence charSequence) {
        new EventTextFilter(charSequence)
                .post();

        // Swap the search icon for a delete icon while there is text to clear
        if (TextUtils.isEmpty(charSequence) || !deleteTextMode) {
            if (TextUtils.isEmpty(charSequence)) {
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
        // In search mode the tap does nothing. Clearing the field re-enters onSearchTextChanged
        // with empty text, which posts an empty filter and restores the search icon.
        if (deleteTextMode) {
            searchEditText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyScreenChange(TAG);

        Utilities.setStatusBarColor(
                getActivity(),
                getResources().getColor(R.color.colorPrimary));

        new FiveActivity.EventChangeToolbar()
                .post();
        FiveActivity.getActivity(getContext()).setToolbarNewMessage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is undone in onStop, so each start registers again. The guard avoids a
        // second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // Scrolling that hides content collapses the toolbar, and scrolling back expands it.
        recyclerView.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                Utilities.collapse(toolbar);
            }

            @Override
            public void onShow() {
                Utilities.expand(toolbar);
            }
        });
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
        FiveActivity.getActivity(getContext()).setToolbarNewMessage(true);

    }

    /**
     * Puts the recipient id into a result Intent with RESULT_OK; the activity is not finished
     * here.
     */
    public void onEventMainThread(EventChoseRecipient event) {
        Log.d("Choose", "WORKS");
        Intent data = new Intent();
        data.putExtra(RECIPIENT_ID_EXTRA_STRING, event.recipientId);
        FiveActivity.getActivity(getContext()).setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onCreateHolder(final ContactsAllHolder holder) {
        // Clicks read the friend id from the holder at click time rather than using the callback's
        // friend argument.
        holder.setOnClickListener(new ContactsAllHolder.OnItemActionClick() {
            @Override
            public void onActionClick(Friend friend, int position) {
                onUserChosen(holder.getFriendId());
            }

        });
        holder.setShowIconAlways(false);
        holder.setActionButtonOrItemClickable(false);
        holder.setActionButtonResource(R.drawable.ic_add);
    }

    @Override
    public List<Friend> getFriends(AsyncTask asyncTask) {
        // Passes an empty condition instead of the BLOCKED filter that
        // ChooseRecipientContentFragment uses.
        List<Friend> friends = Friend.get(Friend.class, ThisApplication.getUserDatabase(), "");

        // Cancellation is checked before and after sorting by Friend's natural ordering, so a
        // cancelled load returns null, and the sort is skipped if the task was cancelled during
        // the query.
        if (asyncTask.isCancelled()) {
            friends = null;
        } else {
            Collections.sort(friends);

            if (asyncTask.isCancelled()) {
                friends = null;
            }
        }

        return friends;
    }

    @Override
    public boolean checkForUpdate() {
        return true;
    }

    /**
     * Leaves the swap to FiveActivity, which receives EventChangeContentFragment holding a
     * composer for friendId, with popBackStackOnSend and facebookMessenger off.
     */
    private void onUserChosen(String friendId) {
        isBackPressed = false;
        CreateMessageContentFragment.Arguments args = new CreateMessageContentFragment.Arguments();
        args.popBackStackOnSend = false;
        args.facebookMessenger = false;
        args.recipientId = friendId;
        new FiveActivity.EventChangeContentFragment(CreateMessageContentFragment.newInstance(args), true).post();
    }

    private void searchBarVisibility(boolean isVisible) {
        // searchBarState must be set before the animation starts, because onAnimationEnd reads it
        // to pick the final visibility.
        searchBarState = isVisible;
        if (!isVisible) {
            // Hiding slides the toolbar up by its own height, accelerating, for example to -56 for
            // a 56-pixel bar. Showing slides it back to 0, decelerating. The fragment is the
            // listener in both cases.
            toolbar.animate()
                    .translationY(-toolbar.getHeight())
                    .setInterpolator(new AccelerateInterpolator(2))
                    .setListener(this);
        } else {
            toolbar.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Visibility changes only after the slide ends, so the toolbar stays visible while it
        // moves out; GONE then frees its layout space.
        if (searchBarState) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Bus event naming the chosen recipient. onEventMainThread reads its private field directly,
     * which Java allows for nested classes.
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
