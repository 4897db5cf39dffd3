// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.utils;

import android.view.View;

public class LibUtils {
    public static void hideKeyboard(View view) {}
}
