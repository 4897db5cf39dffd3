/*
 * Collects a first name, surname and password for an email supplied earlier through setEmailStr,
 * and signs the user up with Parse. A register click validates the fields, blocks the host
 * activity and the form, and creates the user in the background. The callback logs the new user in
 * through ParseUserUtils and moves to LoadingActivity, or shows a toast, and then unblocks. The
 * processing flag keeps a single sign-up in flight, and the focus handlers take each field's hint
 * away and put it back.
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
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.MainActivity;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.views.TextViewNoUnderline;
import pl.ralmevia.five.views.WebDialog;

@ContentView(R.layout.fragment_register)
public class RegisterFragment extends BaseFragment2 {

    private static final String TAG = "RegisterFragment";

    @BindView(R.id.privacy)
    protected TextViewNoUnderline privacy1;
    @BindView(R.id.privacy2)
    protected TextViewNoUnderline privacy2;

    @BindView(R.id.register_progress)
    protected ProgressBar progressBar;
    @BindView(R.id.input_firstname)
    protected EditText firstname;
    @BindView(R.id.input_surname)
    protected EditText surname;
    @BindView(R.id.input_password)
    protected EditText password;
    @BindView(R.id.register_button)
    protected Button registerButton;

    /**
     * Used as both username and email at sign-up, so setEmailStr must be called before the
     * register button is pressed.
     */
    private String emailStr;

    /**
     * Each flag follows whether its field has focus by toggling on every focus callback; starting
     * false means the first callback is taken as a focus gain.
     */
    private boolean isFirstnameFocused = false;
    private boolean isSurnameFocused = false;
    private boolean isPasswordFocused = false;

    /**
     * True from a register click until validation fails or the sign-up callback ends; clicks in
     * between are ignored.
     */
    private boolean processing;

    @OnClick(R.id.register_button)
    public void onRegisterClick() {
        if (!processing) {
            processing = true;
            boolean canGo = true;

            String firstnameStr = firstname.getText().toString();
            String surnameStr = surname.getText().toString();
            String passwordStr = password.getText().toString();
            // All three checks run before returning, so every empty field shows its error at once
            // rather than one per click.
            if (TextUtils.isEmpty(firstnameStr)) {
                firstname.setError(getString(R.string.type_first_name));
                canGo = false;
            }
            if (TextUtils.isEmpty(surnameStr)) {
                surname.setError(getString(R.string.type_last_name));
                canGo = false;
            }
            if (TextUtils.isEmpty(passwordStr)) {
                password.setError(getString(R.string.type_password));
                canGo = false;
            }
            if (!canGo) {
                processing = false;
                return;
            }

            // Kept for the callback, which may come after this fragment has left its activity.
            final MainActivity activity = (MainActivity) getActivity();
            // The activity and the form stay blocked until the callback, which unblocks them on
            // success and failure alike.
            activity.blockActivity(true);
            blockFragment(true);
            ParseUser user = new ParseUser();
            user.setUsername(emailStr);
            user.setPassword(passwordStr);
            user.setEmail(emailStr);

            // other fields can be set just like with ParseObject
            user.put("firstname", firstnameStr);
            user.put("surname", surnameStr);
            // Lowercased full name; for example a first name "Ab" and a surname "Cd" are stored as
            // "ab cd".
            user.put("queryField", String.format("%s %s", firstnameStr, surnameStr).toLowerCase());

            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // The Parse current user is handed to ParseUserUtils.login, and navigation
                        // starts only if that returns true and the fragment still has an activity;
                        // if login returns false, a toast is shown when a context exists.
                        if (ParseUserUtils.login(ParseUser.getCurrentUser())){
                            if (getActivity() != null) tryToLogin();
                        } else if (getContext() != null) {
                            Toast.makeText(getContext(), "Login after register error", Toast.LENGTH_SHORT).show();
                        }
                    } else if (getContext() != null) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    activity.blockActivity(false);
                    // unbind has cleared the views if the screen was left meanwhile
                    if (firstname != null) blockFragment(false);
                    processing = false;
                }
            });

        }
    }

    @OnClick(R.id.privacy)
    public void onPrivacyClick() {
        final WebDialog dialog = new WebDialog();
        // Shows the bundled terms page from the app's assets in a dialog tagged TERMS;
        // onPrivacy2Click does the same with the privacy page.
        dialog.setFile("file:///android_asset/terms/terms.htm", R.string.regulations);
        dialog.show(getChildFragmentManager(), "TERMS");
    }

    @OnClick(R.id.privacy2)
    public void onPrivacy2Click() {
        final WebDialog dialog = new WebDialog();
        dialog.setFile("file:///android_asset/terms/privacy.htm", R.string.privacy_p);
        dialog.show(getChildFragmentManager(), "PRIVACY");
    }

    public void setEmailStr(String emailStr) {
        this.emailStr = emailStr;
    }

    private void tryToLogin() {
        startActivity(LoadingActivity.class);
        // LoadingActivity slides in from the right, and finishing the current activity keeps the
        // register screen off the back stack.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        getActivity().finish();
    }

    @Override
    public void onCreate() {
        // After reporting the screen, the host, which must be a MainActivity, gets its Facebook
        // and Twitter labels switched to the register wording, and both privacy links receive
        // their HTML text.
        notifyScreenChange(TAG);
        ((MainActivity) getActivity()).setFBandTWText(R.string.register_via_facebook, R.string.register_via_twitter);
        privacy1.setHtmlText(R.string.privacy1);
        privacy2.setHtmlText(R.string.privacy2);
    }

    public void blockFragment(boolean block) {
        firstname.setEnabled(!block);
        surname.setEnabled(!block);
        password.setEnabled(!block);

        // While blocked, the progress bar is visible and the button label is empty; unblocking
        // hides the bar and restores the register label.
        progressBar.setVisibility(block ? View.VISIBLE : View.GONE);
        registerButton.setText(block ? "" : getString(R.string.register));
    }

    @SuppressWarnings("unused")
    @OnFocusChange(R.id.input_firstname)
    protected void onFirstnameFocusChange() {
        // The binding passes no focus flag, so this toggle relies on exactly one call per gain and
        // one per loss; a gained focus clears the hint and a lost one restores it.
        isFirstnameFocused = !isFirstnameFocused;
        Log.d("edit text", "focus");
        if (isFirstnameFocused) {
            firstname.setHint("");
        } else {
            firstname.setHint(getString(R.string.name));
        }
    }

    @SuppressWarnings("unused")
    @OnFocusChange(R.id.input_surname)
    protected void onSurnameFocusChange() {
        isSurnameFocused = !isSurnameFocused;
        Log.d("edit text", "focus");
        if (isSurnameFocused) {
            surname.setHint("");
        } else {
            surname.setHint(getString(R.string.surname));
        }
    }

    @SuppressWarnings("unused")
    @OnFocusChange(R.id.input_password)
    protected void onPasswordFocusChange() {
        isPasswordFocused = !isPasswordFocused;
        Log.d("edit text", "focus");
        if (isPasswordFocused) {
            password.setHint("");
        } else {
            password.setHint(getString(R.string.password));
        }
    }
}
