/*
 * Runs the loading screen under Robolectric against the backend reached through Backend, then
 * checks what it stored and which screen it opened next. Each test signs users up, logs one in
 * through ParseUserUtils, may seed backend or local data, and then calls load(). After loading,
 * the tests assert on the friend list, the installation's catalogue version and channels, the main
 * database's catalogue rows, and messages in the user database. load() grants the runtime
 * permissions, drains activities started earlier, builds the activity and waits for the next
 * screen.
 */
package pl.ralmevia.five.activities.loading;

import android.Manifest;
import android.content.Intent;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.conversation.Message;
import pl.ralmevia.five.database.models.Category;
import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.Layer;
import pl.ralmevia.five.database.models.MessageGesture;
import pl.ralmevia.five.database.models.Mimicry;
import pl.ralmevia.five.database.parsemodels.UserFriends;
import pl.ralmevia.five.user.ParseUserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void loadingSyncsFriendsImportsTheCatalogueAndOpensFive() throws Exception {
        // Ala and Bob are signed up before Me, so Me is the last sign-up and is the one logged in
        // and linked to both.
        ParseUser ala = Backend.signUp("Ala");
        ParseUser bob = Backend.signUp("Bob");
        ParseUser me = logIn(Backend.signUp("Me"));
        link(me, ala);
        link(me, bob);

        Intent next = load();

        // Loading ends by starting FiveActivity, whose class name is the started intent's
        // component.
        assertEquals(FiveActivity.class.getName(), next.getComponent().getClassName());
        // After an import from an empty database the installation holds catalogue version 19; the
        // next test presets this number to skip the import.
        assertEquals(19, ParseInstallation.getCurrentInstallation().getInt("GesturesVersionId"));
        HashSet<String> friends = new HashSet<>();
        for (Friend friend : Friend.getAllFriends()) {
            friends.add(friend.getObjectId());
        }
        // Only the two linked users become local friends, keyed by their backend object ids; Me is
        // not among them.
        assertEquals(new HashSet<>(Arrays.asList(ala.getObjectId(), bob.getObjectId())), friends);
        // saved when the app started, the installation keeps the channel the loading subscribed
        Backend.await(10000, () -> Backend.installationChannels().contains("\"ch" + me.getObjectId() + "\""));

        assertEquals(2, count(Category.class));
        assertEquals(7, count(Mimicry.class));
        assertEquals(4, count(Gesture.class));
        assertEquals(5, count(Frame.class));
        assertEquals(12, count(Layer.class));
        // The "%s" in the condition is filled with "hello", selecting the gesture by its NAME
        // column.
        Gesture hello = Gesture.getFirst(Gesture.class, ThisApplication.getMainDatabase(), "NAME = '%s'", "hello");
        assertEquals("gestures/hello", hello.getFolderName());
        List<Frame> frames = hello.getFrames();
        assertEquals(2, frames.size());
        // Index 1 twice: the second layer of the gesture's second frame.
        assertEquals("hand_down.svg", frames.get(1).getDbLayers().get(1).getImg());
    }

    @Test
    public void withGesturesVersion19TheCatalogueIsNotImportedAgain() throws Exception {
        logIn(Backend.signUp("Me"));
        // Setting version 19 before loading makes the catalogue count as already imported.
        ParseInstallation.getCurrentInstallation().put("GesturesVersionId", 19);
        // A lone local category; an import would have added the two catalogue categories the first
        // test counts, so finding only "kept" shows none ran.
        Category kept = new Category();
        kept.setId(9);
        kept.setName("kept");
        kept.save(ThisApplication.getMainDatabase());

        Intent next = load();

        assertEquals(FiveActivity.class.getName(), next.getComponent().getClassName());
        List<Category> categories = Category.get(Category.class, ThisApplication.getMainDatabase(), null);
        assertEquals(1, categories.size());
        assertEquals("kept", categories.get(0).getName());
        assertEquals(0, count(Gesture.class));
    }

    @Test
    public void aMessageSentToTheUserIsStoredAfterLoading() throws Exception {
        // Me is signed up but Sal is logged in, so Sal is the sender of the message to Me.
        ParseUser me = Backend.signUp("Me");
        logIn(Backend.signUp("Sal"));
        Message message = Message.newMessage(me);
        // The first element's "1" and 4 come back locally as gesture id 1 and mimicry 4; the
        // second has no gesture id and carries only text.
        message.addElement("1", "hello", 4, 0, false);
        message.addElement(null, "hi there", 3, 0, true);
        message.save();
        // Logging back in as the recipient needs the password "secret" that the sign-up helper
        // set, so loading runs as Me and fetches the message.
        logIn(ParseUser.logIn(me.getUsername(), "secret"));

        load();

        // Fully qualified because the imported Message is the conversation class, not the stored
        // model.
        pl.ralmevia.five.database.models.Message local =
                pl.ralmevia.five.database.models.Message.getMessageById(message.getObjectId());
        assertNotNull(local);
        assertEquals(me.getObjectId(), local.getRecipient());
        assertEquals(message.getSender().getObjectId(), local.getSender());
        // A fetched incoming message is stored as new and not deleted.
        assertTrue(local.getIsNew());
        assertFalse(local.isDeleted());
        // ORDER BY C_ORDER returns the elements in the order they were added, so index 0 is the
        // gesture and index 1 the text.
        List<MessageGesture> elements = MessageGesture.get(MessageGesture.class, ThisApplication.getUserDatabase(),
                "MESSAGE_ID = '%s' ORDER BY C_ORDER", message.getObjectId());
        assertEquals(2, elements.size());
        assertEquals(Long.valueOf(1), elements.get(0).getGestureId());
        assertEquals(Integer.valueOf(4), elements.get(0).getMimicry());
        assertEquals("hi there", elements.get(1).getText());
        assertEquals(Integer.valueOf(0), elements.get(1).getType());
    }

    /**
     * Returns the same user so a sign-up can be logged in and kept in one expression.
     */
    private static ParseUser logIn(ParseUser user) {
        ParseUserUtils.login(user);
        return user;
    }

    /**
     * Saves a UserFriends row on the backend that makes friend a friend of me, not blocked.
     */
    public static void link(ParseUser me, ParseUser friend) throws Exception {
        UserFriends link = new UserFriends();
        link.put(UserFriends.ME, me);
        link.put(UserFriends.FRIEND, friend);
        link.put(UserFriends.BLOCKED, false);
        link.save();
    }

    /** Runs the loading screen as the app starts it, and returns the screen it starts next. */
    public static Intent load() throws Exception {
        // Granted by the user (contacts) and at install (network state).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_NETWORK_STATE);
        // Removes every activity an earlier step started, so the intent returned below can only be
        // one the loading screen started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier step started
        }
        // setup() takes the activity through create, start and resume, as the app's launch would.
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Loading finishes asynchronously, so this polls for up to 30 seconds; peek leaves the
        // intent queued for the get below.
        Backend.await(30000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null condition selects every row, so this counts a model's rows in the main database.
     */
    private static int count(Class<? extends com.jb.smartkit.smartdatabase.database.SmartModel> model) {
        return com.jb.smartkit.smartdatabase.database.SmartModel.get(model, ThisApplication.getMainDatabase(), null).size();
    }

}
