/*
 * Recipient picker that lists friends in the content area and sends the chosen one to the message
 * composer. onCreate reports the screen, registers for sticky bus events and posts events that
 * make FiveActivity show a back-arrow toolbar, ChooseRecipientHeaderFragment as the header and a
 * fresh navigator. onStart registers again, because onStop unregisters, and attaches a scroll
 * listener that posts EventSearchBar. getFriends supplies the sorted list to ContactsBaseFragment,
 * and each row's tap posts a switch to CreateMessageContentFragment.
 */
package pl.ralmevia.five.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.events.EventBase;
import pl.ralmevia.five.events.EventSearchBar;
import pl.ralmevia.five.utils.HidingScrollListener;
import pl.ralmevia.five.viewholders.ContactsAllHolder;

/**
 * Recipient list shown inside the content area; leaves out blocked friends, i.e. it keeps only
 * those whose BLOCKED column is 0.
 */
@ContentView(R.layout.fragment_content_choose_recipient)
public class ChooseRecipientContentFragment extends ContactsBaseFragment{
    /**
     * Extra key under which the chosen friend id goes into the activity result Intent.
     */
    public static final String RECIPIENT_ID_EXTRA_STRING = "RECIPIENT_ID_EXTRA_STRING";
    private static final String TAG = "ChooseRecipientContentFragment";
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private boolean deleteTextMode;
    private boolean searchBarState = true;
    private boolean isBackPressed = true;

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);

        // EventBus rejects registering the same subscriber twice, so the check comes first.
        // registerSticky also delivers at once the latest sticky event of each type handled here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // The toolbar is set up through bus events to FiveActivity: no app logo, the new-message
        // layout, and the back selector as the left action, which
        // onEventMainThread(EventToolbarAction) turns into a back press.
        new FiveActivity.EventChangeToolbar()
                .setAppLogoVisible(false)
                .setNewMessageToolbar(true)
                .setToolbarLeftActionDrawableResId(R.drawable.back_selector)
                .post();
        new FiveActivity.EventChangeHeaderFragment(new ChooseRecipientHeaderFragment()).post();
        new FiveActivity.EventChangeNavigator().post();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop unregisters, so each return to the foreground needs this registration. The guard
        // prevents a double registration right after onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // This fragment holds no search bar view; it only announces hide (true) or show (false) on
        // the bus.
        recyclerView.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                EventBus.getDefault().post(new EventSearchBar(true));
            }

            @Override
            public void onShow() {
                EventBus.getDefault().post(new EventSearchBar(false));
            }
        });
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(FiveActivity.EventToolbarAction event) {
        if (event.getAction() == FiveActivity.ToolbarAction.Left) {
            FiveActivity.getActivity(this).onBackPressed();
        }
    }

    /**
     * Puts the event's recipient id into a result Intent and marks the result OK; the activity is
     * not finished here.
     */
    public void onEventMainThread(EventChoseRecipient event) {
        Log.d("Choose", "WORKS");
        Intent data = new Intent();
        data.putExtra(RECIPIENT_ID_EXTRA_STRING, event.recipientId);
        FiveActivity.getActivity(getContext()).setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onCreateHolder(final ContactsAllHolder holder) {
        holder.setOnClickListener(new ContactsAllHolder.OnItemActionClick() {
            @Override
            public void onActionClick(Friend friend, int position) {
                Log.d("FriendId", holder.getFriendId());
                onUserChosen(holder.getFriendId());
            }
        });
        holder.setShowIconAlways(false);
        holder.setActionButtonOrItemClickable(false);
        holder.setActionButtonResource(R.drawable.ic_add);
    }

    @Override
    public List<Friend> getFriends(AsyncTask asyncTask) {
        List<Friend> friends = Friend.get(Friend.class, ThisApplication.getUserDatabase(), "%s = 0", "BLOCKED");

        // Cancellation is checked both before and after the in-place sort, so a cancelled load
        // returns null instead of a list, and a load cancelled during the query skips the sort.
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
     * Leaves the fragment swap to FiveActivity: it posts EventChangeContentFragment with a
     * composer for friendId, with popBackStackOnSend and facebookMessenger both off.
     */
    private void onUserChosen(String friendId) {
        isBackPressed = false;
        CreateMessageContentFragment.Arguments args = new CreateMessageContentFragment.Arguments();
        args.popBackStackOnSend = false;
        args.facebookMessenger = false;
        args.recipientId = friendId;
        new FiveActivity.EventChangeContentFragment(CreateMessageContentFragment.newInstance(args), true).post();
    }

    /**
     * Bus event naming the chosen recipient. The enclosing handlers read its private field
     * directly, which Java allows for nested classes.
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
