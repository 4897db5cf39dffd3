package pl.ralmevia.five.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.Message;
import pl.ralmevia.five.events.EventNewMessage;
import pl.ralmevia.ui.adapter.ItemAdapter;
import pl.ralmevia.ui.adapter.ItemHolder;

/**
 * The home tab: the user's conversations, newest first, each opening its ConversationContentFragment.
 */
@ContentView(value = R.layout.fragment_home, withEventBus = true)
public class HomeContentFragment extends BaseFragment2 {

    private static final String TAG = "HomeContentFragment";

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    private ItemAdapter<Friend> adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
        // The left and right actions set here are handled in the EventToolbarAction handler below.
        new FiveActivity.EventChangeToolbar().setToolbarVisible(true)
                .setToolbarLeftActionDrawableResId(R.drawable.messenger_selector)
                .setToolbarRightActionDrawableResId(R.drawable.new_message_selector).post();
        new FiveActivity.EventChangeHeaderFragment().post();
        new FiveActivity.EventChangeNavigator().post();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new ItemAdapter<Friend>(getConversations())
                .setLayoutBinder(type -> R.layout.item_home_conversation)
                .setHolderBinder((view, type) -> new ConversationHolder(view)));
    }

    /**
     * Friends who sent the user a message, by the time of the latest one: the LAST_SEND kept with
     * the friend or the newest local message from them, whichever is later.
     */
    private static List<Friend> getConversations() {
        final Map<String, Long> lastDates = new HashMap<>();
        List<Friend> conversations = new ArrayList<>();
        for (Friend friend : Friend.getAllFriends()) {
            // For example, a stored 1000 and a newest message at 1500 give 1500; with no message,
            // 1000 stays.
            long lastDate = friend.getLastSend();
            Message lastMessage = Message.getLastMessageFromFriend(friend.getObjectId());
            if (lastMessage != null && lastMessage.getDate() > lastDate)
                lastDate = lastMessage.getDate();
            // Friends with no known date (0) or who are blocked are left out.
            if (lastDate > 0 && !friend.isBlocked()) {
                // Dates are stored by object id so the sort below reads each one without querying
                // again.
                lastDates.put(friend.getObjectId(), lastDate);
                conversations.add(friend);
            }
        }
        // rhs before lhs sorts descending: dates 300, 100 and 200 come out as 300, 200, 100.
        Collections.sort(conversations, (lhs, rhs) -> Long.compare(lastDates.get(rhs.getObjectId()), lastDates.get(lhs.getObjectId())));
        return conversations;
    }

    private static void openConversation(String friendId) {
        ConversationContentFragment.Arguments args = new ConversationContentFragment.Arguments();
        args.recipientId = friendId;
        args.popBackStackOnCreateMessage = false;
        new FiveActivity.EventChangeContentFragment(ConversationContentFragment.newInstance(args), true).post();
    }

    public void onEventMainThread(EventNewMessage event) {
        // The whole list is rebuilt, so a new message moves its sender to the top and updates the
        // counts.
        adapter.clearItems();
        adapter.addItems(0, getConversations());
    }

    public void onEventMainThread(FiveActivity.EventToolbarAction event) {
        // Left opens message creation, popped from the back stack after sending; right opens
        // recipient choice.
        if (event.getAction() == FiveActivity.ToolbarAction.Left) {
            CreateMessageContentFragment.Arguments arguments = new CreateMessageContentFragment.Arguments();
            arguments.popBackStackOnSend = true;
            arguments.facebookMessenger = true;
            new FiveActivity.EventChangeContentFragment(CreateMessageContentFragment.newInstance(arguments), true).post();
        } else if (event.getAction() == FiveActivity.ToolbarAction.Right) {
            new FiveActivity.EventChangeContentFragment(new ChooseRecipientContentFragment(), true).post();
        }
    }

    /**
     * One conversation: the friend, the transcript of their last message and how many are unread.
     */
    static class ConversationHolder extends ItemHolder<Friend> {
        private TextView name;
        private TextView transcript;
        private TextView newMessages;

        ConversationHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.friend_name);
            transcript = (TextView) view.findViewById(R.id.message_transcript_text_view);
            newMessages = (TextView) view.findViewById(R.id.item_describe);
        }

        @Override
        public void bind(final Friend friend, int position) {
            name.setText(friend.toString());
            transcript.setText(friend.getLastSendTranscript());
            // Unread messages are counted with a query on every bind.
            int count = Message.getNewMessagesBySender(friend.getObjectId()).size();
            // count is passed twice: once to pick the plural form and once as the format argument;
            // with zero the text is cleared.
            newMessages.setText(count > 0 ? itemView.getResources().getQuantityString(R.plurals.number_of_new_messages, count, count) : null);
            itemView.setOnClickListener(v -> openConversation(friend.getObjectId()));
        }
    }
}
