/*
 * onLoginClick() checks that both fields are filled, locks the host activity and this fragment's
 * inputs, and calls ParseUser.logInInBackground. Its callback hands the user to
 * ParseUserUtils.login and, if that succeeds, starts LoadingActivity and finishes the host;
 * otherwise it shows a toast. The processing flag is raised before validation and lowered on every
 * exit path, so a tap during a running request does nothing. The host must be a MainActivity,
 * since both the lock and onCreate() cast getActivity() to it.
 */
package pl.ralmevia.five.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.MainActivity;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.views.TextViewNoUnderline;
import pl.ralmevia.five.views.WebDialog;

/**
 * Logs a Parse user in with the email (the username) and password, then goes on to loading.
 */
@ContentView(R.layout.fragment_log_in)
public class LogInFragment extends BaseFragment2 {

    private static final String TAG = "LogInFragment";

    @BindView(R.id.privacy)
    protected TextViewNoUnderline privacy;

    @BindView(R.id.input_user)
    protected EditText user;
    @BindView(R.id.input_password)
    protected EditText password;
    @BindView(R.id.login_progress)
    protected ProgressBar progressBar;
    @BindView(R.id.login_button)
    protected Button loginButton;

    /**
     * Each flag is toggled on every focus change of its field rather than read from the event;
     * both start false to match unfocused fields.
     */
    private boolean isUserFocused = false;
    private boolean isPasswordFocused = false;

    /**
     * Guards against a second log-in starting while one is still running.
     */
    private boolean processing;

    @OnClick(R.id.login_button)
    public void onLoginClick() {
        if (!processing) {
            processing = true;
            // Both fields are checked before returning, so each empty field shows its own error at
            // once.
            boolean canGo = true;

            String userStr = user.getText().toString();
            String passwordStr = password.getText().toString();
            if (TextUtils.isEmpty(userStr)) {
                user.setError(getString(R.string.type_email));
                canGo = false;
            }
            if (TextUtils.isEmpty(passwordStr)) {
                password.setError(getString(R.string.type_password));
                canGo = false;
            }
            if (!canGo) {
                // This early exit never reaches the callback that normally clears the flag, so it
                // is cleared here.
                processing = false;
                return;
            }

            ((MainActivity) getActivity()).blockActivity(true);
            // Disables the inputs and shows the spinner until the callback runs.
            blockFragment(true);
            ParseUser.logInInBackground(userStr, passwordStr, new LogInCallback() {
                @Override
                public void done(ParseUser parseUser, ParseException e) {
                    // A null exception means Parse accepted the credentials; ParseUserUtils.login
                    // then decides whether the app can go on with that user.
                    if (e == null) {
                        if (ParseUserUtils.login(parseUser)) {
                            tryToLogin();
                        } else if (getContext() != null) {
                            Toast.makeText(getContext(), "Login error", Toast.LENGTH_SHORT).show();
                        }
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    ((MainActivity) getActivity()).blockActivity(false);
                    // Runs on every outcome, including after tryToLogin() has already finished the
                    // activity.
                    blockFragment(false);
                    processing = false;
                }
            });
        }
    }

    @OnClick(R.id.privacy)
    public void onPrivacyClick() {
        final WebDialog dialog = new WebDialog();
        dialog.setFile("file:///android_asset/terms/terms.htm", R.string.regulations);
        dialog.show(getChildFragmentManager(), "TERMS");
    }

    /**
     * Finishing the host means Back from the loading screen does not return to log-in.
     */
    private void tryToLogin() {
        startActivity(LoadingActivity.class);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getActivity().finish();
    }

    @Override
    public void onCreate() {
        notifyScreenChange(TAG);
        ((MainActivity) getActivity()).setFBandTWText(R.string.login_via_facebook, R.string.login_via_twitter);
        privacy.setHtmlText(R.string.privacy1);
    }

    /**
     * The button stays enabled; repeat taps are stopped by processing. An empty label leaves only
     * the spinner visible.
     */
    public void blockFragment(boolean block) {
        user.setEnabled(!block);
        password.setEnabled(!block);

        progressBar.setVisibility(block ? View.VISIBLE : View.GONE);
        loginButton.setText(block ? "" : getString(R.string.log_in));
    }

    @SuppressWarnings("unused")
    @OnFocusChange(R.id.input_user)
    protected void onInputLoginFocusChange() {
        // While the field is focused its hint is cleared; on losing focus the email hint comes
        // back.
        isUserFocused = !isUserFocused;
        Log.d("edit text", "focus");
        if (isUserFocused) {
            user.setHint("");
        } else {
            user.setHint(getString(R.string.email));
        }
    }

    @SuppressWarnings("unused")
    @OnFocusChange(R.id.input_password)
    protected void onInputPasswordFocusChange() {
        isPasswordFocused = !isPasswordFocused;
        Log.d("edit text", "focus");
        if (isPasswordFocused) {
            password.setHint("");
        } else {
            password.setHint(getString(R.string.password));
        }
    }
}
