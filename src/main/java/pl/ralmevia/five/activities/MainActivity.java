/*
 * The tab buttons swap the log-in and registration fragments in main_frame, and the Facebook and
 * Twitter buttons start a third-party sign-in. Facebook's answer comes back through
 * onActivityResult into callbackManager and then facebookCallback, which trades the access token
 * for a Parse user. Twitter goes straight through ParseTwitterUtils. Both paths meet in
 * onSignedIn, which either starts LoadingActivity with a flag saying whether the Parse user was
 * just created, or shows the error and re-enables the controls.
 */
package pl.ralmevia.five.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import bolts.Task;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.fragments.LogInFragment;
import pl.ralmevia.five.fragments.RegisterEmailFragment;
import pl.ralmevia.five.fragments.RegisterFragment;
import pl.ralmevia.five.user.ParseUserUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Log-in and registration: hosts LogInFragment, RegisterEmailFragment and RegisterFragment, and
 * signs in with Facebook or Twitter through Parse. Every way in ends in LoadingActivity.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity2 {

    private static final String TAG = "MainActivity";

    @BindView(R.id.login_tab)
    protected Button loginTab;
    @BindView(R.id.register_tab)
    protected Button registerTab;
    @BindView(R.id.facebook_button)
    protected Button facebookButton;
    @BindView(R.id.twitter_button)
    protected Button twitterButton;

    /**
     * Created in onCreate before any button can be clicked, because onActivityResult forwards to
     * it unconditionally.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyScreenChange(TAG);

        callbackManager = CallbackManager.Factory.create();
        // Registered on the shared LoginManager for each new activity instance, so the Facebook
        // answer reaches this instance's facebookCallback.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        // Runs only on a fresh start: after recreation, the fragment manager restores the shown
        // fragment, which would otherwise be replaced by the log-in one.
        if (savedInstanceState == null) {
            showFragment(new LogInFragment());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook answer never reaches facebookCallback and the
        // controls stay blocked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.login_tab)
    public void onLoginTabClick() {
        showFragment(new LogInFragment());
    }

    @OnClick(R.id.register_tab)
    public void onRegisterTabClick() {
        showFragment(new RegisterEmailFragment());
    }

    /**
     * Second registration step, with the email from RegisterEmailFragment; back returns to the
     * email.
     */
    public void goToRegister(String email) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setEmailStr(email);
        // This is the only transaction put on the back stack, and showFragment pops it again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showFragment(Fragment fragment) {
        // Popping everything first means a tab switch drops a pending registration step, so back
        // cannot return to it. The new fragment itself is not put on the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_frame, fragment)
                .commit();
    }

    @OnClick(R.id.facebook_button)
    public void onFacebookClick() {
        // Blocked before the sign-in screen opens. onSignedIn, onCancel and onError each either
        // finish the activity or unblock.
        blockActivity(true);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
    }

    @OnClick(R.id.twitter_button)
    public void onTwitterClick() {
        blockActivity(true);
        ParseTwitterUtils.logIn(this, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                onSignedIn(user, e, LoadingActivity.FROM_TW_NEW_USER, LoadingActivity.FROM_TW_UPDATE);
            }
        });
    }

    /**
     * The Facebook sign-in screen's answer: its token logs the matching Parse user in, made on the
     * first sign-in.
     */
    final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken token = loginResult.getAccessToken();
            // Locale.US keeps the digits ASCII whatever the device locale, and the UTC zone
            // matches the literal Z in the pattern.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            Map<String, String> authData = new HashMap<>();
            // These are Parse's facebook auth data: the Facebook user id, the token, and its
            // expiry as the string formatted above.
            authData.put("id", token.getUserId());
            authData.put("access_token", token.getToken());
            authData.put("expiration_date", format.format(token.getExpires()));
            // continueWith runs on the UI thread because onSignedIn changes views and starts an
            // activity. On failure getResult is null and getError holds the cause, so onSignedIn
            // handles both cases.
            ParseUser.logInWithInBackground("facebook", authData).continueWith(task -> {
                onSignedIn(task.getResult(), task.getError(), LoadingActivity.FROM_FB_NEW_USER, LoadingActivity.FROM_FB_UPDATE);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        @Override
        public void onCancel() {
            blockActivity(false);
        }

        @Override
        public void onError(FacebookException error) {
            toast(error.getMessage());
            blockActivity(false);
        }
    };

    /**
     * A user new to Parse has their profile filled from the service while loading; a known one
     * only gets the service's avatar when they have none.
     */
    private void onSignedIn(ParseUser user, Exception e, String newUserTag, String updateTag) {
        // ParseUserUtils.login runs only for a real user with no error. When it returns false, the
        // else branch unblocks without a toast, since e is null.
        if (e == null && user != null && ParseUserUtils.login(user)) {
            Bundle bundle = new Bundle();
            // One boolean key, set to true, is picked by isNew: a first Twitter sign-in puts
            // FROM_TW_NEW_USER, and a returning Facebook user puts FROM_FB_UPDATE.
            bundle.putBoolean(user.isNew() ? newUserTag : updateTag, true);
            startActivity(LoadingActivity.class, bundle);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // Finishing removes this screen, so back from LoadingActivity does not return to it.
            finish();
        } else {
            // No user and no error: the sign-in screen was cancelled.
            if (e != null) {
                toast(e.getMessage());
            }
            blockActivity(false);
        }
    }

    /**
     * Disables the tabs and the sign-in buttons while a sign-in or sign-up runs.
     */
    public void blockActivity(boolean block) {
        // Uses the bound button fields, which unbind sets to null, so calls must come while the
        // views are bound.
        loginTab.setEnabled(!block);
        registerTab.setEnabled(!block);
        facebookButton.setEnabled(!block);
        twitterButton.setEnabled(!block);
    }

    /**
     * Takes string resource ids, not text, and relabels both sign-in buttons together.
     */
    public void setFBandTWText(@StringRes int fb, @StringRes int tw) {
        facebookButton.setText(fb);
        twitterButton.setText(tw);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity inflates through the wrapped context, so Calligraphy's fonts apply to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
