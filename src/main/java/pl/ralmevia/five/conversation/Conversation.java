// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.conversation;

import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class Conversation {
    public static void getAllMessagesForSync() {}
    public static List<Message> getNewMessages(ParseUser sender, Date since) { return null; }
    public static long saveMessagesLocally(List<Message> messages, Object unused, boolean blocked) { return -1; }

    // Sending side (the messages issue): names are qualified so the imports above stay as they are.

    /**
     * Sends a composed message to the recipient: the local copy is stored and the friend's
     * transcript and last send are updated at once; the Parse save (with the elements) follows in
     * the background and, once it is done, re-keys the local copy to the Parse ids, pushes the
     * message to the recipient's channel and posts EventNewMessage for the recipient.
     */
    public static void sendMessage(final Message message, final String recipientId) {
        Date date = new Date();
        message.saveLocally(date);
        pl.ralmevia.five.database.models.Friend.updateTranscript(recipientId,
                pl.ralmevia.five.utils.Utilities.getTranscript(message.getMessageElements()));
        pl.ralmevia.five.database.models.Friend.updateLastSend(recipientId, date);

        message.saveInBackground(new com.parse.SaveCallback() {
            @Override
            public void done(com.parse.ParseException e) {
                if (e == null) {
                    message.updateObjectId();
                    pl.ralmevia.five.utils.ParseUtils.sendPush(recipientId,
                            pl.ralmevia.five.utils.ParseUtils.getMessagePushJSON(message));
                    // The conversation on screen loads the message again under its new id.
                    new pl.ralmevia.five.events.EventNewMessage(recipientId).postSticky();
                } else {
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
        localMessage.save(pl.ralmevia.five.application.ThisApplication.getUserDatabase());

        Message message = com.parse.ParseObject.createWithoutData(Message.class, localMessage.getId());
        // setDeleted tells the sender's side from the recipient's by the sender.
        message.put(Message.SENDER, pl.ralmevia.five.utils.ParseUtils.getUser(localMessage.getSender()));
        message.setDeleted();
        message.saveEventually();
    }
}
