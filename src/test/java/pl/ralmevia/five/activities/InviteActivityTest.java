/*
 * Tests that InviteActivity texts the download_app message. It goes to the given Friend's number
 * with formatting removed, or, when no friend is passed, to a number typed into the send dialog.
 */
package pl.ralmevia.five.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void smsGoesToTheFriendsNumber() {
        Friend friend = new Friend();
        friend.setName("Ola");
        // The number includes a plus sign and spaces.
        friend.setNrTel("+48 600 200 300");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
                .putExtra(InviteActivity.FRIEND_TAG, friend);
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();

        activity.findViewById(R.id.send_sms).performClick();
        // Running the looper lets the confirmation dialog appear before its positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // "+48 600 200 300" arrives as "48600200300": the plus sign and the spaces are removed and
        // only the digits remain.
        assertEquals("48600200300", sms.getDestinationAddress());
        // The message is sent as a multipart text, so the parts are joined before comparing with
        // the whole string.
        assertEquals(activity.getString(R.string.download_app), String.join("", sms.getParts()));
    }

    @Test
    public void withoutAFriendTheNumberIsTyped() {
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();

        activity.findViewById(R.id.send_sms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no friend, the dialog's focused field is the number input, and its text becomes the
        // destination unchanged.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCurrentFocus()).setText("600700800");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("600700800", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
