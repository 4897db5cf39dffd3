// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.widget.EditText;

import pl.ralmevia.five.views.TextViewNoUnderline;

public class RegisterEmailFragment extends BaseFragment2 {
    TextViewNoUnderline privacy1;
    TextViewNoUnderline privacy2;
    EditText email;
    void onPrivacyClick() {}
    void onPrivacy2Click() {}
    void onSearchEditTextFocusChange() {}
    void onRegisterClick() {}
}
