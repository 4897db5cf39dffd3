/*
 * Drives the app's push handling with payloads the backend recorded, checking stored messages,
 * friends and notifications. Users are signed up through Backend, and send() makes the current
 * user send a text and push it to the recipient. The test subscribes to the recipient's "ch"
 * channel and captures the push with Backend.awaitPush. become() switches to the recipient's
 * session, and deliver() broadcasts the payload as Parse's push intent and idles the main looper
 * so the receivers run before the assertions. Further tests fetch messages without a push, through
 * the check-messages alarm and service loop, and transcribe a part whose gesture the catalogue
 * lacks.
 */
package pl.ralmevia.five.conversation;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.gson.Gson;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.fragments.ConversationContentFragment;
import pl.ralmevia.five.parsedata.ParseData;
import pl.ralmevia.five.parsedata.PushJSON;
import pl.ralmevia.five.services.CheckMessagesService;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.CheckMessagesAlarm;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.UserPreferences;
import pl.ralmevia.five.utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationBroadcastReceiverTest {

    /**
     * The Robolectric application that the tests broadcast to and read notifications and started
     * components from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newMessageFromAStrangerIsStoredAndNotified() throws Exception {
        ParseUser ann = Backend.signUp("Ann");
        // Ann's session token is kept now because signing up Bob makes him the current user, and
        // he sends.
        String annSession = ann.getSessionToken();
        ParseUser bob = Backend.signUp("Bob");
        Backend.subscribe("ch" + ann.getObjectId());
        // An apostrophe and double quotes in the text check that the transcript keeps them intact
        // after the payload's JSON round trip.
        Message message = send(ann, "it's \"quoted\"");
        JSONObject push = Backend.awaitPush("ch" + ann.getObjectId(), "new message");

        // Delivery runs as Ann, the recipient, so the message is stored in her data.
        become(annSession);
        deliver(push);

        // Bob was no friend of Ann's; receiving his message creates his Friend row with the
        // transcript of the last message.
        Friend friend = Friend.getFriendById(bob.getObjectId());
        assertNotNull(friend);
        assertTrue(friend.getLastSendTranscript().contains("it's \"quoted\""));
        assertNotNull(pl.ralmevia.five.database.models.Message.getMessageById(message.getObjectId()));
        // Exactly one notification shows for the one message.
        assertEquals(1, notifications().getActiveNotifications().length);
    }

    @Test
    public void eachSendersNotificationOpensTheirConversation() throws Exception {
        ParseUser ann = Backend.signUp("Ann");
        String annSession = ann.getSessionToken();
        String channel = "ch" + ann.getObjectId();
        Backend.subscribe(channel);
        ParseUser bob = Backend.signUp("Bob");
        send(ann, "from Bob");
        JSONObject fromBob = Backend.awaitPush(channel, "new message");
        ParseUser carl = Backend.signUp("Carl");
        send(ann, "from Carl");
        // Polls up to 10 seconds until the channel's recorded new-message push comes from Carl, so
        // the push delivered below is Carl's and not Bob's again.
        Backend.await(10000, () -> carl.getObjectId().equals(Backend.awaitPush(channel, "new message").getString("senderId")));

        become(annSession);
        deliver(fromBob);
        deliver(Backend.awaitPush(channel, "new message"));

        // Notifications are keyed by the sender's object id hashCode, so Bob's stays separate from
        // Carl's; sending its content intent starts FiveActivity for Bob.
        shadowOf(notifications()).getNotification(bob.getObjectId().hashCode()).contentIntent.send();
        assertEquals(bob.getObjectId(), shadowOf(app).getNextStartedActivity().getStringExtra(FiveActivity.INTENT_SENDER_ID));
    }

    @Test
    public void noNotificationWhileThatConversationIsOpen() throws Exception {
        ParseUser ann = Backend.signUp("Ann");
        String annSession = ann.getSessionToken();
        ParseUser bob = Backend.signUp("Bob");
        Backend.subscribe("ch" + ann.getObjectId());
        Message message = send(ann, "hello");
        JSONObject push = Backend.awaitPush("ch" + ann.getObjectId(), "new message");
        become(annSession);
        Friend friend = new Friend();
        friend.setObjectId(bob.getObjectId());
        // Bob is saved as Ann's friend so his conversation can be opened.
        friend.save(ThisApplication.getUserDatabase());
        // the conversation as a tap on an earlier notification opens it
        Robolectric.buildActivity(FiveActivity.class, new Intent(app, FiveActivity.class)
                .putExtra(FiveActivity.INTENT_SENDER_ID, bob.getObjectId())
                .putExtra(FiveActivity.INTENT_SENDER_ID_AS_FOLLOW_UP, true)).setup();
        // Waits up to 5 seconds until the conversation fragment shows Bob as its recipient.
        Backend.await(5000, () -> bob.getObjectId().equals(ConversationContentFragment.getRecipientId()));
        // the main screen keeps the message check running
        assertEquals(CheckMessagesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The push arrives while Bob's conversation is open.
        deliver(push);

        assertNotNull(pl.ralmevia.five.database.models.Message.getMessageById(message.getObjectId()));
        // The message is still stored, but no notification shows for an open conversation.
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void statusAndReadReceiptsUpdateTheFriendAndTheMessages() throws Exception {
        ParseUser bob = Backend.signUp("Bob");
        String bobSession = bob.getSessionToken();
        ParseUser ann = Backend.signUp("Ann");
        String annSession = ann.getSessionToken();
        // Ann is logged in here, so she sends the message below to Bob.
        ParseUserUtils.login(ann);
        Friend friend = new Friend();
        friend.setObjectId(bob.getObjectId());
        friend.save(ThisApplication.getUserDatabase());
        Backend.subscribe("ch" + bob.getObjectId());
        Message sent = send(bob, "hi");
        // Stores Ann's own copy locally under its backend object id, which the read receipt later
        // refers to.
        sent.saveLocally(sent.getDate());
        sent.updateObjectId();
        // the sender's copy stays unread until the recipient's receipt
        assertTrue(pl.ralmevia.five.database.models.Message.getMessageById(sent.getObjectId()).getIsNew());

        // Bob's side of the exchange, recorded by the backend for Ann's channel
        Backend.subscribe("ch" + ann.getObjectId());
        // Bob's session sends the status and read receipt to Ann's channel, where they are
        // recorded.
        become(bobSession);
        Friend annOnBobsPhone = new Friend();
        annOnBobsPhone.setObjectId(ann.getObjectId());
        annOnBobsPhone.save(ThisApplication.getUserDatabase());
        // Announces Bob as available, which arrives as the "user status" push.
        ParseUtils.availableNotify(true);
        ParseUtils.messageRead(Collections.singletonList(sent.getObjectId()));
        JSONObject status = Backend.awaitPush("ch" + ann.getObjectId(), "user status");
        JSONObject read = Backend.awaitPush("ch" + ann.getObjectId(), "message read");

        // Ann receives both pushes; the status marks Bob available and the receipt clears the
        // message's new flag.
        become(annSession);
        deliver(status);
        deliver(read);

        assertTrue(Friend.getFriendById(bob.getObjectId()).getIsAvailable());
        assertFalse(pl.ralmevia.five.database.models.Message.getMessageById(sent.getObjectId()).getIsNew());
    }

    @Test
    public void alarmTriggerFetchesTheFriendsNewMessages() throws Exception {
        Message message = messageFromAFriend();

        Intent trigger = new Intent(app, CheckMessagesAlarm.Receiver.class)
                .setAction(CheckMessagesAlarm.class.getName() + ".ALARM_TRIGGERED");
        new CheckMessagesAlarm.Receiver().onReceive(app, trigger);

        // The fetch is asynchronous, so the message and its notification are each awaited for up
        // to 10 seconds.
        Backend.await(10000, () -> pl.ralmevia.five.database.models.Message.getMessageById(message.getObjectId()) != null);
        Backend.await(10000, () -> notifications().getActiveNotifications().length == 1);
    }

    @Test
    public void serviceLoopFetchesTheFriendsNewMessagesOnceTheAlarmsIntervalPassed() throws Exception {
        Message message = messageFromAFriend();
        CheckMessagesService service = Robolectric.buildService(CheckMessagesService.class).get();

        // Recording a trigger now means the interval has not passed, so onLoop returns true
        // without fetching.
        Utilities.updateLastTriggerTimeInMillis();
        assertTrue(service.onLoop());
        assertNull(pl.ralmevia.five.database.models.Message.getMessageById(message.getObjectId()));

        // Backdating the last trigger by one full interval makes it due, so the next loop fetches
        // Bob's message and shows one notification.
        ThisApplication.getUserPreferences().set(UserPreferences.Key.CHECK_MESSAGES_ALARM_LAST_TRIGGER,
                System.currentTimeMillis() - CheckMessagesAlarm.ALARM_REPEATING_INTERVAL_MILLIS);
        assertTrue(service.onLoop());
        assertNotNull(pl.ralmevia.five.database.models.Message.getMessageById(message.getObjectId()));
        assertEquals(1, notifications().getActiveNotifications().length);
    }

    /** A gesture that this phone's catalogue lacks is transcribed by the word its sender gave it. */
    @Test
    public void aGestureMissingFromTheCatalogueIsTranscribedByItsWord() {
        // One part naming gesture 99 with the word "wave"; this test imports no catalogue, so 99
        // matches no gesture.
        String parts = new Gson().toJson(new PushJSON[]{new PushJSON("wave", 99, 0, true)});

        // The unknown gesture is transcribed by its word alone, giving " wave" with a leading
        // space.
        assertEquals(" wave", new ParseData("{\"message\":" + parts + "}").getMessageTranscription());
    }

    /** Bob sends Ann, whose friend he is and who is the current user then, a text message. */
    private static Message messageFromAFriend() throws Exception {
        // Ann's token is kept before Bob's sign-up makes Bob current, so send() runs as Bob.
        ParseUser ann = Backend.signUp("Ann");
        String annSession = ann.getSessionToken();
        ParseUser bob = Backend.signUp("Bob");
        Message message = send(ann, "later");
        // Ann becomes current and has Bob stored as a friend, so her fetches pick up his message.
        become(annSession);
        Friend friend = new Friend();
        friend.setObjectId(bob.getObjectId());
        friend.save(ThisApplication.getUserDatabase());
        return message;
    }

    /** The current user sends a text message to the recipient, as the app's composer does. */
    private static Message send(ParseUser recipient, String text) throws Exception {
        // Refreshes the app's login for whoever Parse's current user is, so the message is sent
        // under that user.
        ParseUserUtils.login(ParseUser.getCurrentUser());
        Message message = Message.newMessage(recipient);
        // A text-only element: no gesture id, the text, and true as in the app's composer.
        message.addElement(null, text, 0, 0, true);
        message.save();
        // The push targets the recipient's object id and carries the message's push JSON.
        ParseUtils.sendPush(recipient.getObjectId(), ParseUtils.getMessagePushJSON(message));
        return message;
    }

    /**
     * Restores a user from its session token and logs the app into that user.
     */
    private static void become(String session) throws Exception {
        ParseUser.become(session);
        ParseUserUtils.login(ParseUser.getCurrentUser());
    }

    /** Hands the recorded payload to the app as Parse's push intent. */
    private void deliver(JSONObject data) {
        // setPackage keeps the broadcast to this app's receivers; the payload travels as a string
        // in "com.parse.Data", as Parse's push intent carries it.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        // Runs the main looper's queued work so the broadcast is handled before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The system notification manager, whose shadow lists the notifications the app posted.
     */
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }
}
