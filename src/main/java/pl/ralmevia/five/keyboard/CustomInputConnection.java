// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.keyboard;

import android.view.inputmethod.BaseInputConnection;

import pl.ralmevia.ui.view.SearchEditText;

public class CustomInputConnection extends BaseInputConnection {
    public CustomInputConnection(SearchEditText editText) { super(editText, true); }
}
