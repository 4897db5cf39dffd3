/*
 * Drives the contacts tab of FiveActivity under Robolectric against the test Backend. It covers
 * the list of local friends followed by phone contacts, live filtering, the user search, adding
 * found users through a confirm dialog, an SMS invite granted late, and blocking. Each test signs
 * up users, logs one in with a verified phone through verifiedUser and opens the tab with
 * openContactsTab. It then polls with Backend.await, because searches, saves and screen switches
 * finish asynchronously. The helpers layout and row force a fixed 480 by 800 layout so view
 * holders exist before lookup, and items copies the adapter's list into a new ArrayList.
 */
package pl.ralmevia.five.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Random;
import java.util.UUID;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.activities.InviteActivity;
import pl.ralmevia.five.activities.loading.LoadingActivityTest;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.parsemodels.UserFriends;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.views.BoxDialog;
import pl.ralmevia.five.views.smartlistviewadapters.ItemAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsContentFragmentTest {

    @Test
    public void listsFriendsAndContacts_friendOpensConversation_contactOpensInvite() throws Exception {
        ParseUser bo = Backend.signUp("Bo");
        // The logged-in user is not saved as a friend, so the list below holds only the stored
        // friend and the phone contact.
        verifiedUser("Cleo");
        friend(bo);
        // READ_CONTACTS is granted before the activity starts, so the tab can read the contact
        // added next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Backend.contacts("Dana", "+48 600 300 400");

        FiveActivity activity = openContactsTab().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<Friend> rows = items(list);
        // Two rows, the local friend first and the phone contact after it.
        assertEquals(2, rows.size());
        assertEquals(bo.getObjectId(), rows.get(0).getObjectId());
        assertEquals("Dana", rows.get(1).getName());
        // The contact's number is shown without spaces or plus sign: "+48 600 300 400" becomes
        // "48600300400".
        assertEquals("48600300400", ((TextView) row(list, 1).findViewById(R.id.item_describe)).getText().toString());

        // filtered Bo's row away, then Dana's, then back: Bo's row is Dana's recycled one
        for (String filter : new String[]{"dana", "nobody", ""}) {
            ((EditText) activity.findViewById(R.id.search_edit_text)).setText(filter);
            // Laying the list out after each text change lets the filtered rows be bound.
            layout(list);
            // Advancing the main looper by one second runs any delayed work posted by the text
            // change before the next filter is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The friend's row must show an empty description, so a number left over from binding the
        // contact in the same view would fail here.
        assertEquals("", ((TextView) row(list, 0).findViewById(R.id.item_describe)).getText().toString());

        // The contact row's action button starts InviteActivity with the contact passed as a
        // serializable Friend under FRIEND_TAG.
        row(list, 1).findViewById(R.id.action_button).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("48600300400", ((Friend) invite.getSerializableExtra(InviteActivity.FRIEND_TAG)).getNrTel());

        // Clicking the friend row itself, not its button, switches the main frame to the
        // conversation screen; await polls for up to 5000 ms.
        row(list, 0).performClick();
        Backend.await(5000, () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ConversationContentFragment);
    }

    @Test
    public void searchFindsOnlyNewUsers_addMakesThemFriends() throws Exception {
        // A random six-letter lowercase tag keeps these usernames unique to this run, so a search
        // by the tag matches only users made here.
        StringBuilder tag = new StringBuilder();
        for (Random random = new Random(); tag.length() < 6; ) {
            tag.append((char) ('a' + random.nextInt(26)));
        }
        ParseUser kay = Backend.signUp("Kay" + tag);
        ParseUser lee = Backend.signUp("Lee" + tag);
        ParseUser fay = Backend.signUp("Fay" + tag);
        // The searching user also carries the tag, and one tagged user is already a local friend;
        // the search is expected to return neither.
        ParseUser me = verifiedUser("Me" + tag);
        friend(fay);

        FiveActivity activity = openContactsTab().get();
        EditText search = activity.findViewById(R.id.search_edit_text);
        search.setText(tag.toString());
        // Sending IME_ACTION_SEARCH to the field starts the server search; the results list gets
        // an adapter only once it answers.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.results);
        Backend.await(10000, () -> results.getAdapter() != null);
        Set<String> found = new HashSet<>();
        for (Object user : ((ItemAdapter) results.getAdapter()).getItemList()) {
            found.add(((ParseUser) user).getObjectId());
        }
        // Exactly the two tagged users who are neither the searcher nor an existing friend.
        assertEquals(new HashSet<>(Arrays.asList(kay.getObjectId(), lee.getObjectId())), found);

        // Both rows are fetched before any add, because each confirmed add removes its user from
        // the results.
        View first = row(results, 0);
        View second = row(results, 1);
        add(activity, first);
        add(activity, second);
        // Both confirmed adds have emptied the results list.
        assertEquals(0, results.getAdapter().getItemCount());

        // Waits until two local friends carry a connection id, meaning both server links were
        // saved and their ids written back; the friend stored by friend() has none.
        Backend.await(10000, () -> Friend.get(Friend.class, ThisApplication.getUserDatabase(), "%s IS NOT NULL", Friend.C_OBJECT_ID_CONNECTION).size() == 2);
        List<UserFriends> links = ParseQuery.getQuery(UserFriends.class).whereEqualTo(UserFriends.ME, me).find();
        Set<String> linked = new HashSet<>();
        for (UserFriends link : links) {
            linked.add(link.getParseUser(UserFriends.FRIEND).getObjectId());
            assertFalse(link.getBoolean(UserFriends.BLOCKED));
            // Each server link's id is held by exactly one local friend row.
            assertEquals(1, Friend.get(Friend.class, ThisApplication.getUserDatabase(), "%s = '%s'", Friend.C_OBJECT_ID_CONNECTION, link.getObjectId()).size());
        }
        assertEquals(found, linked);
        // The contacts list now holds the earlier friend and the two added ones.
        assertEquals(3, items(activity.findViewById(R.id.recyclerView)).size());
    }

    @Test
    public void aSearchThatFindsNobodyShowsNoneOfTheLastSearchsUsers() throws Exception {
        // The first eight characters of a random UUID serve as a tag unique to this run.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        Backend.signUp("Ray" + tag);
        verifiedUser("Sue");
        FiveActivity activity = openContactsTab().get();
        EditText search = activity.findViewById(R.id.search_edit_text);
        RecyclerView results = activity.findViewById(R.id.results);
        search.setText(tag);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first search's answer gives the results list its adapter.
        Backend.await(10000, () -> results.getAdapter() != null);

        // A second search on the same field that can match no user.
        search.setText("nobody" + tag);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress bar going away marks the second search as answered.
        Backend.await(10000, () -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        layout(results);
        // No rows from the first search remain after the empty answer is laid out.
        assertEquals(0, results.getChildCount());
    }

    @Test
    public void leavingTheTabBeforeASearchAnswersKeepsTheAppRunning() throws Exception {
        verifiedUser("Uma");
        ActivityController<FiveActivity> controller = openContactsTab();
        EditText search = controller.get().findViewById(R.id.search_edit_text);
        search.setText("anyone");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The activity is torn down while the search is still waiting for its answer.
        controller.pause().stop().destroy();
        // the answer comes after the screen's views are gone
        Thread.sleep(3000);
        // Running the main looper delivers the late answer; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsInviteIsSentWhenSendSmsIsGrantedAfterTheRequest() throws Exception {
        verifiedUser("Sam");
        ActivityController<FiveActivity> controller = openContactsTab();
        // Opens an AlertDialog that asks for the number to invite.
        controller.get().findViewById(R.id.send_sms).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Backend.await(5000, dialog::isShowing);
        // The dialog's EditText is found by walking its content view, as it is not looked up by
        // id.
        EditText number = findEditText(dialog.findViewById(android.R.id.content));
        number.setText("600700800");
        // Confirming does not send yet; the send has to wait for the permission result below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the system's permission dialog pauses the activity and answers before it resumes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        controller.pause();
        // The result is delivered by hand while the activity is paused, then it resumes, as the
        // comment above describes.
        controller.get().onRequestPermissionsResult(50, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // ShadowSmsManager records the last multipart send; its destination must be the number
        // typed into the dialog.
        Backend.await(5000, () -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        assertEquals("600700800", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    /** Blocking a friend marks the link on the server and the friend's row on the phone; the link's id unblocks. */
    @Test
    public void blockingAFriendMarksTheLinkAndThePhonesRow() throws Exception {
        ParseUser bo = Backend.signUp("Bo");
        ParseUser me = verifiedUser("Di");
        // LoadingActivityTest.link creates the server UserFriends link, whose id is then stored as
        // the local friend's connection id.
        LoadingActivityTest.link(me, bo);
        UserFriends link = ParseQuery.getQuery(UserFriends.class).whereEqualTo(UserFriends.ME, me).getFirst();
        Friend friend = new Friend();
        friend.setObjectId(bo.getObjectId());
        friend.setObjectIdConnection(link.getObjectId());
        friend.save(ThisApplication.getUserDatabase());

        // Blocking by Friend writes the server flag asynchronously, hence the poll on the link.
        UserFriends.blockUser(friend, true);
        Backend.await(10000, () -> ParseQuery.getQuery(UserFriends.class).get(link.getObjectId()).getBoolean(UserFriends.BLOCKED));

        // Unblocking by the link id clears the local row's flag before this call returns, since it
        // is checked without polling.
        UserFriends.blockUser(link.getObjectId(), false);
        assertFalse(Friend.getFriendById(bo.getObjectId()).isBlocked());
    }

    /**
     * Signs up a user, saves phoneNumberVerified as true on the server before login so the
     * logged-in user carries it, then makes them the app's user.
     */
    private static ParseUser verifiedUser(String name) throws Exception {
        ParseUser me = Backend.signUp(name);
        me.put("phoneNumberVerified", true);
        me.save();
        ParseUserUtils.login(me);
        return me;
    }

    /**
     * Stores a user as a local friend under their Parse object id, username and firstname field,
     * with no connection id.
     */
    private static void friend(ParseUser user) {
        Friend friend = new Friend();
        friend.setObjectId(user.getObjectId());
        friend.setName(user.getUsername());
        friend.setFirstName(user.getString("firstname"));
        friend.save(ThisApplication.getUserDatabase());
    }

    /**
     * Starts FiveActivity through setup(), clicks the contacts navigator and waits until the
     * contacts fragment fills the main frame and its send_sms view exists. It returns the
     * controller so a test can drive the lifecycle itself.
     */
    private static ActivityController<FiveActivity> openContactsTab() throws Exception {
        ActivityController<FiveActivity> controller = Robolectric.buildActivity(FiveActivity.class).setup();
        FiveActivity activity = controller.get();
        activity.findViewById(R.id.navigator_contacts).performClick();
        Backend.await(5000, () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ContactsContentFragment
                && activity.findViewById(R.id.send_sms) != null);
        return controller;
    }

    /**
     * Clicks a search result's action button, waits until the BoxDialog under DIALOG_TAG has a
     * view, confirms with box_yes and waits until the dialog is gone. The one-element array lets
     * the polling lambda hand the dialog out.
     */
    private static void add(FiveActivity activity, View row) throws Exception {
        row.findViewById(R.id.action_button).performClick();
        ContactsContentFragment contacts = (ContactsContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        BoxDialog[] box = new BoxDialog[1];
        Backend.await(5000, () -> (box[0] = (BoxDialog) contacts.getChildFragmentManager().findFragmentByTag("DIALOG_TAG")) != null && box[0].getView() != null);
        box[0].getView().findViewById(R.id.box_yes).performClick();
        Backend.await(5000, () -> contacts.getChildFragmentManager().findFragmentByTag("DIALOG_TAG") == null);
    }

    @SuppressWarnings("unchecked")
    private static List<Friend> items(RecyclerView list) {
        // Copies the adapter's list so later filtering does not change what the test reads.
        return new ArrayList<>(((ItemAdapter<Friend, ?>) list.getAdapter()).getItemList());
    }

    /**
     * RecyclerView creates holders only during layout, so the list is laid out first; the position
     * must fit in the 800-pixel height to have a holder.
     */
    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        // EXACTLY specs give the list a fixed size without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
