/*
 * Tests the home screen in FiveActivity: the conversation list built from locally saved friends
 * and messages, the two toolbar actions and the progress dialog. setUp signs up and logs in a
 * fresh user before each test. launch starts the activity and runs the main looper so the home
 * fragment is in place. tearDown flushes posted work, destroys the activity and clears sticky
 * EventBus events so none reach the next test. ContentRequests intercepts fragment-change events
 * and cancels them, so a test can see what would be shown without the screen switching.
 */
package pl.ralmevia.five.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.Message;
import pl.ralmevia.five.user.ParseUserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeContentFragmentTest {

    /**
     * Set by launch; stays null in a test that never launches, which tearDown allows for.
     */
    private ActivityController<FiveActivity> controller;
    private ParseUser user;

    /** Takes the content changes the activity is asked for, before it shows them. */
    public static class ContentRequests {
        public final List<FiveActivity.EventChangeContentFragment> events = new ArrayList<>();

        /**
         * Cancelling inside the handler keeps subscribers of lower priority, such as the activity,
         * from receiving the event.
         */
        public void onEvent(FiveActivity.EventChangeContentFragment event) {
            events.add(event);
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        user = Backend.signUp("Ann");
        ParseUserUtils.login(user);
    }

    @After
    public void tearDown() {
        // runs what the last clicks posted (ButterKnife re-enables its clicks that way)
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private FiveActivity launch() {
        controller = Robolectric.buildActivity(FiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FiveActivity.class)).setup();
        // Runs what setup posted to the main looper so the first screen is in place before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Saves a local friend whose last send time and transcript feed the home list's order and
     * rows.
     */
    private static void friend(String objectId, String firstName, long lastSend, String transcript) {
        Friend friend = new Friend();
        friend.setObjectId(objectId);
        friend.setFirstName(firstName);
        friend.setLastSend(lastSend);
        friend.setLastSendTranscript(transcript);
        friend.save(ThisApplication.getUserDatabase());
    }

    private static int iconOf(FiveActivity activity, int id) {
        // Reads back the resource id the toolbar icon's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt indexes the laid-out child views, which match adapter positions only while
        // the list is unscrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsConversationsNewestFirstAndOpensOne() {
        friend("bob1", "Bob", 1000L, "hi from Bob");
        friend("cid1", "Cid", 0L, "hi from Cid");
        // A friend with no last send, no transcript and no local message is left off the list,
        // which is why only two rows show.
        friend("dan1", "Dan", 0L, null);
        // Cid's last message is known only from the local messages, and is newer than Bob's
        Message message = new Message();
        message.setSender("cid1");
        message.setRecipient(user.getObjectId());
        // 2000 ms is later than the other friend's last send of 1000 ms, so this friend sorts
        // first.
        message.setDate(new Date(2000L));
        message.setIsNew(true);
        message.save(ThisApplication.getUserDatabase());

        FiveActivity activity = launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Cid", text(list, 0, R.id.friend_name));
        // A single new message gives the singular description.
        assertEquals("1 new message", text(list, 0, R.id.item_describe));
        assertEquals("Bob", text(list, 1, R.id.friend_name));
        assertEquals("hi from Bob", text(list, 1, R.id.message_transcript_text_view));
        // A row with a transcript and no new messages has an empty description.
        assertEquals("", text(list, 1, R.id.item_describe));

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ConversationContentFragment);

        // Back returns to the list instead of asking to leave
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeContentFragment);
        // No leave-confirmation dialog was added under DIALOG_TAG.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG"));
    }

    @Test
    public void toolbarActionsOpenTheMessengerComposerAndTheRecipientChooser() {
        FiveActivity activity = launch();
        assertEquals(R.drawable.messenger_selector, iconOf(activity, R.id.toolbarLeftAction));
        assertEquals(R.drawable.new_message_selector, iconOf(activity, R.id.toolbarRightAction));
        // The home screen leaves the toolbar expansion empty.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.toolbar_expansion) instanceof EmptyFragment);
        ContentRequests requests = new ContentRequests();
        // Priority 1 is above EventBus's default of 0, so the interceptor sees each event before
        // the activity does.
        EventBus.getDefault().register(requests, 1);
        try {
            activity.findViewById(R.id.toolbarLeftAction).performClick();
            // Running posted work between the clicks lets the first click's re-enable run, so the
            // second click is not ignored.
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.toolbarRightAction).performClick();
        } finally {
            // Unregistering in finally keeps the interceptor out of later tests even if a click
            // throws.
            EventBus.getDefault().unregister(requests);
        }
        assertEquals(2, requests.events.size());
        assertTrue(requests.events.get(0).getFragment() instanceof CreateMessageContentFragment);
        // Both requests ask for a back stack entry, so Back returns to the home screen.
        assertTrue(requests.events.get(0).addToBackStack());
        assertTrue(requests.events.get(1).getFragment() instanceof ChooseRecipientContentFragment);
        assertTrue(requests.events.get(1).addToBackStack());
    }

    @Test
    public void progressDialogShowsTheMessageOfItsFirstCall() {
        FiveActivity activity = launch();
        HomeContentFragment home = (HomeContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // One call only; ShadowDialog.getLatestDialog returns the dialog it showed.
        home.showProgressDialog("Sending…");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sending…", shadowOf(dialog).getMessage().toString());
    }
}
