/*
 * Container for the phone-verification flow, which swaps step fragments in a child container.
 * onCreate sets up the toolbar, then shows the contacts intro when setFromContacts was called, or
 * else chooses a step from the stored flag for a sent code. The steps chain as follows: number
 * leads to code, code's back leads to number, and code's success opens the contacts screen. The
 * event bus delivers toolbar actions to onEventMainThread.
 */
package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.utils.UserPreferences;

@ContentView(value = R.layout.fragment_verify, withEventBus = true)
public class VerifyFragment extends BaseFragment2 {

    private static final String TAG = "VerifyFragment";

    @OnClick(R.id.button_exit)
    public void onExitClick() {
        // Leaves verification for the contacts screen without finishing any step.
        new FiveActivity.EventChangeContentFragment(new ContactsContentFragment()).post();
    }

    /**
     * Set only by setFromContacts. It has an effect only if that call happens before onCreate.
     */
    private boolean fromContacts;

    @Override
    public void onCreate() {
        super.onCreate();
        new FiveActivity.EventChangeToolbar().setToolbarVisible(true)
                .setToolbarLeftActionDrawableResId(R.drawable.messenger_selector)
                .setToolbarRightActionDrawableResId(R.drawable.new_message_selector).post();
        new FiveActivity.EventChangeHeaderFragment().post();
        new FiveActivity.EventChangeNavigator().post();


        if (fromContacts) {
            changeFragment(VerifyFromContactsFragment.getInstance(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment();
                }
            }), R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            showFragment();
        }
    }

    private void showFragment() {
        // VerifyNumberFragment sets this flag after a successful send, so a returning user goes
        // straight to code entry.
        boolean isVerificationSend = ThisApplication.getUserPreferences().getBoolean(UserPreferences.Key.PHONE_VERIFICATION_CODE_SEND);
        if (isVerificationSend) {
            codeVerificationFragment();
        } else {
            numberVerificationFragment();
        }
    }

    private void codeVerificationFragment() {
        // The code step slides in from the left, opposite to the number step. Its first listener
        // opens contacts after success and its second goes back to number entry.
        changeFragment(VerifyCodeFragment.getInstance(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FiveActivity.EventChangeContentFragment(new ContactsContentFragment()).post();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberVerificationFragment();
            }
        }), R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void numberVerificationFragment() {
        changeFragment(VerifyNumberFragment.getInstance(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeVerificationFragment();
            }
        }), R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Returns the same instance for chaining, for example new VerifyFragment().setFromContacts().
     */
    public Fragment setFromContacts() {
        this.fromContacts = true;
        return this;
    }

    /**
     * replace keeps exactly one step in verify_content. No back-stack entry is added, so the back
     * key does not move between steps.
     */
    public void changeFragment(Fragment fragment, int animIn, int animOut) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(animIn, animOut);
        ft.replace(R.id.verify_content, fragment);
        ft.commit();
    }

    /**
     * Left opens message creation with the messenger flag and popBackStackOnSend set. Right opens
     * recipient selection. Other actions are ignored.
     */
    public void onEventMainThread(FiveActivity.EventToolbarAction event) {
        if (event.getAction() == FiveActivity.ToolbarAction.Left) {
            CreateMessageContentFragment.Arguments arguments = new CreateMessageContentFragment.Arguments();
            arguments.popBackStackOnSend = true;
            arguments.facebookMessenger = true;
            new FiveActivity.EventChangeContentFragment(CreateMessageContentFragment.newInstance(arguments), true).post();
        } else if (event.getAction() == FiveActivity.ToolbarAction.Right) {
            new FiveActivity.EventChangeContentFragment(new ChooseRecipientContentFragment(), true).post();
        }
    }
}
