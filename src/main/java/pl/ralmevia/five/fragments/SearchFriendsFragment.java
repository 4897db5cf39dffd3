/*
 * Lets the user search other users by text and invite people through Facebook Messenger, a tweet
 * link or an SMS. Search and filter text arrive as EventBus events. A non-empty filter fades the
 * invite layouts out, and an empty one fades them back and clears the results. A search queries
 * Parse users whose queryField contains the lowercased text, leaving out local friends and the
 * current user, and fills the RecyclerView with an ItemAdapter. SMS invites first check the
 * SEND_SMS permission; when it must be requested, savedPhoneNumber carries the number until the
 * matching permission-result event arrives.
 */
package pl.ralmevia.five.fragments;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.events.EventNewFriend;
import pl.ralmevia.five.events.EventPermissionRequestResult;
import pl.ralmevia.five.events.EventRemoveItem;
import pl.ralmevia.five.events.EventSearch;
import pl.ralmevia.five.events.EventShowHideToolbar;
import pl.ralmevia.five.events.EventTextFilter;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.viewholders.UserHolder;
import pl.ralmevia.five.views.smartlistviewadapters.ItemAdapter;

@ContentView(value = R.layout.fragment_search_friends, withEventBus = true)
public class SearchFriendsFragment extends BaseFragment2 {

    private static final String TAG = "SearchFriendsFragment";
    /**
     * Passed to requestPermissions and matched again in onEvent(EventPermissionRequestResult);
     * both places must use the same value or a granted result is ignored.
     */
    private static final int REQUEST_SEND_SMS = 50;
    public static final String SMS_SENT_ACTION = "SMS_SENT_ACTION";

    /**
     * Replaced by each search that returns users; onEvent(EventRemoveItem) removes rows from
     * whichever adapter is current.
     */
    private ItemAdapter adapter;
    /**
     * Written on each confirmed SMS dialog tap and read again after a permission grant, because
     * the grant arrives later as a separate event with no number attached.
     */
    private String savedPhoneNumber;

    @BindView(R.id.top_layout) protected View topLayout;
    @BindView(R.id.middle_layout) protected View middleLayout;
    @BindView(R.id.bottom_layout) protected View bottomLayout;
    @BindView(R.id.results) protected RecyclerView results;
    @BindView(R.id.progress_bar) protected ProgressBar progressBar;

    @OnClick(R.id.send_facebook)
    public void onFacebookSend() {
        shareByFacebook();
    }

    @OnClick(R.id.send_twitter)
    public void onTwitterSend() {
        shareByTwitter();
    }

    @OnClick(R.id.send_sms)
    public void onSmsSend() {
        // The full padding goes left and right of the phone field, and the small one above and
        // below it.
        int padding = getResources().getDimensionPixelOffset(R.dimen.invite_button_text_padding);
        int paddingSmall = getResources().getDimensionPixelOffset(R.dimen.invite_button_text_padding_small);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        params.topMargin = paddingSmall;
        params.bottomMargin = paddingSmall;
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setLayoutParams(params);
        relativeLayout.addView(input);
        // Both buttons get null listeners here and the positive one is replaced after show(),
        // since getButton only returns the button once the dialog is shown. A listener set
        // directly on the button does not dismiss the dialog, so an empty number can show its
        // error while the dialog stays open.
        final AlertDialog d = new AlertDialog.Builder(getContext())
                .setView(relativeLayout)
                .setTitle(getString(R.string.input_invite_number))
                .setMessage(getString(R.string.invite))
                .setNegativeButton(getString(R.string.no), null)
                .setPositiveButton(getString(R.string.yes), null)
                .show();
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedPhoneNumber = input.getText().toString();
                // Empty input keeps the dialog open with an error on the field; only a non-empty
                // number dismisses it.
                if (!TextUtils.isEmpty(savedPhoneNumber)) {
                    tryToSendSms(savedPhoneNumber, getString(R.string.download_app));
                    d.dismiss();
                } else {
                    input.setError(getString(R.string.no_phone_number));
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts EventShowHideToolbar(true) through runOnUiThread on every resume, so the toolbar
        // is shown again whenever the screen comes back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventShowHideToolbar(true));
            }
        });
    }

    private void sendSMS(String phoneNo, String msg) {
        try {
            String SENT = "SMS_SENT";
            String RECEIVE = "SMS_RECEIVED";
            PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(SENT), 0);
            PendingIntent receivePI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(RECEIVE), 0);
            SmsManager sms = SmsManager.getDefault();
            // divideMessage splits the text into SMS-sized parts; a short text gives a list with
            // one part.
            ArrayList<String> parts = sms.divideMessage(msg);
            // The sent and delivery lists hold one PendingIntent each, whatever the number of
            // parts.
            ArrayList<PendingIntent> sendList = new ArrayList<PendingIntent>();
            sendList.add(sentPI);
            ArrayList<PendingIntent> deliverList = new ArrayList<PendingIntent>();
            deliverList.add(receivePI);
            sms.sendMultipartTextMessage(phoneNo, null, parts, sendList, deliverList);
            Toast.makeText(getContext(), getString(R.string.message_sent), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    private void tryToSendSms(String phoneNo, String msg) {
        // Without the permission nothing is sent now; the request's answer comes back through
        // onEvent(EventPermissionRequestResult), which sends to savedPhoneNumber.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.SEND_SMS},
                    REQUEST_SEND_SMS);
        } else {
            sendSMS(phoneNo, msg);
        }
    }

    private void shareByFacebook() {
        // When the Messenger dialog cannot show link content, the user only gets a toast asking
        // them to install the app.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.five_app_title))
                        .setContentDescription(getString(R.string.share_via_facebook))
                        .setContentUrl(Uri.parse(getString(R.string.five_app_url)))
                        .build();
                MessageDialog.show(getActivity(), linkContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.install_facebook_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareByTwitter() {
        try {
            // The twitter_url string is a format pattern whose placeholder receives the
            // URL-encoded share text. UTF-8 is always supported by Java, so the catch below exists
            // only because the encode signature declares the exception.
            String tweetUrl = String.format(getString(R.string.twitter_url), URLEncoder.encode(getString(R.string.share_via_twitter), "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

            // Narrow down to the Twitter app, if available:
            List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            // If several packages match, the last one wins; if none matches, the intent stays open
            // to any app that can view the URL.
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

    public void onEvent(EventPermissionRequestResult event) {
        switch (event.getRequestCode()) {
            case REQUEST_SEND_SMS:
                // An empty grant array means the request was cancelled. Only the first entry is
                // checked because only SEND_SMS was requested under this code, and other request
                // codes fall through the switch untouched.
                if (event.getGrantResults().length > 0 && event.getGrantResults()[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSMS(savedPhoneNumber, getString(R.string.download_app));
                }
                break;
        }
    }

    public void onEvent(EventSearch event) {
        // A null or empty search text does nothing, leaving the current results and layouts as
        // they are.
        if (!TextUtils.isEmpty(event.getSearch())) {
            hide();
            // The object ids of locally stored friends, plus the current user's own id, make up
            // the exclusion list, so people already added and the user themself never appear in
            // the results.
            List<Friend> friends = Friend.get(Friend.class, ThisApplication.getUserDatabase(), "");
            List<String> objFriends = new LinkedList<String>();
            for (Friend f : friends) {
                objFriends.add(f.getObjectId());
            }
            objFriends.add(ParseUserUtils.getCurrentUser().getObjectId());
            ParseQuery<ParseUser> usersQuery = ParseUser.getQuery();
            // Matches a substring of queryField against the lowercased search text, so typing
            // "ann" in any letter case looks for "ann".
            usersQuery.whereContains("queryField", event.getSearch().toLowerCase());
            usersQuery.whereNotContainedIn("objectId", objFriends);
            // The last search's users go, so only this search's result is shown.
            results.setAdapter(null);
            progressBar.setVisibility(View.VISIBLE);
            usersQuery.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> objects, ParseException e) {
                    // unbind has cleared the views if the screen was left meanwhile
                    if (results == null) return;
                    if (e == null) {
                        // An empty result leaves the list empty but still shows it and hides the
                        // progress bar; a failed one also tells why.
                        if (objects != null && objects.size() > 0) {
                            // Each search that returns users gets a new adapter; the fragment
                            // manager handed to it is what its rows get to work with.
                            adapter = new ItemAdapter(UserHolder.class, objects);
                            adapter.setManager(getFragmentManager());
                            results.setAdapter(adapter);
                            results.setLayoutManager(new LinearLayoutManager(getContext()));
                        }
                    } else {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    results.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * A null or empty filter restores the invite layouts and clears the results; any other text
     * hides the invite layouts.
     */
    public void onEvent(EventTextFilter event) {
        if(event.getFilter() == null || event.getFilter().length() == 0) {
            show();
        }
        else {
            hide();
        }
    }

    public void onEvent(EventRemoveItem event) {
        // The bounds check keeps a stale position from reaching the adapter, but EventNewFriend is
        // posted whether or not a row was removed.
        if(adapter != null && adapter.getItemCount() > event.getPosition())
            adapter.removeItemAnim(event.getPosition());
        new EventNewFriend().post();
    }

    /**
     * Unlike hide, this also empties and hides the results list and the progress bar.
     */
    private void show() {
        anim(false);
        results.setAdapter(null);
        results.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only fades the layouts; the results are cleared when the search itself starts.
     */
    private void hide() {
        anim(true);
    }

    private void anim(boolean hide) {
        // The bottom layout slides down by its own height while fading, for example 200 px down
        // when it is 200 px tall, while the top and middle layouts only fade. Passing false
        // animates all three back to offset 0 and full opacity.
        bottomLayout.animate().translationY(hide ? bottomLayout.getHeight() : 0).alpha(hide ? 0 : 1).start();
        middleLayout.animate().alpha(hide ? 0 : 1).start();
        topLayout.animate().alpha(hide ? 0 : 1).start();
    }
}
