/*
 * Robolectric tests for FiveActivity, the main screen: tab switching, Back at the root,
 * first-launch routing, opening a conversation from a notification, forwarding results onto the
 * EventBus, and presence pushes to friends. Each test starts with a freshly signed-up user who is
 * logged in, and with the static isNew flag set back to true. Every launch goes through launch(),
 * which records the controller. tearDown then runs the main looper, destroys every activity a test
 * left alive, and clears sticky events so one test's results do not reach the next.
 */
package pl.ralmevia.five.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.events.EventPermissionRequestResult;
import pl.ralmevia.five.events.EventRequestResult;
import pl.ralmevia.five.fragments.ContactsContentFragment;
import pl.ralmevia.five.fragments.ConversationContentFragment;
import pl.ralmevia.five.fragments.HomeContentFragment;
import pl.ralmevia.five.fragments.SettingsContentFragment;
import pl.ralmevia.five.fragments.VerifyFragment;
import pl.ralmevia.five.screens.avatar.YourAvatarFragment;
import pl.ralmevia.five.screens.gender.GenderActivity;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.Navigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FiveActivityTest {

    /**
     * Every controller made by launch(), in launch order. Tests use index 0 for the first
     * activity, and tearDown destroys each one that is still alive.
     */
    private final List<ActivityController<FiveActivity>> controllers = new ArrayList<>();
    /**
     * The user signed up and logged in by setUp. Its objectId names the friend in the presence
     * test and is checked as the push senderId.
     */
    private ParseUser user;

    /** Takes the content changes the activity is asked for, before it shows them. */
    public static class ContentRequests {
        /**
         * Fragments in the order their content changes were requested; onEvent appends to it.
         */
        public final List<Fragment> fragments = new ArrayList<>();

        /**
         * The test registers this subscriber with priority 1, so it sees each change before
         * lower-priority subscribers. Cancelling delivery then keeps the activity from swapping
         * its content, and the list records only what would have been shown.
         */
        public void onEvent(FiveActivity.EventChangeContentFragment event) {
            fragments.add(event.getFragment());
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        // IS_NEW is honoured once per process; each test starts as a fresh process would.
        Field isNew = FiveActivity.class.getDeclaredField("isNew");
        // The field is static, so set(null, ...) writes the class-wide value that a previous
        // test's launch may have cleared.
        isNew.setAccessible(true);
        isNew.set(null, true);
        // Signing up with a random suffix gives each test its own account on the shared backend.
        // The account is then logged in through the app's own helper.
        user = Backend.signUp("Ann");
        ParseUserUtils.login(user);
    }

    @After
    public void tearDown() {
        // runs what the last clicks posted (ButterKnife re-enables its clicks that way)
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The presence test destroys its own activity, so the isDestroyed check keeps tearDown
        // from running destroy a second time.
        for (ActivityController<FiveActivity> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Sticky events, such as the EventRequestResult from resultsArePostedAsEvents, otherwise
        // stay in the default bus for the rest of the process.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * setup() takes the activity to the resumed, visible state. The idle that follows runs work it
     * posted, such as fragment transactions, before the test asserts anything.
     */
    private FiveActivity launch(Intent intent) {
        ActivityController<FiveActivity> controller = Robolectric.buildActivity(FiveActivity.class, intent).setup();
        controllers.add(controller);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    private FiveActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), FiveActivity.class));
    }

    /**
     * Returns the drawable resource id the icon was created from, so it can be compared with
     * R.drawable ids to see which tab is marked active.
     */
    private static int iconOf(FiveActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Five clicks produce five requests, traced in order. Shopping asks for YourAvatarFragment,
     * and contacts with an unverified phone asks for VerifyFragment. Settings asks for
     * SettingsContentFragment. Once phoneNumberVerified is set, contacts asks for
     * ContactsContentFragment, and home asks for HomeContentFragment.
     */
    @Test
    public void navigatorSwitchesTabsAndTheirIcons() {
        FiveActivity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeContentFragment);
        assertEquals(R.drawable.navigator_home_active, iconOf(activity, R.id.navigator_home));

        ContentRequests requests = new ContentRequests();
        // Priority 1 places the collector ahead of default-priority subscribers, so its
        // cancellation takes effect before the content is shown.
        EventBus.getDefault().register(requests, 1);
        try {
            activity.findViewById(R.id.navigator_shopping).performClick();
            activity.findViewById(R.id.navigator_contacts).performClick();
            // The contacts icon turns active even though the content change was cancelled.
            assertEquals(R.drawable.navigator_contacts_active, iconOf(activity, R.id.navigator_contacts));
            assertEquals(R.drawable.navigator_home, iconOf(activity, R.id.navigator_home));
            activity.findViewById(R.id.navigator_settings).performClick();
            // The flag is set only on the local user object and is never saved, and the next
            // contacts click already takes the verified path.
            user.put("phoneNumberVerified", true);
            activity.findViewById(R.id.navigator_contacts).performClick();
            activity.findViewById(R.id.navigator_home).performClick();
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the collector on the
            // default bus, where it would swallow content changes in later tests.
            EventBus.getDefault().unregister(requests);
        }

        List<Fragment> shown = requests.fragments;
        assertEquals(5, shown.size());
        assertTrue(shown.get(0) instanceof YourAvatarFragment);
        assertTrue(shown.get(1) instanceof VerifyFragment);
        assertTrue(shown.get(2) instanceof SettingsContentFragment);
        assertTrue(shown.get(3) instanceof ContactsContentFragment);
        assertTrue(shown.get(4) instanceof HomeContentFragment);
    }

    @Test
    public void aRecreatedScreenKeepsItsTabMarked() {
        launch();
        // recreate() keeps the same controller, and get() then returns the new instance. That new
        // instance is the one tearDown destroys.
        FiveActivity recreated = controllers.get(0).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.navigator_home_active, iconOf(recreated, R.id.navigator_home));
    }

    @Test
    public void contentOnTheBackStackIsTheActiveFragment() {
        FiveActivity activity = launch();
        Fragment home = new HomeContentFragment();
        // The true argument puts the fragment on the back stack. Navigator must then report that
        // same instance as active, not the one created at launch.
        new FiveActivity.EventChangeContentFragment(home, true).post();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(home, Navigator.getActiveFragment(activity.getSupportFragmentManager()));
    }

    @Test
    public void backAtTheRootAsksBeforeLeaving() {
        FiveActivity activity = launch();
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The confirmation is a DialogFragment found under the tag DIALOG_TAG.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG")).getDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.box_no).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Answering no only closes the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());

        // A second Back shows a new dialog fragment, so it is looked up again rather than reused.
        // Answering yes finishes the activity.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG")).getDialog()
                .findViewById(R.id.box_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * setUp sets isNew to true, so the first launch with IS_NEW starts GenderActivity. The second
     * launch with the same intent starts nothing.
     */
    @Test
    public void newUserIsSentToGenderOncePerProcess() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveActivity.class).putExtra("IS_NEW", true);
        FiveActivity activity = launch(intent);
        assertEquals(GenderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        FiveActivity again = launch(intent);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void keyboardDialogShowsOnTheFirstLaunchOnly() {
        FiveActivity activity = launch();
        // On the first launch a dialog is showing. box_go_to opens the system settings and box_ok
        // closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.box_go_to).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.box_ok).performClick();
        assertFalse(dialog.isShowing());

        launch();
        // After the second launch the latest dialog is still the first one, so no new dialog was
        // created.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationOpensTheConversation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveActivity.class)
                .putExtra(FiveActivity.INTENT_SENDER_ID, "sender1");
        // With only a sender id, the activity forwards the id to LoadingActivity and finishes.
        FiveActivity first = launch(intent);
        assertTrue(first.isFinishing());
        Intent loading = shadowOf(first).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("sender1", loading.getStringExtra(FiveActivity.INTENT_SENDER_ID));

        // The copied intent keeps sender1 and adds the follow-up flag. With that flag the
        // conversation is shown in the main frame instead of being forwarded.
        FiveActivity followUp = launch(new Intent(intent).putExtra(FiveActivity.INTENT_SENDER_ID_AS_FOLLOW_UP, true));
        assertTrue(followUp.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ConversationContentFragment);

        // the follow-up is set up: the toolbar's back action works, and the conversation is the
        // root, so Back goes to the main screen instead of leaving
        assertEquals(View.VISIBLE, followUp.findViewById(R.id.toolbarLeftAction).getVisibility());
        followUp.findViewById(R.id.toolbarLeftAction).performClick();
        assertTrue(followUp.isFinishing());
        // The toolbar's back action finishes this instance and starts a fresh FiveActivity.
        assertEquals(FiveActivity.class.getName(), shadowOf(followUp).getNextStartedActivity().getComponent().getClassName());
    }

    /** Keeps the last permission result posted. */
    public static class PermissionResults {
        /**
         * Null until an event arrives. It is filled in on the thread that posts the event.
         */
        public EventPermissionRequestResult last;

        public void onEvent(EventPermissionRequestResult event) {
            last = event;
        }
    }

    @Test
    public void resultsArePostedAsEvents() {
        FiveActivity activity = launch();
        PermissionResults permissions = new PermissionResults();
        EventBus.getDefault().register(permissions);
        try {
            // The request code and grant results are arbitrary; the test checks that they come
            // back unchanged in the event.
            activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(permissions);
        }
        assertEquals(7, permissions.last.getRequestCode());
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, permissions.last.getGrantResults());

        // sticky, for a fragment that subscribes after the result came
        Intent data = new Intent();
        activity.onActivityResult(1888, Activity.RESULT_OK, data);
        // getStickyEvent returns the last sticky event of that class without any subscriber, which
        // is why tearDown removes sticky events.
        EventRequestResult result = EventBus.getDefault().getStickyEvent(EventRequestResult.class);
        assertEquals(1888, result.getRequestCode());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(data, result.getData());
    }

    @Test
    public void presenceIsReportedToFriendsOnStartAndStop() throws Exception {
        // Deriving the friend id from the user's objectId keeps it unique to this test's user.
        String friendId = "f" + user.getObjectId();
        Friend friend = new Friend();
        friend.setObjectId(friendId);
        // The friend is stored only in the local user database, where the activity finds the
        // friends to notify.
        friend.save(ThisApplication.getUserDatabase());
        // The backend records only pushes that reach an installation, so this device subscribes to
        // the friend's channel "ch" + friendId in its place.
        Backend.subscribe("ch" + friendId);

        launch();
        awaitStatus(friendId, true);
        // Pausing, stopping and destroying the activity should send the unavailable status.
        // tearDown then skips this controller.
        controllers.get(0).pause().stop().destroy();
        awaitStatus(friendId, false);
    }

    /**
     * Polls the recorded pushes for up to 10 s. A push matches only when all four hold: the quoted
     * channel name appears in its JSON, type is "user status", senderId is this user, and
     * available equals the expected value. The quotes keep a longer channel name that starts with
     * the same text from matching.
     */
    private void awaitStatus(String friendId, boolean available) throws Exception {
        Backend.await(10000, () -> {
            for (JSONObject push : Backend.pushes()) {
                JSONObject data = push.getJSONObject("data");
                if (push.toString().contains("\"ch" + friendId + "\"") && "user status".equals(data.optString("type"))
                        && user.getObjectId().equals(data.optString("senderId")) && data.optBoolean("available") == available) {
                    return true;
                }
            }
            return false;
        });
    }
}
