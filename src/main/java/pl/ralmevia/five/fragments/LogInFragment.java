// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import pl.ralmevia.five.views.TextViewNoUnderline;

public class LogInFragment extends BaseFragment2 {
    TextViewNoUnderline privacy;
    EditText user;
    EditText password;
    ProgressBar progressBar;
    Button loginButton;
    void onPrivacyClick() {}
    void onInputLoginFocusChange() {}
    void onInputPasswordFocusChange() {}
    void onLoginClick() {}
}
