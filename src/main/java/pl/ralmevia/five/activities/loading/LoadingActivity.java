/*
 * Shows the loading screen, passes the social sign-in flags from the launching intent to a
 * presenter, and later moves on to the main screen. onCreate reads four boolean extras, each false
 * when absent, and gives them to the presenter; onDestroy is forwarded to it as well.
 * goToMainActivity fills in the current user's search field if it is empty, subscribes to push,
 * passes a sender id from the intent along, starts FiveActivity and finishes this screen.
 */
package pl.ralmevia.five.activities.loading;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.parse.ParseUser;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.BaseActivity2;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.ParseUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@ContentView(R.layout.activity_loading)
public class LoadingActivity extends BaseActivity2 implements LoadingView {

	private static final String TAG = "LoadingActivity";

	public static final String FROM_FB_NEW_USER = "FB_TAG";
	public static final String FROM_FB_UPDATE = "U_FB_TAG";
	public static final String FROM_TW_NEW_USER = "TW_TAG";
	public static final String FROM_TW_UPDATE = "U_TW_TAG";

	/**
	 * Built during field initialisation with this activity as its view, so it already exists when
	 * onCreate runs.
	 */
	private LoadingPresenterImpl presenter = new LoadingPresenterImpl(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notifyScreenChange(TAG);

		boolean isFromFbNewUser = false;
		boolean isFromFbUpdate = false;
		boolean isFromTwNewUser = false;
		boolean isFromTwUpdate = false;

		// Without extras, every flag stays false.
		if (getIntent().getExtras() != null) {
			isFromFbNewUser = getIntent().getExtras().getBoolean(FROM_FB_NEW_USER, false);
			isFromTwNewUser = getIntent().getExtras().getBoolean(FROM_TW_NEW_USER, false);
			isFromFbUpdate = getIntent().getExtras().getBoolean(FROM_FB_UPDATE, false);
			isFromTwUpdate = getIntent().getExtras().getBoolean(FROM_TW_UPDATE, false);
		}

		presenter.onCreate(this, isFromFbNewUser, isFromTwNewUser, isFromFbUpdate, isFromTwUpdate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its custom fonts to inflated views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void goToMainActivity() {
		ParseUser parseUser = ParseUserUtils.getCurrentUser();

		// Only a signed-in user with an empty queryField gets a new one. For example, "Ann" and
		// "Lee" become "ann lee", "Ann" with no surname becomes "ann", and with neither name an
		// empty string is saved.
		if (parseUser != null && TextUtils.isEmpty(parseUser.getString("queryField"))) {
			String firstName = parseUser.getString("firstname");
			String lastName = parseUser.getString("surname");

			String postfix;
			if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
				// When either part is missing, the parts are joined without a space, so only the
				// present one remains.
				postfix = new StringBuilder().append(TextUtils.isEmpty(firstName) ? "" : firstName)
						.append(TextUtils.isEmpty(lastName) ? "" : lastName)
						.toString();
			} else {
				postfix = String.format("%s %s", firstName, lastName);
			}

			parseUser.put("queryField", postfix.toLowerCase());
			// saveEventually queues the save instead of blocking this screen.
			parseUser.saveEventually();
		}

		ParseUtils.subscribePushChannel();

		Bundle bundle = new Bundle();
		if (parseUser != null) {
			// IS_NEW is added only when a user is signed in.
			bundle.putBoolean("IS_NEW", parseUser.isNew());
		}

		if (getIntent() != null) {
			String sender = getIntent().getStringExtra(FiveActivity.INTENT_SENDER_ID);
			// A non-empty sender id is passed on and marked as a follow-up for FiveActivity.
			if (!TextUtils.isEmpty(sender)) {
				bundle.putString(FiveActivity.INTENT_SENDER_ID, sender);
				bundle.putBoolean(FiveActivity.INTENT_SENDER_ID_AS_FOLLOW_UP, true);
			}
		}

		startActivity(FiveActivity.class, bundle);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// Finishing takes the loading screen off the back stack.
		finish();
	}
}
