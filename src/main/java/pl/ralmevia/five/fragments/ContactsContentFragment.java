/*
 * The fragment registers for the event bus through its ContentView annotation. That lets the bus
 * deliver permission results, new friends and toolbar actions to its onEventMainThread methods.
 * Each load builds a new adapter over a copy of friends. The search field filters the full friends
 * list, so clearing the text brings every row back.
 */
package pl.ralmevia.five.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.activities.InviteActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.events.EventNewFriend;
import pl.ralmevia.five.events.EventPermissionRequestResult;
import pl.ralmevia.five.events.EventSearch;
import pl.ralmevia.five.events.EventTextFilter;
import pl.ralmevia.five.utils.PermissionCode;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.viewholders.ContactsAllHolder;
import pl.ralmevia.five.views.smartlistviewadapters.SmartAdapter;

/**
 * The contacts tab: the friends and the phone's contacts (the latter once READ_CONTACTS is
 * granted), a search field that filters them and searches users (SearchFriendsFragment below the
 * list), a friend opens the conversation, a contact without the app the invite screen.
 */
@ContentView(value = R.layout.fragment_content_contacts, withEventBus = true)
public class ContactsContentFragment extends BaseFragment2 {

    private static final String TAG = "ContactsContentFragment";

    @BindView(R.id.search_edit_text)
    protected EditText searchEditText;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    private List<Friend> friends;
    private SmartAdapter<Friend, ContactsAllHolder> adapter;

    /**
     * Also posts EventTextFilter so other lists that follow it, such as ContactsBaseFragment,
     * filter with the same text.
     */
    @OnTextChanged(R.id.search_edit_text)
    protected void onSearchTextChanged(CharSequence charSequence) {
        new EventTextFilter(charSequence).post();
        // The text can change before loadFriends has built an adapter, so the null check skips
        // filtering until then.
        if (adapter != null) {
            // Filters friends, not the adapter's current rows, so deleting characters widens the
            // result again.
            adapter.animateTo(adapter.filter(friends, charSequence.toString()));
        }
    }

    @OnEditorAction(R.id.search_edit_text)
    protected boolean onSearchAction() {
        new EventSearch(searchEditText.getText().toString()).post();
        // Returning true consumes the editor action, so the keyboard's default handling for it
        // does not run.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);

        new FiveActivity.EventChangeToolbar().setToolbarVisible(true)
                .setToolbarLeftActionDrawableResId(R.drawable.messenger_selector)
                .setToolbarRightActionDrawableResId(R.drawable.new_message_selector).post();
        new FiveActivity.EventChangeHeaderFragment().post();
        new FiveActivity.EventChangeNavigator().post();

        // replace, not add, so running onCreate again does not stack a second
        // SearchFriendsFragment in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.search_friends, new SearchFriendsFragment()).commit();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The answer comes back as EventPermissionRequestResult, which calls loadFriends again to
        // pick up the contacts.
        Utilities.askForContactsPermission(getActivity());
        loadFriends();
    }

    private void loadFriends() {
        // Phone contacts are merged in only when READ_CONTACTS is granted; otherwise only the
        // stored friends are shown, in their natural sort order.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            friends = Friend.getFriendsWithContacts(getContext());
        } else {
            friends = Friend.get(Friend.class, ThisApplication.getUserDatabase(), "");
            Collections.sort(friends);
        }
        // The adapter gets a copy, so animateTo changing its rows never changes friends, which the
        // filter reads from.
        adapter = new SmartAdapter<Friend, ContactsAllHolder>(ContactsAllHolder.class, new ArrayList<>(friends)) {
            @Override
            public void onCreateHolder(ContactsAllHolder holder) {
                // A row's item click opens the conversation, and the holder's separate click
                // listener opens the invite screen.
                holder.setOnItemClick((friend, position) -> openConversation(friend));
                holder.setOnClickListener((friend, position) -> invite(friend));
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void openConversation(Friend friend) {
        ConversationContentFragment.Arguments args = new ConversationContentFragment.Arguments();
        args.recipientId = friend.getObjectId();
        // false makes the conversation's right toolbar action open a new composer instead of just
        // going back.
        args.popBackStackOnCreateMessage = false;
        new FiveActivity.EventChangeContentFragment(ConversationContentFragment.newInstance(args), true).post();
    }

    private void invite(Friend friend) {
        Bundle args = new Bundle();
        args.putSerializable(InviteActivity.FRIEND_TAG, friend);
        startActivity(InviteActivity.class, args);
    }

    public void onEventMainThread(EventNewFriend event) {
        loadFriends();
    }

    public void onEventMainThread(EventPermissionRequestResult event) {
        // Other permission requests are ignored; only the contacts request changes what
        // loadFriends can read.
        if (event.getRequestCode() == PermissionCode.READ_WRITE_CONTACTS) {
            loadFriends();
        }
    }

    public void onEventMainThread(FiveActivity.EventToolbarAction event) {
        // Left opens the composer in Messenger mode: no Parse message is built, and sending
        // returns here because popBackStackOnSend is true.
        if (event.getAction() == FiveActivity.ToolbarAction.Left) {
            CreateMessageContentFragment.Arguments arguments = new CreateMessageContentFragment.Arguments();
            arguments.popBackStackOnSend = true;
            arguments.facebookMessenger = true;
            new FiveActivity.EventChangeContentFragment(CreateMessageContentFragment.newInstance(arguments), true).post();
        } else if (event.getAction() == FiveActivity.ToolbarAction.Right) {
            // Right opens recipient selection for a new message.
            new FiveActivity.EventChangeContentFragment(new ChooseRecipientContentFragment(), true).post();
        }
    }
}
