// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
    public interface OnScrollChangedCallback { void onScroll(int l, int t); }
    public ObservableWebView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {}
}
