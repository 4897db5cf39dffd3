// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextMessageActivity extends BaseActivity2 {
    EditText message;
    TextView acceptButton;
    View mainView;
    View circle;
    View circleContent;
    void onAcceptClick() {}
    void onExitClick() {}
}
