/*
 * Each test signs up users on the test Backend, switches between them through login, and seeds the
 * local user database with friends and messages and the main database with the gesture catalogue.
 * It then launches FiveActivity and opens screens by posting EventChangeContentFragment. Progress
 * comes from idling the main looper after every click and from polling with Backend.await for
 * server writes, pushes and view state that finish asynchronously. Server state is read back with
 * ParseQuery and local state through the database models, so most tests check both sides. tearDown
 * destroys the activity and clears sticky EventBus events between tests.
 */
package pl.ralmevia.five.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.parse.Parse;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.activities.TextMessageActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.conversation.Conversation;
import pl.ralmevia.five.conversation.Message;
import pl.ralmevia.five.conversation.MessageElement;
import pl.ralmevia.five.database.models.Category;
import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.MessageGesture;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.views.DropDownView;
import pl.ralmevia.five.views.GestureView;
import pl.ralmevia.five.views.smartlistviewadapters.SmartAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Composing, sending, reading and deleting messages on the local backend, with two users, in
 * FiveActivity with its screens opened the way the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Set by launch and torn down in tearDown; null when a test never launches.
     */
    private ActivityController<FiveActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void recipientListFiltersByNameAndOpensTheComposer() throws Exception {
        ParseUser ann = Backend.signUp("Ann");
        login(ann);
        friend("b1", "Bob", false);
        friend("c1", "Carol", false);
        // The blocked friend is left out of the recipient list, which is why the list waits for
        // two rows.
        friend("d1", "Dave", true);

        FiveActivity host = launch();
        click(host.findViewById(R.id.toolbarRightAction));
        RecyclerView list = shown(host).getView().findViewById(R.id.recyclerView);
        Backend.await(10000, () -> list.getAdapter().getItemCount() == 2);

        // the header of the recipient list, in the toolbar's expansion
        ((EditText) host.findViewById(R.id.search_edit_text)).setText("car");
        // Running posted work applies the filter, leaving the one friend whose name contains
        // "car".
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // Picking the row opens the composer with that friend's id as its RECIPIENT_ID argument.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(shown(host) instanceof CreateMessageContentFragment);
        assertEquals("c1", shown(host).getArguments().getString("RECIPIENT_ID"));
    }

    @Test
    public void composedMessageIsSavedStoredAndPushed() throws Exception {
        ParseUser bob = annWithFriendBob();
        ParseUser ann = ParseUser.getCurrentUser();
        // Subscribes to the recipient's push channel, named "ch" plus the object id, so the push
        // can be awaited below.
        Backend.subscribe("ch" + bob.getObjectId());

        CreateMessageContentFragment.Arguments args = new CreateMessageContentFragment.Arguments();
        args.recipientId = bob.getObjectId();
        FiveActivity host = launch();
        open(CreateMessageContentFragment.newInstance(args));
        RecyclerView gestures = categoryPage(host);
        // Tapping the first two catalogue gestures, ids 11 and 12, adds them as the first two
        // elements in tap order; the typed text becomes the third.
        click(gestures.findViewHolderForAdapterPosition(0).itemView);
        click(gestures.findViewHolderForAdapterPosition(1).itemView);
        typeText(host, "Hi Bob");
        click(host.findViewById(R.id.send_button));

        Message[] saved = new Message[1];
        // The lambda returns true once getFirst yields the current user's message; include loads
        // the message_elements pointers in the same query.
        Backend.await(10000, () -> {
            saved[0] = ParseQuery.getQuery(Message.class).whereEqualTo(Message.SENDER, ann)
                    .include("message_elements").getFirst();
            return true;
        });
        List<MessageElement> elements = saved[0].getMessageElements();
        assertEquals(Arrays.asList("hello", "bye", "Hi Bob"), Arrays.asList(
                elements.get(0).getText(), elements.get(1).getText(), elements.get(2).getText()));
        // The second element keeps its gesture id, 12, as its word id.
        assertEquals(Long.valueOf(12), elements.get(1).getWordId());
        assertEquals(bob.getObjectId(), saved[0].getRecipient().getObjectId());

        // The push to the recipient's channel names the sender by object id.
        JSONObject push = Backend.awaitPush("ch" + bob.getObjectId(), "new message");
        assertEquals(ann.getObjectId(), push.getString("senderId"));
        // the local copy is re-keyed to the Parse ids once the save is done
        Backend.await(10000, () -> pl.ralmevia.five.database.models.Message.getMessageById(saved[0].getObjectId()) != null);
        // Three local element rows, two gestures and the text, are stored under the message's
        // Parse id.
        assertEquals(3, MessageGesture.get(MessageGesture.class, ThisApplication.getUserDatabase(),
                "MESSAGE_ID = '%s'", saved[0].getObjectId()).size());
        Friend friend = Friend.getFriendById(bob.getObjectId());
        assertTrue(friend.getLastSend() > 0);
        // The transcript joins the element texts with spaces and is compared in lower case.
        assertTrue(friend.getLastSendTranscript().toLowerCase().startsWith("hello bye hi bob"));

        // then the conversation with Bob is shown, with the message in it under its Parse id
        assertTrue(shown(host) instanceof ConversationContentFragment);
        RecyclerView conversation = shown(host).getView().findViewById(R.id.recyclerView);
        // Polls because the adapter's first item takes the Parse id only after the local copy is
        // re-keyed.
        Backend.await(10000, () -> saved[0].getObjectId().equals(
                ((SmartAdapter<pl.ralmevia.five.database.models.Message, ?>) conversation.getAdapter()).getItemList().get(0).getId()));
        assertEquals(1, conversation.getAdapter().getItemCount());
    }

    @Test
    public void openedConversationIsMarkedReadPlaysTheLastMessageAndDeletes() throws Exception {
        ParseUser ann = Backend.signUp("Ann");
        // Session tokens are kept so login can later switch users through ParseUser.become without
        // a password.
        String annSession = ann.getSessionToken();
        ParseUser bob = Backend.signUp("Bob");
        String bobSession = bob.getSessionToken();
        catalogue();
        login(annSession);
        // Both messages go from the first user to the second; the later one has two gestures.
        Message first = send(bob, "hello");
        Message second = send(bob, "hello", "bye");
        // Bob's phone: Ann is a friend and both messages are stored as new
        login(bobSession);
        friend(ann.getObjectId(), "Ann", false);
        // Stores both server messages in the second user's local database, marked new.
        Conversation.saveMessagesLocally(Arrays.asList(first, second), null, false);
        Backend.subscribe("ch" + ann.getObjectId());

        ConversationContentFragment.Arguments args = new ConversationContentFragment.Arguments();
        args.recipientId = ann.getObjectId();
        FiveActivity host = launch();
        open(ConversationContentFragment.newInstance(args));

        // Opening the conversation pushes "message read" to the sender's channel, listing the ids
        // of the messages read.
        JSONObject push = Backend.awaitPush("ch" + ann.getObjectId(), "message read");
        assertTrue(push.getJSONArray("messageIds").toString().contains(second.getObjectId()));
        // The server clears isNew on the older message, and the local copy is cleared as well.
        Backend.await(10000, () -> !ParseQuery.getQuery(Message.class).get(first.getObjectId()).isNew());
        assertFalse(pl.ralmevia.five.database.models.Message.getMessageById(first.getObjectId()).getIsNew());

        RecyclerView list = shown(host).getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        GestureView older = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gesture);
        GestureView last = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gesture);
        // Only the newest message's gesture starts playing by itself; the older row stays still.
        Backend.await(10000, last::isRunning);
        assertFalse(older.isRunning());

        // the row's menu: delete
        DropDownView menu = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dropDownMenu);
        // The row disappears and the local message is marked deleted at once, while the server
        // flag deletedByRecipient follows asynchronously.
        click(option(menu, 2));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(pl.ralmevia.five.database.models.Message.getMessageById(first.getObjectId()).isDeleted());
        Backend.await(10000, () -> ParseQuery.getQuery(Message.class).get(first.getObjectId()).getBoolean("deletedByRecipient"));
    }

    @Test
    public void rowOfThePlayingLastMessageReusedForAnOlderOneLeavesItStopped() throws Exception {
        ParseUser bob = annWithFriendBob();
        ParseUser ann = ParseUser.getCurrentUser();
        // eight read messages from Bob, more than the screen shows
        for (int i = 0; i < 8; i++) {
            // Each message is saved in one saveAll with a single element that points to gesture 11
            // through the message's local id.
            pl.ralmevia.five.database.models.Message message = new pl.ralmevia.five.database.models.Message();
            message.setSender(bob.getObjectId());
            message.setRecipient(ann.getObjectId());
            // Dates run from 1000 to 8000 ms, so position 7 holds the newest message.
            message.setDate(new Date(1000L * (i + 1)));
            MessageGesture element = new MessageGesture();
            element.setMessageId(message.getId());
            element.setType(true);
            element.setGestureId(11L);
            SmartModel.saveAll(Arrays.asList(message, element), ThisApplication.getUserDatabase());
        }

        ConversationContentFragment.Arguments args = new ConversationContentFragment.Arguments();
        args.recipientId = bob.getObjectId();
        FiveActivity host = launch();
        open(ConversationContentFragment.newInstance(args));
        RecyclerView list = shown(host).getView().findViewById(R.id.recyclerView);
        // The newest message's holder is kept, so it can be watched after it is recycled.
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(7);
        GestureView gesture = last.itemView.findViewById(R.id.gesture);
        Backend.await(10000, gesture::isRunning);

        // scrolled to the first messages and on down: the last row's holder comes back for another
        for (int position : new int[]{0, 3, 5}) {
            // Scrolling to the top and down again makes the kept holder get rebound to an older
            // message.
            list.scrollToPosition(position);
            idle();
        }
        // The kept holder now shows one of the older messages, at a position from 0 to 6.
        assertTrue(last.getAdapterPosition() >= 0 && last.getAdapterPosition() < 7);
        View progress = last.itemView.findViewById(R.id.gesture_progress_bar);
        // Once the rebound row's progress bar is gone, its gesture must no longer be playing.
        Backend.await(10000, () -> progress.getVisibility() == View.GONE);
        assertFalse(gesture.isRunning());
    }

    @Test
    public void messengerPathWritesTheMessageAsGif() throws Exception {
        ParseUser ann = Backend.signUp("Ann");
        login(ann);
        catalogue();
        // Storage permissions let the composer write the GIF into the public Pictures folder
        // created next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();

        // the home screen's Messenger action
        FiveActivity host = launch();
        // The left toolbar action opens the composer, as the home screen test checks.
        click(host.findViewById(R.id.toolbarLeftAction));
        click(categoryPage(host).findViewHolderForAdapterPosition(0).itemView);
        typeText(host, "Hi");
        click(host.findViewById(R.id.send_button));

        // handed on to Messenger's share, which opens Messenger's store page as it is not installed
        Backend.await(10000, () -> {
            Intent started = shadowOf(host).getNextStartedActivity();
            // String.valueOf turns a null data string into "null", so contains needs no null
            // check.
            return started != null && String.valueOf(started.getDataString()).contains("com.facebook.orca");
        });
        // Exactly one file named five_*.gif has been written to Pictures.
        File[] gif = pictures.listFiles((dir, name) -> name.startsWith("five_") && name.endsWith(".gif"));
        assertEquals(1, gif.length);
        byte[] bytes = Files.readAllBytes(gif[0].toPath());
        // The file starts with the GIF89a signature and ends with 0x3B, the GIF trailer byte.
        assertEquals("GIF89a", new String(bytes, 0, 6, StandardCharsets.US_ASCII));
        assertEquals(0x3B, bytes[bytes.length - 1]);
        // popBackStackOnSend: back where the composer was opened from
        assertTrue(shown(host) instanceof HomeContentFragment);
    }

    private FiveActivity launch() {
        // the keyboard instructions are shown only on the first launch
        RuntimeEnvironment.getApplication().getSharedPreferences("activities.FiveActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("FIRST_LAUNCH", false).commit();
        // Instructions are turned off first, so the activity opens straight to the home screen.
        controller = Robolectric.buildActivity(FiveActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Opens a screen as the fragments do, with a back stack entry.
     */
    private static void open(Fragment fragment) {
        // true asks for a back stack entry; idling runs the transaction the event posts.
        new FiveActivity.EventChangeContentFragment(fragment, true).post();
        idle();
    }

    private static Fragment shown(FiveActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    private static void login(ParseUser user) throws Exception {
        login(user.getSessionToken());
    }

    /**
     * become switches the current Parse user by session token, and ParseUserUtils.login applies
     * that user to the app.
     */
    private static void login(String sessionToken) throws Exception {
        ParseUser.become(sessionToken);
        ParseUserUtils.login(ParseUser.getCurrentUser());
    }

    private static void friend(String objectId, String firstName, boolean blocked) {
        Friend friend = new Friend();
        friend.setObjectId(objectId);
        // The name is stored lower-cased and the first name as given, and the surname is fixed.
        friend.setName(firstName.toLowerCase());
        friend.setFirstName(firstName);
        friend.setSurname("Test");
        friend.setBlocked(blocked);
        friend.save(ThisApplication.getUserDatabase());
    }

    /**
     * One category with two one-frame gestures, "hello" (11) and "bye" (12).
     */
    private static void catalogue() {
        Category category = new Category();
        category.setId(1);
        category.setName("Hands");
        category.save(ThisApplication.getMainDatabase());
        // Each gesture is saved together with its single 100 ms frame, which is linked through the
        // gesture id.
        for (long id : new long[]{11, 12}) {
            Gesture gesture = new Gesture();
            gesture.setId(id);
            gesture.setCategory(1);
            gesture.setName(id == 11 ? "hello" : "bye");
            gesture.setFolderName("gestures/test_" + gesture.getName());
            Frame frame = new Frame();
            frame.setParentId(id);
            frame.setOrder(0L);
            frame.setMilliseconds(100L);
            SmartModel.saveAll(Arrays.asList(gesture, frame), ThisApplication.getMainDatabase());
        }
    }

    /**
     * Builds a message from the logged-in user to recipient and saves it on the server. "hello"
     * maps to gesture 11, and any other text to 12.
     */
    private static Message send(ParseUser recipient, String... gestures) throws Exception {
        Message message = Message.newMessage(ParseUtils.getUser(recipient.getObjectId()));
        for (String gesture : gestures) {
            message.addElement(gesture.equals("hello") ? "11" : "12", gesture, 3, 0, false);
        }
        message.save();
        return message;
    }

    /**
     * Polls the composer's child fragments for a FragmentCategory with a view whose first holder
     * exists; the last match wins, and the one-element array carries it out of the lambda.
     */
    private static RecyclerView categoryPage(FiveActivity host) throws Exception {
        CreateMessageContentFragment composer = (CreateMessageContentFragment) shown(host);
        FragmentCategory[] page = new FragmentCategory[1];
        Backend.await(10000, () -> {
            for (Fragment fragment : composer.getChildFragmentManager().getFragments()) {
                if (fragment instanceof FragmentCategory && fragment.getView() != null) {
                    page[0] = (FragmentCategory) fragment;
                }
            }
            return page[0] != null && page[0].recyclerView.findViewHolderForAdapterPosition(0) != null;
        });
        return page[0].recyclerView;
    }

    /**
     * The text button, TextMessageActivity and its result handed back to FiveActivity.
     */
    private static void typeText(FiveActivity host, String text) {
        click(host.findViewById(R.id.text_button));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TextMessageActivity.class.getName(), request.intent.getComponent().getClassName());
        // The host's request intent is used to build the text activity, as the system would pass
        // it.
        TextMessageActivity textActivity = Robolectric.buildActivity(TextMessageActivity.class, request.intent).setup().get();
        ((EditText) textActivity.findViewById(R.id.message_edit_text)).setText(text);
        click(textActivity.findViewById(R.id.accept_button));
        assertEquals(Activity.RESULT_OK, shadowOf(textActivity).getResultCode());
        // The text activity's result is handed back through receiveResult, as the system would
        // after it finishes.
        shadowOf(host).receiveResult(request.intent, shadowOf(textActivity).getResultCode(), shadowOf(textActivity).getResultIntent());
        idle();
    }

    /**
     * Returns the menu child whose Option tag has the given ID, and fails the test with an
     * AssertionError when none does.
     */
    private static View option(DropDownView menu, int id) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            Object tag = menu.getChildAt(i).getTag();
            if (tag instanceof DropDownView.Option && ((DropDownView.Option) tag).ID == id) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no option " + id);
    }

    private static void click(View view) {
        // A missing view fails here with an assertion rather than a NullPointerException from the
        // click.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ann, logged in, with Bob as her friend and the gesture catalogue; returns Bob. */
    private static ParseUser annWithFriendBob() throws Exception {
        ParseUser bob = Backend.signUp("Bob");
        ParseUser ann = Backend.signUp("Ann");
        login(ann);
        // The friend row is stored in the user database after login, so it belongs to the
        // logged-in user.
        friend(bob.getObjectId(), "Bob", false);
        catalogue();
        return bob;
    }
}
