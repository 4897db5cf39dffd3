// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.ui.utils;

import android.view.View;
import android.widget.TextView;

public class Utils {
    public enum DrawableLocation { Left, Top, Right, Bottom }
    public static void animToHeight(View view, float height) {}
    public static void setCompoundDrawable(TextView view, int drawable, int size, int padding, DrawableLocation location) {}
}
