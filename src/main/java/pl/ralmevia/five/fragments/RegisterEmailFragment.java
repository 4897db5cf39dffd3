/*
 * A trimmed email must match Android's EMAIL_ADDRESS pattern before it goes to
 * MainActivity.goToRegister; otherwise the field shows an error and the screen stays. Two links
 * open the terms and the privacy pages from the app's assets in a WebDialog, each under its own
 * tag. onCreate() relabels the host's Facebook and Twitter buttons for registering, so the host
 * must be a MainActivity.
 */
package pl.ralmevia.five.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.MainActivity;
import pl.ralmevia.five.views.TextViewNoUnderline;
import pl.ralmevia.five.views.WebDialog;

/**
 * First registration step: takes the email and hands it on to RegisterFragment through
 * MainActivity.
 */
@ContentView(R.layout.fragment_register_email)
public class RegisterEmailFragment extends BaseFragment2 {

    private static final String TAG = "RegisterEmailFragment";

    @BindView(R.id.privacy)
    protected TextViewNoUnderline privacy1;
    @BindView(R.id.privacy2)
    protected TextViewNoUnderline privacy2;

    @BindView(R.id.input_email)
    protected EditText email;

    /**
     * Toggled on each focus change; false at start matches an unfocused field, and while it is
     * true the hint is cleared.
     */
    private boolean isEmailFocused = false;

    @OnClick(R.id.register_button)
    public void onRegisterClick() {
        String emailStr = email.getText().toString().trim();
        if (TextUtils.isEmpty(emailStr) || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            email.setError(getString(R.string.type_email));
            return;
        }
        ((MainActivity) getActivity()).goToRegister(emailStr);
    }

    @OnClick(R.id.privacy)
    public void onPrivacyClick() {
        final WebDialog dialog = new WebDialog();
        // The page is loaded from the app's bundled assets, not from the network.
        dialog.setFile("file:///android_asset/terms/terms.htm", R.string.regulations);
        dialog.show(getChildFragmentManager(), "TERMS");
    }

    @OnClick(R.id.privacy2)
    public void onPrivacy2Click() {
        final WebDialog dialog = new WebDialog();
        // The privacy page uses its own tag, so it can be told apart from the terms dialog.
        dialog.setFile("file:///android_asset/terms/privacy.htm", R.string.privacy_p);
        dialog.show(getChildFragmentManager(), "PRIVACY");
    }

    @Override
    public void onCreate() {
        notifyScreenChange(TAG);
        ((MainActivity) getActivity()).setFBandTWText(R.string.register_via_facebook, R.string.register_via_twitter);
        privacy1.setHtmlText(R.string.privacy1);
        privacy2.setHtmlText(R.string.privacy2);
    }

    @SuppressWarnings("unused")
    @OnFocusChange(R.id.input_email)
    protected void onSearchEditTextFocusChange() {
        isEmailFocused = !isEmailFocused;
        Log.d("edit text", "focus");
        if (isEmailFocused) {
            email.setHint("");
        } else {
            email.setHint(getString(R.string.email));
        }
    }
}
