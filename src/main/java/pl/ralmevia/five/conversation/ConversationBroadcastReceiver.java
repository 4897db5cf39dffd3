/*
 * Handles Parse push payloads for the signed-in user and dispatches each by its type field. A "new
 * message" push finds or creates the sender's local Friend, stores the transcript, posts a sticky
 * event and may show a notification. A "user status" push updates stored availability and posts an
 * event, and any other type is treated as a read receipt. onReceive stores the parsed payload in
 * parseData, and the handlers and notification callbacks read it afterwards, so they rely on
 * onReceive having set it first. The static addNewFriend fetches a user from Parse, saves it
 * locally and creates the server-side UserFriends link when none exists.
 */
package pl.ralmevia.five.conversation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;

import de.greenrobot.event.EventBus;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.parsemodels.UserFriends;
import pl.ralmevia.five.events.EventMessageRead;
import pl.ralmevia.five.events.EventNewFriend;
import pl.ralmevia.five.events.EventNewMessage;
import pl.ralmevia.five.events.EventUserStatus;
import pl.ralmevia.five.fragments.ConversationContentFragment;
import pl.ralmevia.five.parsedata.ParseData;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;

public class ConversationBroadcastReceiver extends ParsePushBroadcastReceiver{

    private static final String TAG = "ConvBR";
    /**
     * Replaced on every push; the anonymous notification callbacks read it through this instance,
     * so they see whatever was parsed last.
     */
    private ParseData parseData;


    @Override
    public void onReceive(Context context, Intent intent) {

        // With no current user the push is ignored. The superclass's onReceive is never called, so
        // its default handling does not run for any push.
        if(ParseUserUtils.getCurrentUser() != null){
            try {
                final String data = intent.getStringExtra(KEY_PUSH_DATA);
                parseData = new ParseData(data);

                final String pushType = parseData.getType();

                // If getType returns null, equals throws here and the catch below logs it. A type
                // that matches neither string is handled as a read receipt.
                if(pushType.equals("new message"))
                    onNewMessage(context);
                else if(pushType.equals("user status"))
                    onAvailable();
                else
                    onMessageRead();

            } catch (NullPointerException e) {
                Log.d(TAG, "No Current User");
            }
        }
    }


    /**
     * Static and synchronized, so calls are serialized across threads and the count-then-create
     * check below is not interleaved with another call to this method. Any ParseException returns
     * null, even after the first local save has run. When a link already exists, the Friend is
     * returned without a connection id and no event is posted.
     */
    public static synchronized Friend addNewFriend(final String userId, final boolean sendEvent){

        final ParseUser newFriendParse = ParseUtils.getUser(userId);
        Friend newFriend = null;
        try {
            // Blocks until the server returns the user's fields, which the getters below read.
            newFriendParse.fetch();
            newFriend = new Friend();

            newFriend.setName(newFriendParse.getUsername());
            newFriend.setFirstName(newFriendParse.getString("firstname"));
            newFriend.setSurname(newFriendParse.getString("surname"));
            newFriend.setObjectId(newFriendParse.getObjectId());
            newFriend.setNrTel(newFriendParse.getString("phone"));

            newFriend.save(ThisApplication.getUserDatabase());

            final ParseQuery<UserFriends> query = ParseQuery.getQuery(UserFriends.class);
            query.whereEqualTo("me", ParseUserUtils.getCurrentUser());
            query.whereEqualTo("friend", newFriendParse);
            // A link counts only for the pair (current user as "me", this user as "friend"), so
            // the reverse link does not prevent creating this one.
            if (query.count() == 0) {

                UserFriends userFriend = new UserFriends();
                userFriend.put("me", ParseUserUtils.getCurrentUser());
                userFriend.put("friend", newFriendParse);
                userFriend.put("blocked", false);

                userFriend.save();

                // The Friend is saved a second time because the UserFriends objectId exists only
                // after userFriend.save() returns.
                newFriend.setObjectIdConnection(userFriend.getObjectId());
                newFriend.save(ThisApplication.getUserDatabase());

                if(sendEvent)
                    new EventNewFriend().post();
            }

        } catch (ParseException e) {
            e.printStackTrace();
            newFriend = null;
        }
        return newFriend;
    }

    private void onNewMessage(final Context context){

        if(ParseUserUtils.getCurrentUser() != null) {

            // An unknown sender is added with sendEvent true. If that fails, friend stays null,
            // yet checkMessages still runs and the notification path below is still taken.
            Friend friend = Friend.getFriendById(parseData.getSenderId());
            if (friend == null)
                friend = addNewFriend(parseData.getSenderId(), true);

            final int messagesCount = Utilities.checkMessages(parseData.getSenderId(), friend);
            if(friend != null)
                friend.setLastSendTranscript(parseData.getMessageTranscription());

            if(friend != null)
                friend.save(ThisApplication.getUserDatabase());


            // Blocked senders get no event and no notification, but their transcript has already
            // been saved above.
            if(friend == null || !friend.isBlocked()) {

                // Posted sticky so a subscriber that registers later still receives the latest
                // new-message event.
                new EventNewMessage(parseData.getSenderId()).postSticky();

                // send notification only if user is not viewing messages right now
                if (ConversationContentFragment.getRecipientId() == null || !ConversationContentFragment.getRecipientId().equals(parseData.getSenderId()))
                    Utilities.showMessagesNotification(context, new Utilities.MessagesNotification() {
                        @Override
                        public int getMessagesCount() {
                            return messagesCount;
                        }

                        @Override
                        public String getTitle() {
                            // The plural form is chosen by messagesCount and the same number fills
                            // the format, so 1 and 3 can pick different strings.
                            return context.getResources().getQuantityString(R.plurals.number_of_new_messages, messagesCount, messagesCount);
                        }

                        @Override
                        public String getSubtitle() {
                            return parseData.getUsername();
                        }

                        @Override
                        public String getContentText() {
                            return parseData.getMessageTranscription();
                        }

                        @Override
                        public String getSenderId() {
                            return parseData.getSenderId();
                        }

                        @Override
                        public Utilities.MessageNotificationSource getSource() {
                            return Utilities.MessageNotificationSource.Push;
                        }

                    });
            }
        }
    }

    private void onAvailable() {
        Friend.setUserAvailabilityById(parseData.getSenderId(), parseData.getIsAvailable());
        new EventUserStatus().setUserId(parseData.getSenderId()).setAvailable(parseData.getIsAvailable()).post();
        Log.d(TAG, "User: " + parseData.getSenderId() + " " + parseData.getIsAvailable());
    }

    /**
     * A null id array produces no database update, log line or EventMessageRead.
     */
    private void onMessageRead() {
        String[] messageIds = parseData.getReadMessages();
        if(messageIds != null) {
            pl.ralmevia.five.database.models.Message.markMessagesAsRead(messageIds);
            Log.d(TAG, "User " + parseData.getSenderId() + " read following messages:" + Arrays.toString(messageIds));
            EventBus.getDefault().post(new EventMessageRead());
        }
    }
}
