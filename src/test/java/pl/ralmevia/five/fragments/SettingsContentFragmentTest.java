/*
 * Runs FiveActivity's settings tab under Robolectric against the backend reached through Backend,
 * and checks several behaviours: profile edits reach the server on pause, the avatar picker turns
 * and uploads pictures, the terms pages behave, and logout clears the session, the push channel
 * and local data. Each test first calls openSettings, which signs up a fresh user, logs in,
 * launches the activity and taps the settings navigator, and sets the controller and activity
 * fields the other helpers use. Server state is polled with Backend.await because saves run in the
 * background. idle advances the main looper after each UI step so that posted work and dialogs
 * settle.
 */
package pl.ralmevia.five.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.smartkit.smartdatabase.directories.Directories;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.activities.MainActivity;
import pl.ralmevia.five.activities.loading.LoadingActivityTest;
import pl.ralmevia.five.application.Dir;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.Message;
import pl.ralmevia.five.dialogs.DatePickerDialogFragment;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.UserPreferences;
import pl.ralmevia.five.views.BoxDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab of FiveActivity: profile edits, the avatar photo, the terms pages and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsContentFragmentTest {

    /**
     * The account openSettings signed up; serverUser fetches it again from the server by its
     * object id.
     */
    private ParseUser user;
    /**
     * Drives the lifecycle steps the tests call directly (pause, resume, stop, destroy); launch
     * replaces it.
     */
    private ActivityController<FiveActivity> controller;
    private FiveActivity activity;

    @Test
    public void editedNameAndSurnameAreSavedWhenThePagePauses() throws Exception {
        openSettings("Anna");
        type(R.id.name_layout, "Joanna");
        type(R.id.surname_layout, "Nowak");
        assertEquals("Joanna", text(R.id.name_text_view));

        // The edited names stay on the page until it pauses, and the save runs in the background,
        // so the server's firstname is polled rather than read once.
        controller.pause();
        Backend.await(10000, () -> "Joanna".equals(serverUser().getString("firstname")));
        ParseUser saved = serverUser();
        assertEquals("Nowak", saved.getString("surname"));
        // queryField holds first name and surname lowercased and joined by a space: "Joanna" and
        // "Nowak" give "joanna nowak".
        assertEquals("joanna nowak", saved.getString("queryField"));
    }

    @Test
    public void aLaterPauseDoesNotSaveTheEditAgain() throws Exception {
        openSettings("Ewa");
        type(R.id.name_layout, "Ewelina");
        controller.pause();
        Backend.await(10000, () -> "Ewelina".equals(serverUser().getString("firstname")));

        // the name is changed on another device, then this screen pauses once more
        Backend.masterKeyRequest("PUT", "users/" + user.getObjectId(), "{\"firstname\":\"Ewa\"}");
        // Resuming and pausing again would send "Ewelina" back if the page still held the earlier
        // edit as unsaved.
        controller.resume();
        controller.pause();
        // The probe's saveEventually getting an id gives background saves started by the second
        // pause time to reach the server, so a resent edit would show as "Ewelina" in the check
        // below.
        ParseObject probe = new ParseObject("Probe");
        probe.saveEventually();
        Backend.await(10000, () -> probe.getObjectId() != null);
        assertEquals("Ewa", serverUser().getString("firstname"));
    }

    @Test
    public void mismatchedPasswordsAreRefused_aMatchingOneIsSavedOnPause() throws Exception {
        openSettings("Olga");
        click(R.id.password_layout);
        // The person page shows its edit box under the tag "DIALOG_TAG"; fields_layout holds one
        // row per input, here the password and its repetition.
        BoxDialog box = (BoxDialog) personPage().getChildFragmentManager().findFragmentByTag("DIALOG_TAG");
        ViewGroup fields = (ViewGroup) box.getDialog().findViewById(R.id.fields_layout);
        ((TextView) fields.getChildAt(0).findViewById(R.id.input)).setText("first1");
        ((TextView) fields.getChildAt(1).findViewById(R.id.input)).setText("other2");
        box.getDialog().findViewById(R.id.box_save).performClick();
        idle();

        // A mismatch keeps the dialog open and sets the error on the second field only.
        assertTrue(box.getDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.passwords_do_not_match),
                String.valueOf(((TextView) fields.getChildAt(1).findViewById(R.id.input)).getError()));

        ((TextView) fields.getChildAt(1).findViewById(R.id.input)).setText("first1");
        box.getDialog().findViewById(R.id.box_save).performClick();
        idle();
        // The new password is saved only when the page pauses; logging in with it is retried, a
        // ParseException counting as not saved yet.
        controller.pause();
        Backend.await(10000, () -> {
            try {
                return ParseUser.logIn(user.getUsername(), "first1") != null;
            } catch (com.parse.ParseException e) {
                return false;
            }
        });
    }

    @Test
    public void aFutureBirthdayIsRefused() throws Exception {
        openSettings("Ida");
        click(R.id.birthday_layout);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) personPage().getChildFragmentManager()
                .findFragmentByTag(DatePickerDialogFragment.DEFAULT_TAG)).getDialog();
        // One year from today is in the future on whatever day the test runs.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        picker.updateDate(nextYear.get(Calendar.YEAR), nextYear.get(Calendar.MONTH), nextYear.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.birthday_date_cannot_be_set_in_the_future),
                ShadowToast.getTextOfLatestToast());
        // The birthday row keeps its placeholder, so the refused date was not applied.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.click_to_choose), text(R.id.birthday_text_view));
    }

    @Test
    public void aGalleryPictureIsTurnedUprightUploadedAndCached() throws Exception {
        openSettings("Lena");
        // a 40x20 JPEG whose EXIF says it was taken turned by 90 degrees
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // The picture is 40 wide and 20 high. Once it is turned by the EXIF rotation it must be 20
        // wide and 40 high, as asserted below.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Compressing the bitmap writes no orientation tag, so the tag is added to the saved file
        // afterwards.
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        pickFromGallery(picture);

        // The wait is longer here because the picture is decoded, turned and uploaded before the
        // user's image field is set.
        Backend.await(20000, () -> serverUser().getParseFile("image") != null);
        ParseFile image = serverUser().getParseFile("image");
        byte[] data = image.getData();
        Bitmap uploaded = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(20, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());
        // The preference named LAST_AVATAR_NAME plus "_" and the object id records the cached
        // avatar, and the file is kept in Dir.Avatars under the uploaded file's name.
        String key = UserPreferences.Key.LAST_AVATAR_NAME.toString() + "_" + user.getObjectId();
        Backend.await(10000, () -> image.getName().equals(ThisApplication.getUserPreferences().getString(key)));
        assertTrue(Directories.getInstance().getPath(image.getName(), Dir.Avatars).exists());
    }

    /**
     * Native graphics mode makes bitmap decoding behave as on a device, so the text file really
     * fails to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileWithoutAPictureGivesTheCameraButtonBack() throws Exception {
        openSettings("Rita");
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("no picture here".getBytes("UTF-8"));
        }
        // A visible camera button means no avatar load is running. Waiting for it first makes the
        // later check see the state after the failed pick, not the page's first load.
        View camera = activity.findViewById(R.id.camera_button);
        // the page's own avatar load is over
        Backend.await(10000, () -> camera.getVisibility() == View.VISIBLE);

        pickFromGallery(notes);

        // After the failed decode the button comes back and the progress bar is hidden.
        Backend.await(10000, () -> camera.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.user_image_progress_bar).getVisibility());
    }

    @Test
    public void aSelfieAsksForStorageWithTheCameraThenOpensTheCamera() throws Exception {
        openSettings("Kim");
        // Only CAMERA is granted beforehand, so the camera choice must still ask for storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(R.id.camera_button);
        // In the camera button's popup menu, position 1 is the camera; pickFromGallery uses
        // position 0.
        findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not answer a permission request by itself, so the grant results are
        // handed to the activity directly.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // recorded as started; Robolectric's media store then fails to scan the photo's file
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void thePagesArePersonTermsAndPrivacy() throws Exception {
        SettingsContentFragment settings = openSettings("Zoe");
        activity.findViewById(R.id.navigator_privacy).performClick();
        idle();
        // Page 0 is the person page, as personPage assumes, and page 2 is privacy.
        ViewPager pager = settings.viewPager;
        assertEquals(2, pager.getCurrentItem());
        SettingsPrivacyFragment privacy = (SettingsPrivacyFragment) page(settings, 2);
        // The privacy page loads a bundled asset into its web view.
        assertEquals("file:///android_asset/terms/privacy.htm", shadowOf(privacy.content).getLastLoadedUrl());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.privacy_p), privacy.textView.getText().toString());

        // a further swipe stays on the last page
        pager.setCurrentItem(3, false);
        idle();
        // The pager has no page past 2, so asking for 3 leaves it on 2.
        assertEquals(2, pager.getCurrentItem());

        // scrolling the page down hides the header
        privacy.content.scrollTo(0, 100);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionUnsubscribesAndOpensMainActivity() throws Exception {
        openSettings("Mia");
        // The push channel is "ch" plus the object id. installationChannels is matched with the
        // quotes included so that a longer name with this prefix cannot match.
        String channel = "ch" + user.getObjectId();
        ParseUtils.subscribePushChannel();
        Backend.await(10000, () -> Backend.installationChannels().contains("\"" + channel + "\""));

        logOut();

        // Logout starts MainActivity and clears the current Parse user.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(Backend.installationChannels().contains("\"" + channel + "\""));
    }

    @Test
    public void logoutEndsTheSessionWhenTheScreenIsDestroyedMeanwhile() throws Exception {
        openSettings("Noa");
        // confirmLogOut runs only the click, so the server's answer arrives after the activity is
        // destroyed; the app must still end logged out.
        confirmLogOut();
        controller.pause().stop().destroy();
        // the app's own log-in state: the Parse SDK may still hold the user object, without a
        // session, when the screen's stop saved it while logging out
        Backend.await(10000, () -> ParseUserUtils.getCurrentUser() == null);
    }

    @Test
    public void theNextUserOnThePhoneSeesNoneOfTheLastUsersFriendsOrMessages() throws Exception {
        // Ala sends Mia a message before Mia logs in. Mia then links with Ala and Bob and sends
        // Bob a message, so Mia's local database holds two friends and the sent message.
        ParseUser bob = Backend.signUp("Bob");
        ParseUser mia = Backend.signUp("Mia");
        ParseUser ala = Backend.signUp("Ala");
        ParseUserUtils.login(ala);
        send(mia, "hello there");
        // Logs in again with the password Backend.signUp gave the account, making Mia the current
        // user.
        ParseUserUtils.login(ParseUser.logIn(mia.getUsername(), "secret"));
        LoadingActivityTest.link(mia, ala);
        LoadingActivityTest.link(mia, bob);
        String toBob = send(bob, "hi Bob");
        LoadingActivityTest.load();
        assertEquals(2, Friend.getAllFriends().size());
        assertNotNull(Message.getMessageById(toBob));
        launch();
        click(R.id.navigator_settings);
        // Logging out from settings is what must wipe Mia's local friends and messages.
        logOut();

        ParseUserUtils.login(ParseUser.logIn(ala.getUsername(), "secret"));
        // After Ala's load, nothing of Mia's local data may remain, and the conversation list must
        // stay empty.
        LoadingActivityTest.load();

        assertTrue(Friend.getAllFriends().isEmpty());
        assertNull(Message.getMessageById(toBob));
        launch();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
    }

    // --- helpers

    private static String send(ParseUser recipient, String text) throws Exception {
        // Builds a message to the recipient from the current user with one text element, saves it
        // and returns its object id.
        pl.ralmevia.five.conversation.Message message = pl.ralmevia.five.conversation.Message.newMessage(recipient);
        message.addElement(null, text, 3, 0, true);
        message.save();
        return message.getObjectId();
    }

    /** Picks the file from the gallery through the camera button's menu. */
    private void pickFromGallery(File file) {
        // With storage granted, the gallery choice opens the picker without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.camera_button);
        ListView menu = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0);
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file comes back as a file URI, as the gallery result's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void logOut() throws Exception {
        confirmLogOut();
        // The activity finishes once logout completes, so this waits for that rather than a fixed
        // time.
        Backend.await(10000, activity::isFinishing);
    }

    /**
     * Opens the toolbar's log out confirmation and presses its positive button.
     */
    private void confirmLogOut() {
        activity.findViewById(R.id.toolbarRightAction).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the click alone, which starts the logout; its answer comes later
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
    }

    private SettingsContentFragment openSettings(String firstName) throws Exception {
        user = Backend.signUp(firstName);
        ParseUserUtils.login(user);
        launch();
        click(R.id.navigator_settings);
        // The settings tab's fragment lives in main_frame.
        return (SettingsContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    private void launch() {
        // the keyboard instructions are shown only on the first launch
        RuntimeEnvironment.getApplication().getSharedPreferences("activities.FiveActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("FIRST_LAUNCH", false).commit();
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(FiveActivity.class).setup();
        activity = controller.get();
    }

    private Fragment page(SettingsContentFragment settings, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager's id and the
        // position.
        return settings.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private SettingsPersonFragment personPage() {
        SettingsContentFragment settings = (SettingsContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        return (SettingsPersonFragment) page(settings, 0);
    }

    private void type(int rowId, String text) {
        click(rowId);
        BoxDialog box = (BoxDialog) personPage().getChildFragmentManager().findFragmentByTag("DIALOG_TAG");
        ((TextView) box.getDialog().findViewById(R.id.input)).setText(text);
        box.getDialog().findViewById(R.id.box_save).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advancing the clock by 100 ms also runs tasks posted with short delays, which a plain
        // idle would leave queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private ParseUser serverUser() throws Exception {
        return ParseUser.getQuery().get(user.getObjectId());
    }

    private static ListView findListView(View view) {
        // Depth-first search for the first ListView, returning null if there is none; the popup's
        // menu list sits nested inside its content view.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
