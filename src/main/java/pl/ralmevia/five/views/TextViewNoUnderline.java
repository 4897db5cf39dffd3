// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewNoUnderline extends TextView {
    public TextViewNoUnderline(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setHtmlText(int text) {}
}
