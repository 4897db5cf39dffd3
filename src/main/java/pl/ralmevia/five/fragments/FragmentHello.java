package pl.ralmevia.five.fragments;

import android.support.annotation.StringRes;
import android.widget.TextView;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import pl.ralmevia.five.R;

/**
 * One page of the intro pager: a single line of text, given before the page is shown.
 */
@ContentView(R.layout.fragment_hello)
public class FragmentHello extends BaseFragment2 {

    @BindView(R.id.hello_text)
    protected TextView helloText;

    @StringRes
    private int text;

    /**
     * Must be called before the view is created; a later call is not applied to a page already
     * shown.
     */
    public void setHelloText(@StringRes int text) {
        this.text = text;
    }

    @Override
    public void onCreate() {
        // A page made without a text stays empty.
        if (text != 0) {
            helloText.setText(text);
        }
    }
}
