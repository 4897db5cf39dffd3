/*
 * A dialog fragment that shows a page in a WebView under a string-resource title, with an OK
 * button that dismisses it. setFile stores the address and title in the arguments. onCreateView
 * inflates the layout, binds the views, reads the arguments back and sets the title. It then calls
 * onCreate to configure and load the WebView.
 */
package pl.ralmevia.five.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pl.ralmevia.five.R;

public class WebDialog extends DialogFragment {
    private static final String FILE = "FILE";
    private static final String TITLE = "TITLE";

    @BindView(R.id.web_view)
    protected WebView content;
    private String file;
    private int title;

    @OnClick(R.id.btn_ok)
    public void onBtnOkClick() {
        dismiss();
    }

    /**
     * Must be called before the dialog is shown; file is passed straight to loadUrl and title is a
     * string resource id. Both are kept in the arguments, so a dialog the system recreates after a
     * rotation shows the same page.
     */
    public void setFile(String file, int title) {
        Bundle args = new Bundle();
        args.putString(FILE, file);
        args.putInt(TITLE, title);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.web_dialog, container, false);
        ButterKnife.bind(this, v);
        file = getArguments().getString(FILE);
        title = getArguments().getInt(TITLE);
        getDialog().setTitle(title);
        onCreate();
        return v;
    }

    /**
     * A plain method, not the fragment lifecycle callback. It needs content to be bound, so it is
     * only called from onCreateView after binding.
     */
    public void onCreate() {
        content.loadUrl(this.file);
        content.getSettings().setJavaScriptEnabled(true);
        content.getSettings().setSaveFormData(true);
        content.getSettings().setBuiltInZoomControls(false);

        content.setWebViewClient(new MyWebViewClient());
        content.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Keeps every followed link inside this WebView: it loads the URL itself and returns true, so
     * the link is not opened anywhere else.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
