/*
 * Takes a finger lift whose x lies over the right compound drawable or the right padding, hands
 * the current text to the Consumer set by setOnSearchClick and consumes the event. Every other
 * touch goes to EditText.
 */
package pl.ralmevia.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import io.reactivex.functions.Consumer;

/**
 * Edit text with a search icon as its right compound drawable; a tap on the icon hands the
 * current text to the search listener.
 */
public class SearchEditText extends EditText {

    private Consumer<String> onSearchClick;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSearchClick(Consumer<String> onSearchClick) {
        this.onSearchClick = onSearchClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable; null means there is no icon, so no tap counts as a
        // search.
        Drawable searchIcon = getCompoundDrawables()[2];
        // With width 500, right padding 16 and a 48 px icon, a lift at x 436 or more counts.
        if (event.getAction() == MotionEvent.ACTION_UP && searchIcon != null && onSearchClick != null
                && event.getX() >= getWidth() - getPaddingRight() - searchIcon.getBounds().width()) {
            try {
                // accept may throw any Exception; it is printed, and the tap still counts as
                // handled.
                onSearchClick.accept(getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
