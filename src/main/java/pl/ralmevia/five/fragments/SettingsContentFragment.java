/*
 * Hosts the settings pages in a ViewPager and handles the two toolbar actions. On create it
 * registers for sticky EventBus events and posts events that set the toolbar icons, the header
 * fragment and the navigator. The left action opens the message composer for Facebook Messenger.
 * The right one asks for confirmation and then logs out. Logout revokes Facebook permissions when
 * a token exists, clears the Facebook, web-cookie, Twitter and Parse sessions, leaves the push
 * channel, then opens MainActivity and finishes this activity. EventBus registration follows
 * onStart and onStop.
 */
package pl.ralmevia.five.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import butterknife.BindView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.twitter.sdk.android.core.TwitterCore;

import de.greenrobot.event.EventBus;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.activities.MainActivity;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;

@ContentView(R.layout.activity_settings)
public class SettingsContentFragment extends MainFrameFragment {

    private static final String TAG = "SettingsContentFragment";

    @BindView(R.id.viewPager) protected ViewPager viewPager;

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
        // Sticky registration delivers the last posted EventChangeFragment at once, so a page
        // chosen before this screen existed is still applied.
        EventBus.getDefault().registerSticky(this);
        new FiveActivity.EventChangeToolbar().setToolbarLeftActionDrawableResId(R.drawable.messenger_selector)
                .setToolbarRightActionDrawableResId(R.drawable.logout_selector).post();
        new FiveActivity.EventChangeHeaderFragment(new SettingsHeaderFragment()).post();
        new FiveActivity.EventChangeNavigator().post();
    }

    @Override
    public Fragment getFragment(int position) {
        BaseFragment2 fragment;
        switch (position) {
            case 0:
                fragment = new SettingsPersonFragment();
                break;
            case 1:
                fragment = new SettingsRegulationsFragment();
                break;
            case 2:
                fragment = new SettingsPrivacyFragment();
                break;
            default:
                fragment = new SettingsPersonFragment();
                break;
        }
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice after onCreate already did it, since EventBus rejects
        // a duplicate registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onStop(){
        // While stopped, no events reach this fragment; sticky ones posted meanwhile are delivered
        // again when onStart re-registers.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(MainFrameFragment.EventChangeFragment event){
        // Removing the sticky event stops it from being replayed and moving the pager again at the
        // next registration.
        EventBus.getDefault().removeStickyEvent(event);
        // The pager can be null when the event arrives while no view is bound.
        if(viewPager != null)
            viewPager.setCurrentItem(event.getPosition(), true);
    }

    public void onEvent(FiveActivity.EventToolbarAction event) {
        if (event.getAction() == FiveActivity.ToolbarAction.Left) {
            CreateMessageContentFragment.Arguments args = new CreateMessageContentFragment.Arguments();
            // These flags ask the composer to use Facebook Messenger and to pop the back stack
            // once the message is sent.
            args.popBackStackOnSend = true;
            args.facebookMessenger = true;
            new FiveActivity.EventChangeContentFragment(CreateMessageContentFragment.newInstance(args), true).post();
        } else if (event.getAction() == FiveActivity.ToolbarAction.Right) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.attention))
                    .setMessage(getString(R.string.wanna_continue))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The progress dialog stays up until the push-unsubscribe callback in
                            // insideLogout dismisses it.
                            final ProgressDialog progressDialog = ProgressDialog.show(
                                    getContext(),
                                    getString(R.string.logout),
                                    getString(R.string.wait));
                            logout(progressDialog);
                        }
                    }).setNegativeButton(getString(R.string.no), null).show();
        }
    }

    public void logout(final ProgressDialog progressDialog) {
        // With no Facebook token there is nothing to revoke, so the local logout runs at once.
        if (AccessToken.getCurrentAccessToken() == null) {
            insideLogout(progressDialog);
        } else {
            // A DELETE on /me/permissions revokes the app's Facebook permissions. The callback
            // runs on success or error, so the local logout goes on either way.
            new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/permissions/",
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest
                            .Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            insideLogout(progressDialog);
                        }
                    }
            ).executeAsync();
        }
    }

    private void insideLogout(final ProgressDialog progressDialog) {
        // Facebook is logged out first, before cookies, the Twitter session and the profile are
        // cleared.
        LoginManager.getInstance().logOut();
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // From API 21 session cookies are removed asynchronously with a callback, here an
            // empty one; older versions use the synchronous call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                    }
                });
            } else {
                cookieManager.removeSessionCookie();
            }
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Profile.setCurrentProfile(null);
        ParseUtils.unsubscribePushChannel(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // An unsubscribe error is only logged; the Parse logout and the switch to
                // MainActivity happen in every case.
                if (e != null) {
                    e.printStackTrace();
                }
                ParseUserUtils.logout();
                startActivity(MainActivity.class);
                // Detached, as when the screen was destroyed meanwhile, the activity is gone and
                // the dialog's window with it.
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    progressDialog.dismiss();
                    getActivity().finish();
                }
                Utilities.cancelAllNotifications(getContext());
            }
        });
    }
}
