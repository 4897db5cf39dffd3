/*
 * Shows a bundled privacy page in a web view under a title, and turns vertical scrolling of that
 * page into header show and hide events. onCreate sets the title, loads the asset page, configures
 * the web view and installs a scroll callback. The callback compares each new top offset with the
 * previous one, using the threshold that SettingsRegulationsFragment defines. A flag and a delayed
 * runnable allow at most one header event per half second.
 */
package pl.ralmevia.five.fragments;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import pl.ralmevia.five.R;
import pl.ralmevia.five.events.EventHideSettingsHeader;
import pl.ralmevia.five.views.ObservableWebView;

@ContentView(R.layout.fragment_settings_regulations)
public class SettingsPrivacyFragment extends BaseFragment2 {

    private static final String TAG = "SettingsPrivacyFragment";
    @BindView(R.id.title_text_view)
    protected TextView textView;
    @BindView(R.id.content)
    protected ObservableWebView content;

    @Override
    public void onCreate() {
        notifyScreenChange(TAG);

        final Handler handler = new Handler();
        // Re-arms the flag that the scroll callback clears. It is posted 500 ms after each header
        // event, so events cannot fire more often than that.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                shouldStartAnimation = true;
            }
        };

        textView.setText(R.string.privacy_p);

        content.loadUrl("file:///android_asset/terms/privacy.htm");

        // Enable Javascript
        content.getSettings().setJavaScriptEnabled(true);
        content.getSettings().setSaveFormData(true);
        content.getSettings().setBuiltInZoomControls(false);

        content.setWebViewClient(new MyWebViewClient());
        content.setBackgroundColor(0x00000000);

        content.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                // Example with oldScroll 100 and SCROLL_OFFSET 5: t=106 posts a hide event (true),
                // t=103 posts nothing, and t=94 posts a show event (false).
                if (t > oldScroll + SettingsRegulationsFragment.SCROLL_OFFSET) {
                    if (shouldStartAnimation) {
                        shouldStartAnimation = false;
                        EventBus.getDefault().post(new EventHideSettingsHeader(true));
                        handler.postDelayed(runnable, 500);
                    }
                } else if (t < oldScroll - SettingsRegulationsFragment.SCROLL_OFFSET) {
                    if (shouldStartAnimation) {
                        shouldStartAnimation = false;
                        EventBus.getDefault().post(new EventHideSettingsHeader(false));
                        handler.postDelayed(runnable, 500);
                    }
                }
                // Updated on every call, even while throttled. Slow scrolling in steps of 5 or
                // less therefore never posts an event.
                oldScroll = t;
            }
        });
    }

    /**
     * State shared between the scroll callback and the re-arm runnable. It starts at offset 0 with
     * the flag armed.
     */
    int oldScroll = 0;
    public boolean shouldStartAnimation = true;

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads every followed link inside this same view. Returning true tells WebView that
            // the app has handled the navigation itself.
            view.loadUrl(url);
            return true;
        }
    }
}
