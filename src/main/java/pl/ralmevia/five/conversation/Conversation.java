package pl.ralmevia.five.conversation;

import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.MessageGesture;
import pl.ralmevia.five.events.EventNewMessage;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;

/**
 * Messages between the current user and the friends: brings them from Parse into the user
 * database, and sends and deletes the user's own.
 */
public class Conversation {

    private static final String RECIPIENT = "recipient";
    private static final String MESSAGE_ELEMENTS = "message_elements";
    private static final String CREATED_AT = "createdAt";

    /* Receiving */

    /**
     * Blocking: brings the messages sent by or to the current user since the last sync into the
     * user database, and moves each sender's last-send mark to their latest message.
     */
    public static void getAllMessagesForSync() {
        ParseUser me = ParseUserUtils.getCurrentUser();

        ParseQuery<Message> sent = ParseQuery.getQuery(Message.class);
        sent.whereEqualTo(Message.SENDER, me);
        ParseQuery<Message> received = ParseQuery.getQuery(Message.class);
        received.whereEqualTo(RECIPIENT, me);
        List<ParseQuery<Message>> queries = new LinkedList<>();
        queries.add(sent);
        queries.add(received);

        // Matches the messages the current user sent as well as those they received.
        ParseQuery<Message> query = ParseQuery.or(queries);
        // Only messages newer than the last sync mark. The mark moves only after a successful
        // find, so a failed query is repeated on the next sync.
        query.whereGreaterThan(CREATED_AT, ThisApplication.getUserPreferences().getLastUpdate());
        // Brings the elements in the same query so getMessageElements has their data.
        query.include(MESSAGE_ELEMENTS);
        query.orderByAscending(CREATED_AT);
        // Oldest first, at most 1000 messages per call.
        query.setLimit(1000);

        try {
            List<Message> messages = query.find();

            // Saved per sender, so a blocked friend's messages are stored as such.
            Map<String, List<Message>> bySender = new HashMap<>();
            for (Message message : messages) {
                // The user's own sent messages form a group under the user's own id.
                String senderId = message.getSender().getObjectId();
                if (!bySender.containsKey(senderId)) {
                    bySender.put(senderId, new LinkedList<>());
                }
                bySender.get(senderId).add(message);
            }

            for (Map.Entry<String, List<Message>> entry : bySender.entrySet()) {
                Friend friend = Friend.getFriendById(entry.getKey());
                // A sender who is not a friend is saved as not blocked and has no last send to
                // move.
                long latest = saveMessagesLocally(entry.getValue(), null, friend != null && friend.isBlocked());
                // The mark only moves forward; an empty group returns -1 and never passes this
                // test.
                if (friend != null && latest > friend.getLastSend()) {
                    friend.updateLastSend(new Date(latest));
                }
            }

            ThisApplication.getUserPreferences().setLastUpdate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking: the messages the sender sent to the current user after since, oldest first; empty
     * when the query fails.
     */
    public static List<Message> getNewMessages(ParseUser sender, Date since) {
        ParseQuery<Message> query = ParseQuery.getQuery(Message.class);
        query.whereEqualTo(Message.SENDER, sender);
        query.whereEqualTo(RECIPIENT, ParseUserUtils.getCurrentUser());
        query.whereGreaterThan(CREATED_AT, since);
        query.include(MESSAGE_ELEMENTS);
        query.orderByAscending(CREATED_AT);

        try {
            return query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Stores the fetched messages and their elements under their Parse ids; a blocked sender's
     * messages are stored as deleted. The stored rows are added to saved when it is not null.
     * Returns the latest message date in ms, or -1 when there is none.
     */
    public static long saveMessagesLocally(List<Message> messages,
                                           List<pl.ralmevia.five.database.models.Message> saved,
                                           boolean blocked) {
        // -1 is returned for an empty list and lies below any real date.
        long latest = -1;
        List<SmartModel> toSave = new LinkedList<>();

        for (Message message : messages) {
            pl.ralmevia.five.database.models.Message local = new pl.ralmevia.five.database.models.Message();
            // Keyed by the Parse objectId, which deleteMessage later uses to address the Parse
            // object.
            local.setId(message.getObjectId());
            local.setSender(message.getSender().getObjectId());
            local.setRecipient(message.getRecipient().getObjectId());
            local.setDate(message.getDate());
            local.setIsNew(message.isNew());
            // Blocked overrides the message's own flag, so a blocked friend's messages are always
            // stored as deleted.
            local.setDeleted(blocked || message.isDeleted());
            local.setOnlyText(message.isOnlyText());
            toSave.add(local);

            List<MessageElement> elements = message.getMessageElements();
            // Null when the message has no elements, as with a text-only one.
            if (elements != null) {
                for (MessageElement element : elements) {
                    MessageGesture gesture = new MessageGesture();
                    gesture.setId(element.getObjectId());
                    gesture.setMessageId(message.getObjectId());
                    gesture.setOrder(element.getOrder());
                    gesture.setText(element.getText());
                    gesture.setGestureId(element.getWordId());
                    gesture.setType(element.getType());
                    gesture.setMimicry(element.getMimicry());
                    gesture.setHair(element.getHair());
                    toSave.add(gesture);
                }
            }

            // With dates of 1000 and 3000 ms, latest becomes 3000.
            latest = Math.max(latest, local.getDate());
            if (saved != null) {
                saved.add(local);
            }
        }
        // One call saves all the messages and their gestures, each message ahead of its own
        // gestures in the list.
        SmartModel.saveAll(toSave, ThisApplication.getUserDatabase());

        return latest;
    }

    /* Sending */

    /**
     * Sends a composed message to the recipient: the local copy is stored and the friend's
     * transcript and last send are updated at once; the Parse save (with the elements) follows in
     * the background and, once it is done, re-keys the local copy to the Parse ids, pushes the
     * message to the recipient's channel and posts EventNewMessage for the recipient.
     */
    public static void sendMessage(final Message message, final String recipientId) {
        // The same instant is used for the local copy and the friend's last send.
        Date date = new Date();
        // The local copy is stored before any network call, so the message shows at once and stays
        // even if the Parse save fails.
        message.saveLocally(date);
        Friend.updateTranscript(recipientId,
                Utilities.getTranscript(message.getMessageElements()));
        Friend.updateLastSend(recipientId, date);

        message.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Re-keying waits for the save because the Parse objectId only exists after
                    // it.
                    message.updateObjectId();
                    ParseUtils.sendPush(recipientId,
                            ParseUtils.getMessagePushJSON(message));
                    // The conversation on screen loads the message again under its new id.
                    new EventNewMessage(recipientId).postSticky();
                } else {
                    // On failure the local copy keeps its local id and no push is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the message deleted locally and, for the current user's side only, on Parse.
     */
    public static void deleteMessage(pl.ralmevia.five.database.models.Message localMessage) {
        localMessage.setDeleted(true);
        localMessage.save(ThisApplication.getUserDatabase());

        // A pointer by id with no fetch; the save sends only the fields put on it.
        Message message = ParseObject.createWithoutData(Message.class, localMessage.getId());
        // setDeleted tells the sender's side from the recipient's by the sender.
        message.put(Message.SENDER, ParseUtils.getUser(localMessage.getSender()));
        message.setDeleted();
        // saveEventually keeps the change and retries when the device is offline.
        message.saveEventually();
    }
}
