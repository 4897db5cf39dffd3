/*
 * Walks FiveActivity's phone verification flow: the contacts tab opens a from-contacts screen,
 * then number entry prefilled from the SIM country, then the code screen. The code the backend
 * stored is read back with the master key. A different code is refused, then the stored one
 * verifies the phone and the contacts tab takes over. The test then checks how the phone was
 * stored, and that another user whose contacts hold the number gets this user as a friend on
 * loading. step finds the current child screen and is polled through Backend.await because each
 * screen change follows a background call.
 */
package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.parse.ParseUser;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.activities.loading.LoadingActivityTest;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.user.ParseUserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyFragmentTest {

    @Test
    public void wrongCodeIsRefused_storedCodeVerifiesThePhone() throws Exception {
        ParseUser me = Backend.signUp("Vera");
        ParseUserUtils.login(me);
        // The SIM country "pl" is what fills the number field with "+48".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("pl");
        FiveActivity activity = Robolectric.buildActivity(FiveActivity.class).setup().get();
        activity.findViewById(R.id.navigator_contacts).performClick();
        Backend.await(5000, () -> step(activity) instanceof VerifyFromContactsFragment);

        step(activity).getView().findViewById(R.id.btn_verify).performClick();
        Backend.await(5000, () -> step(activity) instanceof VerifyNumberFragment && step(activity).getView() != null);
        EditText number = step(activity).getView().findViewById(R.id.input_number);
        assertEquals("+48", number.getText().toString());
        // Appending keeps the prefilled prefix, so the full number is "+48" followed by the typed
        // digits.
        number.append(" 651-672-270");
        step(activity).getView().findViewById(R.id.btn_verify).performClick();
        Backend.await(10000, () -> step(activity) instanceof VerifyCodeFragment && step(activity).getView() != null);

        String code = rest("classes/VerificationCode?where=" + URLEncoder.encode(new JSONObject()
                .put("userId", me.getObjectId()).put("phoneNumber", "+48 651-672-270").toString(), "UTF-8"))
                .getJSONArray("results").getJSONObject(0).getString("code");
        EditText codeInput = step(activity).getView().findViewById(R.id.input_number);
        // Picks a code that differs from the stored one: "1000", or "1001" when the stored code is
        // "1000".
        codeInput.setText(code.equals("1000") ? "1001" : "1000");
        step(activity).getView().findViewById(R.id.btn_verify).performClick();
        Backend.await(10000, () -> codeInput.getError() != null);
        assertTrue(step(activity) instanceof VerifyCodeFragment);
        // optBoolean yields false when the field is missing, so the check passes only if the user
        // was never marked verified.
        assertFalse(rest("users/" + me.getObjectId()).optBoolean("phoneNumberVerified"));

        codeInput.setText(code);
        step(activity).getView().findViewById(R.id.btn_verify).performClick();
        // Success replaces VerifyFragment in main_frame with the contacts content.
        Backend.await(10000, () -> activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ContactsContentFragment);
        JSONObject user = rest("users/" + me.getObjectId());
        assertTrue(user.getBoolean("phoneNumberVerified"));
        // the backend keeps phone digits-only, as contacts are matched
        assertEquals("48651672270", user.getString("phone"));
        assertEquals("+48 651-672-270", user.getString("phoneRaw"));

        // a phone whose contacts hold the number so written finds the user when it loads
        ParseUserUtils.login(Backend.signUp("Ala"));
        // The contact's number is given exactly as it was typed at entry, so the match must not
        // depend on spaces or dashes.
        Backend.contacts("Vera", "+48 651-672-270");
        LoadingActivityTest.load();
        // A friend row with Vera's object id shows the match was made during the load.
        assertNotNull(Friend.getFriendById(me.getObjectId()));
    }

    /** The screen VerifyFragment shows in its content. */
    private static Fragment step(FiveActivity activity) {
        Fragment verify = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertNotNull(verify);
        // Returns null while main_frame holds anything other than VerifyFragment, so the
        // instanceof checks in the waits stay false.
        return verify instanceof VerifyFragment ? verify.getChildFragmentManager().findFragmentById(R.id.verify_content) : null;
    }

    /** Reads the backend with the master key, as the SMS gateway's side would. */
    private static JSONObject rest(String path) throws Exception {
        return new JSONObject(Backend.masterKeyRequest("GET", path, null));
    }
}
