/*
 * The fragment registers with the bus as sticky in onStart and unregisters in onStop. A new
 * message that arrives while it is stopped therefore stays sticky and is handled on the next
 * start. recipientOnScreen is static and set only between onResume and onPause, so code outside
 * can tell which conversation is visible. Each reload reads the whole conversation again and
 * rebuilds the adapter.
 */
package pl.ralmevia.five.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.conversation.Conversation;
import pl.ralmevia.five.database.models.Message;
import pl.ralmevia.five.events.EventForwardMessage;
import pl.ralmevia.five.events.EventMessageRead;
import pl.ralmevia.five.events.EventMessageRemoved;
import pl.ralmevia.five.events.EventNewMessage;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.viewholders.MessageHolder;
import pl.ralmevia.five.views.smartlistviewadapters.SmartAdapter;

/**
 * The conversation with one friend, oldest message first, each played in its row. Opening it (and
 * every new message from the friend while it is open) marks the friend's new messages read. The
 * rows' menu forwards a message to Messenger or deletes it.
 */
@ContentView(R.layout.fragment_content_conversation)
public class ConversationContentFragment extends BaseFragment2 {
    private static final String TAG = "ConversationContentFragment";
    private static final String RECIPIENT_ID = "RECIPIENT_ID";
    private static final String POP_BACK_STACK_ON_CREATE_MESSAGE = "POP_BACK_STACK_ON_CREATE_MESSAGE";

    /**
     * The friend of the conversation on screen, null while no conversation is resumed.
     */
    private static String recipientOnScreen;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private Arguments arguments;
    private SmartAdapter<Message, MessageHolder> adapter;

    public static class Arguments {
        public String recipientId;
        public boolean popBackStackOnCreateMessage;
    }

    public static ConversationContentFragment newInstance(Arguments arguments) {
        ConversationContentFragment fragment = new ConversationContentFragment();
        Bundle args = new Bundle();
        args.putString(RECIPIENT_ID, arguments.recipientId);
        args.putBoolean(POP_BACK_STACK_ON_CREATE_MESSAGE, arguments.popBackStackOnCreateMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the static field, so it answers for whichever conversation is resumed, not for a
     * particular instance.
     */
    public static String getRecipientId() {
        return recipientOnScreen;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);

        arguments = new Arguments();
        // Read back from the Bundle that newInstance filled, so the values are also available when
        // the fragment is recreated from its arguments.
        arguments.recipientId = getArguments().getString(RECIPIENT_ID);
        arguments.popBackStackOnCreateMessage = getArguments().getBoolean(POP_BACK_STACK_ON_CREATE_MESSAGE);

        new FiveActivity.EventChangeToolbar()
                .setToolbarLeftActionDrawableResId(R.drawable.back_selector)
                .setToolbarRightActionDrawableResId(R.drawable.new_message_selector)
                .setRecipientId(arguments.recipientId)
                .post();
        new FiveActivity.EventChangeHeaderFragment().post();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Marked read before loading, so the rows show these messages as already read.
        Message.markNewMessagesAsReadBySender(arguments.recipientId);
        loadConversation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids registering twice, which EventBus rejects. Sticky
        // registration delivers the last EventNewMessage posted while stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also clears any notification for this friend, because their messages are now on screen.
        recipientOnScreen = arguments.recipientId;
        Utilities.cancelNotification(getContext(), arguments.recipientId);
    }

    @Override
    public void onPause() {
        // Cleared before super so nothing sees this conversation as visible once pausing begins.
        recipientOnScreen = null;
        super.onPause();
    }

    private void loadConversation() {
        List<Message> messages = new ArrayList<>();
        // Messages between the current user and the recipient; deleted ones are skipped here
        // rather than shown.
        for (Message message : Message.getWholeConversation(ParseUserUtils.getCurrentUser().getObjectId(), arguments.recipientId)) {
            if (!message.isDeleted()) {
                messages.add(message);
            }
        }
        // Ascending by date, e.g. dates 300, 100, 200 become 100, 200, 300, so the newest is last.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return Long.compare(lhs.getDate(), rhs.getDate());
            }
        });
        adapter = new SmartAdapter<>(MessageHolder.class, messages);
        recyclerView.setAdapter(adapter);
        // Scrolls to the last row, which holds the newest message.
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    public void onEventMainThread(FiveActivity.EventToolbarAction event) {
        if (event.getAction() == FiveActivity.ToolbarAction.Left) {
            getActivity().onBackPressed();
        } else if (event.getAction() == FiveActivity.ToolbarAction.Right) {
            // true means just go back instead of opening another composer.
            if (arguments.popBackStackOnCreateMessage) {
                getActivity().onBackPressed();
            } else {
                CreateMessageContentFragment.Arguments args = new CreateMessageContentFragment.Arguments();
                args.recipientId = arguments.recipientId;
                // The composer returns to this conversation after sending.
                args.popBackStackOnSend = true;
                args.facebookMessenger = false;
                new FiveActivity.EventChangeContentFragment(CreateMessageContentFragment.newInstance(args), true).post();
            }
        }
    }

    public void onEventMainThread(EventNewMessage event) {
        // Events for other friends stay sticky for their own screens. Removing a matching one
        // stops it from being delivered again on the next sticky registration.
        if (arguments.recipientId.equals(event.getRecipientId())) {
            event.removeSticky();
            Message.markNewMessagesAsReadBySender(arguments.recipientId);
            loadConversation();
        }
    }

    public void onEventMainThread(EventMessageRead event) {
        loadConversation();
    }

    public void onEventMainThread(EventMessageRemoved event) {
        int position = event.getPosition();
        // The stored message is deleted using the row's item before removeItem shifts the list;
        // NO_POSITION means no row to act on.
        if (position != RecyclerView.NO_POSITION) {
            Conversation.deleteMessage(adapter.getItemList().get(position));
            adapter.removeItem(position);
        }
    }

    public void onEventMainThread(EventForwardMessage event) {
        Utilities.sendGestureViaFacebookMessenger(getBaseActivity(), event.getGestureView());
    }
}
