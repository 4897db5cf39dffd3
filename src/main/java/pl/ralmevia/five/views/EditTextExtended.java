/*
 * Passes a release of the Back key that reaches this field before the input method handles it to
 * an optional listener, which can consume it.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class EditTextExtended extends AppCompatEditText {

    private OnKeyboardClosedListener onKeyboardClosedListener;

    public EditTextExtended(final Context context) {
        super(context);
    }

    public EditTextExtended(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextExtended(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept; passing null turns the check off.
     */
    public void setOnKeyboardClosedListener(OnKeyboardClosedListener onKeyboardClosedListener) {
        this.onKeyboardClosedListener = onKeyboardClosedListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back pressed while the soft keyboard is open reaches here before the IME closes it; the
        // listener runs once a press, on its release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onKeyboardClosedListener != null) {
            if (onKeyboardClosedListener.onKeyboardClosed()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Return true to consume the Back release so super.onKeyPreIme never sees it; return false to
     * let normal handling, including closing the keyboard, go on.
     */
    public static interface OnKeyboardClosedListener {
        boolean onKeyboardClosed();
    }

}
