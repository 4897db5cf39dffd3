/*
 * setHtmlText reads a string resource and parses it as HTML. It then swaps every URLSpan for a
 * subclass that keeps the URL and the range but turns underlining off after the usual link
 * styling, and sets the result as the text.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows an HTML string resource with its links drawn in the link colour but not underlined. The
 * links are not followed: a tap goes to the view's own click listener.
 */
public class TextViewNoUnderline extends TextView {

    public TextViewNoUnderline(Context context) {
        super(context);
    }

    public TextViewNoUnderline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewNoUnderline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHtmlText(@StringRes int text) {
        // Html.fromHtml gives a Spanned, which is copied into a SpannableString so that spans can
        // be removed and added.
        Spannable spannable = new SpannableString(Html.fromHtml(getContext().getString(text)));
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // The new span covers the same start and end as the removed one, with no flags.
            spannable.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        setText(spannable);
    }

    private static class URLSpanNoUnderline extends URLSpan {

        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the link colour and the underline, so the underline must be
            // cleared after it.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
