// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import io.reactivex.functions.Consumer;

public class SearchEditText extends EditText {
    public SearchEditText(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOnSearchClick(Consumer<String> onSearchClick) {}
}
