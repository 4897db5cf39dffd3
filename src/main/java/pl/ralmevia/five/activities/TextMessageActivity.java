/*
 * Shows an edit field whose trimmed contents become this screen's activity result. Both buttons
 * set the result and then finish, and attachBaseContext applies the same font wrapping as the
 * other screens.
 */
package pl.ralmevia.five.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import pl.ralmevia.five.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Takes the text part of a message: accepting returns RESULT_OK with the text in TEXT_EXTRA,
 * exiting (or accepting an empty text) returns RESULT_CANCELED.
 */
@ContentView(R.layout.activity_text_message)
public class TextMessageActivity extends BaseActivity2 {
    /**
     * Key under which the caller finds the accepted text in the result intent.
     */
    public static final String TEXT_EXTRA = "TEXT_EXTRA";
    private static final String TAG = "TextMessageActivity";

    @BindView(R.id.message_edit_text)
    EditText message;

    @BindView(R.id.accept_button)
    TextView acceptButton;

    @BindView(R.id.main_frame)
    View mainView;

    @BindView(R.id.message_bg)
    View circle;

    @BindView(R.id.circle_content)
    View circleContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyScreenChange(TAG);
    }

    @OnClick(R.id.accept_button)
    void onAcceptClick() {
        // Trimmed before the check, so whitespace counts as empty: "  " becomes "" and the screen
        // cancels.
        String text = message.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            onExitClick();
            return;
        }
        Intent data = new Intent();
        data.putExtra(TEXT_EXTRA, text);
        // The result is set before finish so that it is delivered to the caller.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @OnClick(R.id.exit_button)
    void onExitClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
