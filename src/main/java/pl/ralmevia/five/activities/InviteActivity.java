/*
 * Invites one friend, who is passed in as a serializable extra, and shows that friend's name and
 * avatar. ButterKnife click bindings route the exit, SMS, Twitter and Facebook buttons to the
 * methods below. The SMS path asks for a phone number in a dialog, prefilled from the friend, and
 * sends a download message. Twitter opens a tweet URL, pinned to the Twitter app when one is
 * found, and Facebook shares a link through the Messenger dialog. Leaving by the exit button or by
 * back slides the screen out downward.
 */
package pl.ralmevia.five.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.jb.smartkit.smartbasics.annotations.ContentView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@ContentView(R.layout.activity_invite)
public class InviteActivity extends BaseActivity2 {

    /**
     * Key of the intent extra that carries the Friend.
     */
    public static final String FRIEND_TAG = "FRIEND_TAG";

    @BindView(R.id.friend_name)
    protected TextView friendName;

    @BindView(R.id.image_contact)
    protected ImageView imageView;

    /**
     * Stays null when the intent has no extras, so each use checks it first.
     */
    private Friend friend;

    @OnClick(R.id.button_exit)
    public void onExitClick() {
        onBackPressed();
    }

    @OnClick(R.id.send_sms)
    public void onSmsSend() {
        // The dialog body is a phone-input field inside a vertical layout, with horizontal and
        // vertical margins from dimension resources.
        int margin = getResources().getDimensionPixelOffset(R.dimen.sms_margin);
        int marginSmall = getResources().getDimensionPixelOffset(R.dimen.sms_margin_small);
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Prefilled with the friend's number, if any, so the user only confirms or edits it.
        editText.setText(friend != null ? friend.getNrTel() : "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, marginSmall, margin, marginSmall);
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(editText, params);

        // Both buttons get null listeners here. The positive button's real listener is attached in
        // onShow, so a click with empty input does not close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.attention))
                .setMessage(getString(R.string.invite))
                .setPositiveButton(getString(R.string.yes), null)
                .setNegativeButton(getString(R.string.no), null)
                .create();
        dialog.setView(linearLayout);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // Dialog buttons exist only once the dialog is shown, which is why the positive
                // click handler is attached in the show listener.
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (editText.getText() == null) {
                            editText.setError("Can not be empty");
                        } else {
                            String tmp = editText.getText().toString();

                            // Both null and empty text show an error and keep the dialog open.
                            // Whitespace such as " " is not empty and is sent as entered.
                            if (TextUtils.isEmpty(tmp)) {
                                editText.setError("Can not be empty");
                            } else {
                                sendSMS(tmp, getString(R.string.download_app));
                                dialogInterface.dismiss();
                            }
                        }
                    }
                });
                // Puts the cursor after the prefilled number.
                editText.setSelection(editText.length());
            }
        });

        dialog.show();
    }

    @OnClick(R.id.send_twitter)
    public void onTwitterSend() {
        shareByTwitter();
    }

    @OnClick(R.id.send_facebook)
    public void onFacebookSend() {
        shareByFacebook();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no extras, friend stays null: the name is blank, no avatar loads and the SMS field
        // starts empty. An extra that is not a Friend closes the screen through onBackPressed.
        if (getIntent().getExtras() != null) {
            Serializable serializableFriend = getIntent().getExtras().getSerializable(FRIEND_TAG);
            if (serializableFriend != null && serializableFriend instanceof Friend) {
                friend = (Friend) serializableFriend;
                ParseUtils.loadUserAvatarImage(friend.getObjectId(), imageView);
            } else {
                onBackPressed();
            }
        }

        friendName.setText(friend != null && !TextUtils.isEmpty(friend.getName()) ? friend.getName() : "");

        Utilities.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit button also goes through here, so both ways out use the slide-out-bottom
        // animation.
        overridePendingTransition(R.anim.anim_none, R.anim.slide_out_bottom);
    }

    /**
     * divideMessage splits the text into SMS-sized parts. The toast reports success once the parts
     * are handed to SmsManager, not when they are delivered. Any exception while queuing shows its
     * message in a toast instead.
     */
    private void sendSMS(String phoneNo, String msg) {
        try {
            String SENT = "SMS_SENT";
            String RECEIVE = "SMS_RECEIVED";

            // Both pending intents use request code 0 and no flags. Their different actions keep
            // them distinct.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                    new Intent(SENT), 0);

            PendingIntent receivePI = PendingIntent.getBroadcast(this, 0,
                    new Intent(RECEIVE), 0);

            SmsManager smsManager = SmsManager.getDefault();

            ArrayList<String> parts = smsManager.divideMessage(msg);
            // Each list holds a single intent, one for sent and one for delivered, for however
            // many parts the message has.
            ArrayList<PendingIntent> sendList = new ArrayList<PendingIntent>();
            sendList.add(sentPI);
            ArrayList<PendingIntent> deliverList = new ArrayList<PendingIntent>();
            deliverList.add(receivePI);

            smsManager.sendMultipartTextMessage(phoneNo, null, parts, sendList, deliverList);

            Toast.makeText(this, getString(R.string.message_sent),
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    private void shareByFacebook() {
        // Shares only if the Messenger dialog can show link content; otherwise a toast asks the
        // user to install the Facebook app.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.five_app_title))
                        .setContentDescription(getString(R.string.share_via_facebook))
                        .setContentUrl(Uri.parse(getString(R.string.five_app_url)))
                        .build();
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.show(linkContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.install_facebook_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareByTwitter() {
        try {
            // The share text is URL-encoded as UTF-8 and placed into the twitter_url format; "a
            // b", for example, becomes "a+b".
            String tweetUrl = String.format(getString(R.string.twitter_url), URLEncoder.encode(getString(R.string.share_via_twitter), "UTF-8"));
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(tweetUrl));


            // If an activity's lowercased package name starts with the Twitter package string, the
            // intent is pinned to that package, and with several matches the last one wins. With
            // no match the intent stays unpinned and the system picks a handler.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.toLowerCase().startsWith(getString(R.string.twitter_package_name))) {
                    intent.setPackage(info.activityInfo.packageName);
                }
            }

            startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
