/*
 * Robolectric tests for MainActivity's sign-in and registration screens, run against the local
 * Parse backend. They cover password login, two-step email registration, field validation, the
 * terms and privacy pages, and Facebook and Twitter sign-in that start LoadingActivity with
 * new-user or update extras. setUp logs out of both Parse and the app before building the
 * activity. tearDown clears the static Twitter controller that twitterAnswers installs by
 * reflection. click() runs the looper so debounced buttons accept the next click. awaitStarted()
 * waits up to 15 s for the next started activity.
 */
package pl.ralmevia.five.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.twitter.AsyncCallback;
import com.parse.twitter.Twitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.fragments.LogInFragment;
import pl.ralmevia.five.fragments.RegisterEmailFragment;
import pl.ralmevia.five.fragments.RegisterFragment;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.views.WebDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Ends both the Parse session and the app's own record of the user, so the screen starts
        // signed out.
        ParseUser.logOut();
        ParseUserUtils.logout();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Sets ParseTwitterUtils' static controller back to null after the twitter test's stub.
        Field controller = ParseTwitterUtils.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(null, null);
    }

    @Test
    public void logInRefusesAWrongPasswordAndGoesToLoadingWithTheRightOne() throws Exception {
        ParseUser user = Backend.signUp("Lena");
        // signUp leaves the new user logged in, so it is logged out here; the screen has to sign
        // in itself.
        ParseUser.logOut();
        assertTrue(shown() instanceof LogInFragment);
        assertEquals(activity.getString(R.string.login_via_facebook), activity.facebookButton.getText().toString());

        text(R.id.input_user, user.getUsername());
        text(R.id.input_password, "wrong");
        click(activity.findViewById(R.id.login_button));
        // The wait ends once the error toast has appeared and the sign-in buttons, disabled during
        // the request, are enabled again.
        Backend.await(10000, () -> ShadowToast.getLatestToast() != null && activity.facebookButton.isEnabled());
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
        // A refused login starts no activity and leaves the fields editable.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(activity.findViewById(R.id.input_user).isEnabled());

        text(R.id.input_password, "secret");
        click(activity.findViewById(R.id.login_button));
        assertEquals(LoadingActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The right password starts LoadingActivity and makes this user the app's current user.
        assertEquals(user.getObjectId(), ParseUserUtils.getCurrentUser().getObjectId());
    }

    @Test
    public void registrationSignsUpTheParseUserWithNameAndQueryField() throws Exception {
        click(activity.registerTab);
        assertTrue(shown() instanceof RegisterEmailFragment);
        String email = "reg-" + UUID.randomUUID().toString().substring(0, 8) + "@five.test";
        text(R.id.input_email, email);
        click(activity.findViewById(R.id.register_button));

        assertTrue(shown() instanceof RegisterFragment);
        assertEquals(activity.getString(R.string.register_via_twitter), activity.twitterButton.getText().toString());
        text(R.id.input_firstname, "Ann");
        text(R.id.input_surname, "Lee");
        text(R.id.input_password, "pass1");
        click(activity.findViewById(R.id.register_button));

        assertEquals(LoadingActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Logging in again with the email as username confirms the account was created that way.
        // The checks then read the fields stored on the server.
        ParseUser.logOut();
        ParseUser saved = ParseUser.logIn(email, "pass1");
        assertEquals("Ann", saved.getString("firstname"));
        assertEquals("Lee", saved.getString("surname"));
        // queryField is the first name and surname joined by a space and lowercased: "Ann" and
        // "Lee" give "ann lee".
        assertEquals("ann lee", saved.getString("queryField"));
        assertEquals(email, saved.getEmail());
    }

    @Test
    public void leavingTheRegistrationBeforeTheSignUpAnswersLeavesTheScreenUsable() throws Exception {
        activity.goToRegister("left-" + UUID.randomUUID().toString().substring(0, 8) + "@five.test");
        assertTrue(shown() instanceof RegisterFragment);
        text(R.id.input_firstname, "Ann");
        text(R.id.input_surname, "Lee");
        text(R.id.input_password, "pass1");
        // performClick is used without click() so the looper does not run. Back is then pressed
        // while the sign-up request is still pending.
        activity.findViewById(R.id.register_button).performClick();
        activity.onBackPressed();

        assertTrue(shown() instanceof LogInFragment);
        // After the late sign-up answer, the login screen must still be usable, so the test waits
        // for the sign-in buttons to be enabled again.
        Backend.await(15000, () -> activity.facebookButton.isEnabled());
    }

    @Test
    public void emptyOrBadFieldsAreRefused() {
        // With both fields empty, each gets an error.
        click(activity.findViewById(R.id.login_button));
        assertNotNull(((EditText) activity.findViewById(R.id.input_user)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.input_password)).getError());

        click(activity.registerTab);
        // An address without an at sign gets an error and keeps the email step on screen.
        text(R.id.input_email, "not-an-email");
        click(activity.findViewById(R.id.register_button));
        assertNotNull(((EditText) activity.findViewById(R.id.input_email)).getError());
        assertTrue(shown() instanceof RegisterEmailFragment);

        // Going straight to the second step with all fields empty gives an error on each field and
        // starts no activity.
        activity.goToRegister("someone@five.test");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(activity.findViewById(R.id.register_button));
        assertNotNull(((EditText) activity.findViewById(R.id.input_firstname)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.input_surname)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.input_password)).getError());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        click(activity.registerTab);
        Fragment fragment = shown();
        click(activity.findViewById(R.id.privacy));
        // Each link opens a WebDialog in the fragment's child fragment manager, tagged TERMS or
        // PRIVACY, which loads the matching page from the app's assets.
        assertEquals("file:///android_asset/terms/terms.htm", loadedUrl(fragment, "TERMS"));
        click(activity.findViewById(R.id.privacy2));
        assertEquals("file:///android_asset/terms/privacy.htm", loadedUrl(fragment, "PRIVACY"));
    }

    @Test
    public void termsDialogShowsItsPageAgainAfterARotation() {
        // The terms link is pressed on the login screen, which setUp leaves showing.
        click(activity.findViewById(R.id.privacy));
        controller.recreate();
        activity = controller.get();
        // After recreation, the dialog is found again under the recreated screen's fragment and
        // shows the same page.
        assertEquals("file:///android_asset/terms/terms.htm", loadedUrl(shown(), "TERMS"));
    }

    @Test
    public void facebookSignInGoesToLoadingAsNewUserThenAsUpdate() throws Exception {
        String id = "fb" + UUID.randomUUID().toString().substring(0, 8);
        click(activity.facebookButton);
        // LoginManager opens Facebook's sign-in screen
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // While the Facebook sign-in is open, the Twitter button stays disabled.
        assertFalse(activity.twitterButton.isEnabled());

        // The Facebook sign-in screen's answer: a token for the account
        facebookAnswers(id);
        Intent loading = awaitStarted();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertTrue(loading.getBooleanExtra(LoadingActivity.FROM_FB_NEW_USER, false));

        ParseUser.logOut();
        // The second sign-in uses a fresh activity. Its callback gets the same account id, so the
        // backend already knows the user and the update extra is sent.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        facebookAnswers(id);
        loading = awaitStarted();
        assertTrue(loading.getBooleanExtra(LoadingActivity.FROM_FB_UPDATE, false));
        assertFalse(loading.hasExtra(LoadingActivity.FROM_FB_NEW_USER));
    }

    @Test
    public void twitterSignInGoesToLoadingAsNewUserThenAsUpdate() throws Exception {
        // nanoTime gives a Twitter user id that is not reused across runs, so the first sign-in
        // creates a new user.
        String id = String.valueOf(System.nanoTime());
        // The stub has to be installed before the click, because the click starts the
        // authorization.
        twitterAnswers(id);
        click(activity.twitterButton);
        Intent loading = awaitStarted();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertTrue(loading.getBooleanExtra(LoadingActivity.FROM_TW_NEW_USER, false));
        // what TwitterUpdater reads while loading
        assertEquals(id, ParseTwitterUtils.getTwitter().getUserId());

        ParseUser.logOut();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signing in again with the same stubbed account gives the update extra instead of the
        // new-user one.
        click(activity.twitterButton);
        loading = awaitStarted();
        assertTrue(loading.getBooleanExtra(LoadingActivity.FROM_TW_UPDATE, false));
        assertFalse(loading.hasExtra(LoadingActivity.FROM_TW_NEW_USER));
    }

    /**
     * Acts as the answer from Facebook's sign-in screen. It builds a token for this app and
     * account with the public_profile and email permissions, sets it as current, and passes it to
     * the activity's callback.
     */
    private void facebookAnswers(String id) {
        AccessToken token = new AccessToken("token-" + id, activity.getString(R.string.facebook_app_id), id,
                Arrays.asList("public_profile", "email"), null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // Every permission on the token is granted and none is declined.
        activity.facebookCallback.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.emptySet()));
    }

    /** Stands in for Twitter's sign-in screen: it answers at once with the account's tokens. */
    private static void twitterAnswers(String id) throws Exception {
        // authorize fills in the account's id, screen name and tokens, then calls the callback
        // synchronously, so the sign-in continues without any real network step.
        Twitter twitter = new Twitter("key", "secret") {
            @Override
            public void authorize(Context context, AsyncCallback callback) {
                setUserId(id);
                setScreenName("tw" + id);
                setAuthToken("token-" + id);
                setAuthTokenSecret("secret-" + id);
                callback.onSuccess(this);
            }
        };
        // The TwitterController constructor is not accessible, so reflection builds one around the
        // stub. It is then stored in ParseTwitterUtils' static field, which tearDown clears.
        Constructor<?> constructor = Class.forName("com.parse.TwitterController").getDeclaredConstructor(Twitter.class);
        constructor.setAccessible(true);
        Field controller = ParseTwitterUtils.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(null, constructor.newInstance(twitter));
    }

    /**
     * peek leaves the intent queued until the wait succeeds. get then takes it off the queue, so
     * the next call waits for a new start.
     */
    private Intent awaitStarted() throws Exception {
        Backend.await(15000, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the looper first so that pending fragment transactions are committed before the main
     * frame is read.
     */
    private Fragment shown() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * Sets the text directly, without simulating key presses.
     */
    private void text(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(View view) {
        view.performClick();
        // lets the debounced click listeners take clicks again
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the URL last loaded by the dialog's WebView from its Robolectric shadow.
     */
    private static String loadedUrl(Fragment fragment, String tag) {
        WebDialog dialog = (WebDialog) fragment.getChildFragmentManager().findFragmentByTag(tag);
        return shadowOf((android.webkit.WebView) dialog.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
