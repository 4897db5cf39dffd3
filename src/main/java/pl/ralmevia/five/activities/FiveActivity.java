/*
 * Hosts the main screen: a content frame filled by fragments, a toolbar with three action slots, a
 * recipient view and an expansion frame, and a bottom navigator with four items. Other code drives
 * it through EventBus events. EventChangeContentFragment and EventChangeHeaderFragment swap
 * fragments into the content frame or the toolbar expansion, EventChangeToolbar and
 * EventChangeNavigator reshape the two bars, and toolbar taps go out as EventToolbarAction. The
 * activity registers as a sticky subscriber, so events posted before it registers still arrive and
 * are removed once handled. A start carrying a sender id hands off to LoadingActivity, while a
 * follow-up or new intent with the id opens the conversation directly. Starts without a sender id
 * may show the gender screen or a one-time keyboard dialog.
 */
package pl.ralmevia.five.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.loading.LoadingActivity;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.events.EventAplaViewBroadcast;
import pl.ralmevia.five.events.EventBase;
import pl.ralmevia.five.events.EventChangeFragment;
import pl.ralmevia.five.events.EventPermissionRequestResult;
import pl.ralmevia.five.events.EventRequestResult;
import pl.ralmevia.five.fragments.ContactsContentFragment;
import pl.ralmevia.five.fragments.ConversationContentFragment;
import pl.ralmevia.five.fragments.HomeContentFragment;
import pl.ralmevia.five.fragments.SettingsContentFragment;
import pl.ralmevia.five.fragments.VerifyFragment;
import pl.ralmevia.five.screens.avatar.YourAvatarFragment;
import pl.ralmevia.five.screens.gender.GenderActivity;
import pl.ralmevia.five.services.CheckMessagesService;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.Navigator;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.views.BoxDialog;
import pl.ralmevia.five.views.PointerView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@ContentView(R.layout.activity_five)
public class FiveActivity extends BaseActivity2 {
    /**
     * Extra key whose non-empty value names the sender whose conversation should open;
     * resolveNotificationIntent routes on it.
     */
    public static String INTENT_SENDER_ID = "INTENT_SENDER_ID";
    /**
     * Extra flag marking a start as the follow-up, so resolveNotificationIntent opens the
     * conversation instead of forwarding to LoadingActivity again.
     */
    public static String INTENT_SENDER_ID_AS_FOLLOW_UP = "INTENT_SENDER_ID_AS_FOLLOW_UP";
    /**
     * Static, so it outlives recreated activities in the same process; it starts true and is only
     * ever cleared, so once false it stays false until the process restarts.
     */
    private static boolean isNew = true;
    /**
     * Back stack count seen on the previous listener call, used to tell a push from a pop.
     */
    private int backStackLastSize;
    /**
     * Fragment most recently shown through EventChangeContentFragment; onBackPressed removes it
     * explicitly before popping.
     */
    private Fragment lastFragment;

    @BindView(R.id.main_frame)
    protected FrameLayout mainFrame;

    @BindView(R.id.navigator)
    protected View navigator;

    @BindView(R.id.navigator_pointer)
    protected PointerView navigatorPointer;

    @BindView(R.id.navigator_home)
    protected View navigatorHome;

    @BindView(R.id.navigator_shopping)
    protected View navigatorShopping;

    @BindView(R.id.navigator_contacts)
    protected View navigatorContacts;

    @BindView(R.id.navigator_settings)
    protected View navigatorSettings;

    @BindView(R.id.toolbar)
    protected View toolbar;

    @BindView(R.id.toolbar_expansion)
    protected FrameLayout toolbarExpansion;

    @BindView(R.id.toolbar_overlay)
    protected View toolbarOverlay;

    @BindView(R.id.toolbarLeftAction)
    protected View toolbarLeftAction;

    @BindView(R.id.toolbarRightAction)
    protected View toolbarRightAction;

    @BindView(R.id.toolbarLeftAdditionalAction)
    protected View toolbarLeftAdditionalAction;

    @BindView(R.id.toolbarRecipientAvatar)
    protected ImageView toolbarRecipientAvatar;

    @BindView(R.id.toolbarRecipientName)
    protected TextView toolbarRecipientName;

    @BindView(R.id.toolbarAppLogo)
    protected View toolbarAppLogo;

    /**
     * Created in initNavigator and null until then; the EventChangeNavigator handler uses it to
     * select items.
     */
    private Navigator navigatorController;

    /**
     * Maps each toolbar action view to its slot. It is null until initToolbar runs, which
     * toggleToolbarAction checks before use.
     */
    private HashMap<View, ToolbarAction> toolbarActions;
    /**
     * Last view received through EventAplaViewBroadcast, handed out by getHeaderApla.
     */
    private View headerApla;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks for messages while the app's task lives; its alarm takes over when the task goes.
        startService(new Intent(this, CheckMessagesService.class));

        // Compares the new back stack count with the stored one. A pop (or an unchanged count)
        // that leaves a HomeContentFragment in the main frame restores the home toolbar. For
        // example, going from 2 to 1 entries with Home showing calls setToolbarHomeFragment.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            int currentBackStackSize = getSupportFragmentManager().getBackStackEntryCount();
            //only react when the back stack did not grow since the last call
            if(backStackLastSize < currentBackStackSize) {
                //add
                backStackLastSize = currentBackStackSize;
            } else {
                //remove
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_frame);
                if(f != null && f instanceof HomeContentFragment)
                    setToolbarHomeFragment();
                backStackLastSize = currentBackStackSize;
            }
        });

        // Only a notification's first start, which hands on to LoadingActivity and finishes, skips
        // sticky registration and the toolbar and navigator setup; its follow-up start is set up
        // before resolveNotificationIntent shows the conversation.
        if (TextUtils.isEmpty(getIntent().getStringExtra(INTENT_SENDER_ID)) || getIntent().getBooleanExtra(INTENT_SENDER_ID_AS_FOLLOW_UP, false)) {
            EventBus.getDefault().registerSticky(this);

            initToolbar();
            // A non-null saved state means the activity is being recreated, which
            // Navigator.initNavigator is told.
            initNavigator(savedInstanceState != null);

            Utilities.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        }
        // Passing false marks this as the onCreate call, so a first start with a sender id
        // forwards to LoadingActivity; a true return skips the first-run screens below.
        if (!resolveNotificationIntent(false)) {
            //no notification extras
            Intent intent = getIntent();
            // The flag survives only while every start so far carried IS_NEW true. With isNew true
            // and IS_NEW true, the gender screen opens and the flag clears. A missing extra makes
            // it false for good.
            if (intent != null) isNew = isNew && intent.getBooleanExtra("IS_NEW", false);
            if (isNew) {
                isNew = false;
                startActivity(GenderActivity.class);
            } else if(getPreferences(Context.MODE_PRIVATE).getBoolean("FIRST_LAUNCH",true)) {
                showKeyboardInstructionDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also shows the dialog after returning from the gender screen. When onCreate already
        // showed it, apply has updated the in-memory preferences, so this reads false and no
        // second dialog appears.
        if(!isNew && getPreferences(Context.MODE_PRIVATE).getBoolean("FIRST_LAUNCH",true)) {
            showKeyboardInstructionDialog();
        }
    }

    /**
     * Method checks if current intent is from notification and resolves it if so.
     * Returns true if current intent was from notification.
     */
    private boolean resolveNotificationIntent(boolean fromOnNewIntent) {
        if (getIntent() != null) {
            Log.d("FiveActivity", "from on new intent = " + fromOnNewIntent + " with extras " + getIntent().getExtras());
            String senderId = getIntent().getStringExtra(INTENT_SENDER_ID);
            boolean asFollowUp = getIntent().getBooleanExtra(INTENT_SENDER_ID_AS_FOLLOW_UP, false);
            // A missing or empty sender id means no routing, and the method returns false.
            if (!TextUtils.isEmpty(senderId)) {
                //activity is from notification

                if (!asFollowUp && !fromOnNewIntent) {
                    //start LoadingActivity and finish this one so it is not kept on the back stack
                    Bundle bundle = new Bundle();
                    bundle.putString(FiveActivity.INTENT_SENDER_ID, senderId);
                    startActivity(LoadingActivity.class, bundle);

                    finish();
                } else {
                    //go to conversation
                    ConversationContentFragment.Arguments args = new ConversationContentFragment.Arguments();
                    args.recipientId = senderId;
                    args.popBackStackOnCreateMessage = false;
                    // Calls the handler directly rather than posting, so the swap happens now,
                    // without adding a back stack entry.
                    onEventMainThread(new EventChangeContentFragment(ConversationContentFragment.newInstance(args), false));
                }

                // True in both branches, so onCreate skips the gender screen and keyboard dialog
                // for sender-id starts.
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent must return the new intent, because resolveNotificationIntent reads its extras
        // from there.
        setIntent(intent);
        resolveNotificationIntent(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate may already have registered, and EventBus refuses a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // Set true here and false in onStop, so it follows the activity's visible span.
        ParseUtils.availableNotify(true);
    }

    @Override
    protected void onStop() {
        // While unregistered, non-sticky events are missed. Sticky ones are delivered again on the
        // next registerSticky in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
        ParseUtils.availableNotify(false);
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, a conversation in the main frame (as after a sender-id start)
        // restarts this activity with CLEAR_TOP instead of leaving. Any other fragment asks for
        // exit confirmation first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            //no fragments in back stack, restart activity in case of coming from a chat
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_frame);
            if (f != null && f instanceof ConversationContentFragment) {
                finish();
                Intent intent = new Intent(this, FiveActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else
                showAppExitConfirmationDialog();
        } else {
            //remove the last fragment before popping the back stack
            Navigator.remove(getSupportFragmentManager(), lastFragment);
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer arrives while the activity is paused, so it is posted once the fragments are
        // resumed and registered again.
        mainFrame.post(() -> new EventPermissionRequestResult(requestCode, permissions, grantResults).post());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posted sticky so a subscriber that registers after this callback still receives it. It
        // stays until another EventRequestResult replaces it or someone removes it.
        new EventRequestResult(requestCode, resultCode, data).postSticky();
    }

    private void showAppExitConfirmationDialog() {
        // Yes calls the base onBackPressed, bypassing this class's override. With the back stack
        // empty at that point, this runs the default back action rather than showing the dialog
        // again.
        BoxDialog dialog = new BoxDialog().addField(0, BoxDialog.Type.EXIT).setOnExitBoxListener(new BoxDialog.OnExitBox() {
            @Override
            public boolean onYesClicked() {
                FiveActivity.super.onBackPressed();
                return true;
            }

            @Override
            public boolean onNoClicked() {
                return false;
            }
        });
        dialog.show(getSupportFragmentManager(), "DIALOG_TAG");
    }

    private void showKeyboardInstructionDialog() {
        // The flag is written before the dialog shows, so the dialog appears once however it is
        // closed.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putBoolean("FIRST_LAUNCH",false);
        editor.apply();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_keyboard, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog= dialogBuilder.create();

        Button button = (Button) dialogView.findViewById(R.id.box_ok);
        button.setOnClickListener((v) -> {
            alertDialog.dismiss();
        });

        button=(Button) dialogView.findViewById(R.id.box_go_to);
        button.setOnClickListener((v) -> {
            // Opens the system settings. The result, with request code 0, comes back through
            // onActivityResult as a sticky EventRequestResult.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 0);
        });

        alertDialog.show();
    }

    private void initNavigator(boolean restore) {
        // Subclass that ties the four navigator views to their icons and fragments. The shopping
        // item shows avatar icons and opens YourAvatarFragment.
        navigatorController = new Navigator(navigatorPointer, navigatorHome, navigatorShopping, navigatorContacts, navigatorSettings) {
            @Override
            public void adjustNavigatorItem(View view, boolean current) {
                int drawableResId = 0;
                if (view == navigatorHome) {
                    if (current) drawableResId = R.drawable.navigator_home_active;
                    else drawableResId = R.drawable.navigator_home;
                } else if (view == navigatorContacts) {
                    if (current) drawableResId = R.drawable.navigator_contacts_active;
                    else drawableResId = R.drawable.navigator_contacts;
                } else if (view == navigatorSettings) {
                    if (current) drawableResId = R.drawable.navigator_settings_active;
                    else drawableResId = R.drawable.navigator_settings;
                } else if (view == navigatorShopping) {
                    if (current) drawableResId = R.drawable.login_user;
                    else drawableResId = R.drawable.settings_person;
                }
                // Stays 0 for a view that is none of the four items, which leaves its icon
                // untouched.
                if (drawableResId > 0) {
                    ImageView imageView = Utilities.findViewTypeInHierarchy(ImageView.class, view);
                    if (imageView != null) imageView.setImageResource(drawableResId);
                }
            }

            @Override
            public void adjustFragment(View view, int oldPosition, int newPosition) {
                Fragment fragment = null;
                if (view == navigatorHome) {
                    fragment = new HomeContentFragment();
                } else if (view == navigatorContacts) {
                    // Contacts requires a verified phone number on the current user; otherwise the
                    // verification screen opens in contacts mode.
                    boolean verified = ParseUserUtils.getCurrentUser().getBoolean("phoneNumberVerified");

                    if (verified)
                        fragment = new ContactsContentFragment();
                    else
                        fragment = new VerifyFragment().setFromContacts();
                } else if (view == navigatorSettings) {
                    fragment = new SettingsContentFragment();
                } else if (view == navigatorShopping) {
                    fragment = new YourAvatarFragment();
                }

                // Index 0 is the enter animation and index 1 the exit animation, chosen from the
                // direction between the two positions.
                int[] animations = Navigator.getSuggestedFragmentAnimations(oldPosition, newPosition);

                //send event to change fragment
                new EventChangeContentFragment(fragment, animations[0], animations[1]).post();
            }
        };
        navigatorController.initNavigator(restore);
    }

    private void initToolbar() {
        // Keyed by view so a click can look up its slot, and searched by value when toggling a
        // slot.
        toolbarActions = new HashMap<>();
        toolbarActions.put(toolbarLeftAction, ToolbarAction.Left);
        toolbarActions.put(toolbarRightAction, ToolbarAction.Right);
        toolbarActions.put(toolbarLeftAdditionalAction, ToolbarAction.LeftAdditional);
    }

    @OnClick({R.id.toolbarLeftAction, R.id.toolbarRightAction, R.id.toolbarLeftAdditionalAction})
    protected void onToolbarActionClicked(View toolbarActionClicked) {
        // Posts which slot was tapped; subscribers decide what it means. A view missing from the
        // map would post a null action.
        new EventToolbarAction(toolbarActions.get(toolbarActionClicked)).post();
    }

    /**
     * Finds the view for the slot by scanning the map's values. A positive resource id shows the
     * view, sets its icon and returns true. Zero or a negative id makes the view INVISIBLE, which
     * keeps its space in the layout, and returns false. For example, (Right, 0) hides the right
     * action and returns false.
     */
    public boolean toggleToolbarAction(ToolbarAction action, @DrawableRes int actionDrawableResId) {
        if (action == null || toolbarActions == null) return false;
        View view = null;
        for (Map.Entry<View, ToolbarAction> entry : toolbarActions.entrySet()) {
            if (entry.getValue() == action) {
                view = entry.getKey();
                break;
            }
        }
        if (view != null) {
            if (actionDrawableResId > 0) {
                view.setVisibility(View.VISIBLE);
                ImageView imageView = Utilities.findViewTypeInHierarchy(ImageView.class, view);
                if (imageView != null) imageView.setImageResource(actionDrawableResId);
                return true;
            } else view.setVisibility(View.INVISIBLE);
        }

        return false;
    }

    /**
     * The app logo and the recipient take turns: the logo is GONE exactly when a recipient was
     * found.
     */
    public boolean setToolbarRecipient(String recipientId) {
        boolean set = setRecipientView(toolbarRecipientAvatar, toolbarRecipientName, recipientId, true);
        toolbarAppLogo.setVisibility(set ? View.GONE : View.VISIBLE);
        return set;
    }

    /**
     * Looks up the friend by id and fills the avatar and name, returning whether a friend was
     * found. With adjustVisibility, both views are shown on success and made GONE when the id is
     * empty or unknown.
     */
    public static boolean setRecipientView(ImageView recipientAvatar, TextView recipientTextView, String recipientId, boolean adjustVisibility) {
        if (!TextUtils.isEmpty(recipientId)) {
            Friend friend = Friend.getFriendById(recipientId);
            if (friend != null) {
                ParseUtils.loadUserAvatarImage(recipientId, recipientAvatar);
                recipientTextView.setText(friend.toString());
                if (adjustVisibility) {
                    recipientAvatar.setVisibility(View.VISIBLE);
                    recipientTextView.setVisibility(View.VISIBLE);
                }
                return true;
            }
        }
        //else there is no recipient id or no such friend
        if (adjustVisibility) {
            recipientAvatar.setVisibility(View.GONE);
            recipientTextView.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Returns null when the fragment is null, detached, or hosted by another activity.
     */
    public static FiveActivity getActivity(Fragment fragment) {
        return fragment != null ? getActivity(fragment.getActivity()) : null;
    }

    public static FiveActivity getActivity(Context context) {
        return context != null && context instanceof FiveActivity ? (FiveActivity) context : null;
    }

    /**
     * A negative resource id leaves its slot untouched, 0 hides it and a positive id shows it. The
     * fields default to 0, so an event that sets none of them hides all three slots. Any shown
     * slot or found recipient forces the toolbar visible, overriding the event's own setting. For
     * example, left -1, right a drawable and no recipient leaves left alone, shows right, shows
     * the logo and gives the toolbar its full height.
     */
    public void onEventMainThread(EventChangeToolbar event) {
        if (event != null) {
            boolean visible = false;
            if (event.getToolbarLeftActionDrawableResId() >= 0)
                visible = toggleToolbarAction(ToolbarAction.Left, event.getToolbarLeftActionDrawableResId());
            if (event.getToolbarRightActionDrawableResId() >= 0) {
                // The toggle is called before the OR, so the slot updates even when visible is
                // already true.
                if (toggleToolbarAction(ToolbarAction.Right, event.getToolbarRightActionDrawableResId()) || visible)
                    visible = true;
            }
            if (event.getToolbarLeftAdditionalActionDrawableResId() >= 0) {
                if (toggleToolbarAction(ToolbarAction.LeftAdditional, event.getToolbarLeftAdditionalActionDrawableResId()) || visible)
                    visible = true;
            }
            // Always runs, so a missing recipient id hides the recipient and brings the logo back.
            if (setToolbarRecipient(event.getRecipientId()) || visible) {
                visible = true;
            }
            if (visible)
                event.setToolbarVisible(true);

            // Runs after setToolbarRecipient, which may have just made the logo visible.
            if(!event.isAppLogoVisible()) {
                toolbarAppLogo.setVisibility(View.GONE);
            }
            // Overrides any recipient name just set with the new-message label.
            if(event.isNewMessageToolbar()) {
                toolbarRecipientName.setText(getString(R.string.new_message));
                toolbarRecipientName.setVisibility(View.VISIBLE);
            }

            // The cast requires the toolbar to sit in a RelativeLayout. A height of 0 collapses
            // the toolbar without changing its visibility.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            params.height = event.isToolbarVisible() ? getResources().getDimensionPixelSize(R.dimen.toolbar_height) : 0;
            toolbar.setLayoutParams(params);
        }
    }

    public void onEventMainThread(EventChangeHeaderFragment event) {
        if (event != null) {
            // Removed before the swap so the same sticky event is not delivered again on the next
            // registration. The target is the toolbar expansion, not the main frame.
            event.removeSticky();
            Navigator.changeFragment(getSupportFragmentManager(), event.getFragment(), toolbarExpansion, event.getInAnimation(), event.getOutAnimation(), event.addToBackStack());
        }
    }

    public void onEventMainThread(EventChangeContentFragment event) {
        if (event != null) {
            // Requests a garbage collection before the swap; the runtime may ignore it.
            System.gc();

            ParseUtils.updateLogo();

            //remove sticky event
            EventBus.getDefault().removeStickyEvent(event);

            Navigator.changeFragment(getSupportFragmentManager(), event.getFragment(), mainFrame, event.getInAnimation(), event.getOutAnimation(), event.addToBackStack());
            // Each content change hides the toolbar overlay again.
            toolbarOverlay.setVisibility(View.GONE);
            // Recorded so onBackPressed can remove this fragment before popping.
            lastFragment = event.getFragment();
        }
    }

    public void onEventMainThread(EventChangeNavigator event) {
        if (event != null) {
            // The default of -1 leaves the selection alone. Any valid position also forces the
            // navigator visible.
            if (event.getCurrentNavigatorItemPosition() >= 0) {
                navigatorController.setCurrentNavigatorItem(event.getCurrentNavigatorItemPosition(), false);
                event.setNavigatorVisible(true);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigator.getLayoutParams();
            // Shares the toolbar's height dimension. A height of 0 collapses the navigator instead
            // of hiding it.
            params.height = event.isNavigatorVisible() ? getResources().getDimensionPixelSize(R.dimen.toolbar_height) : 0;
            navigator.setLayoutParams(params);
        }
    }

    /**
     * Plain onEvent runs on the posting thread and only stores the view reference.
     */
    public void onEvent(EventAplaViewBroadcast event) {
        headerApla = event.getApla();
    }

    public void setToolbarNewMessage() {
        setToolbarNewMessage(false);
    }

    /**
     * True restores the logo and hides the label; false hides the logo and shows the new-message
     * label.
     */
    public void setToolbarNewMessage(boolean rev) {
        if(rev) {
            toolbarAppLogo.setVisibility(View.VISIBLE);
            toolbarRecipientName.setVisibility(View.GONE);
        } else {
            toolbarAppLogo.setVisibility(View.GONE);
            toolbarRecipientName.setText(getString(R.string.new_message));
            toolbarRecipientName.setVisibility(View.VISIBLE);
        }
    }

    public void setToolbarHomeFragment(){
        // Touches the views only when all five are bound.
        if(toolbarAppLogo != null & toolbarRecipientName != null & toolbarRightAction != null & toolbarLeftAction != null & toolbarLeftAdditionalAction != null) {
            toolbarAppLogo.setVisibility(View.VISIBLE);
            toolbarRecipientName.setVisibility(View.GONE);
            toolbarRightAction.setVisibility(View.VISIBLE);
            toolbarLeftAction.setVisibility(View.VISIBLE);
            toolbarLeftAdditionalAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Carries which slot was tapped; subscribers read it through getAction.
     */
    public static class EventToolbarAction extends EventBase {
        private ToolbarAction action;

        public EventToolbarAction(ToolbarAction action) {
            this.action = action;
        }

        public ToolbarAction getAction() {
            return action;
        }
    }

    /**
     * Builder-style toolbar request. Resource ids default to 0, which hides a slot, so a caller
     * must set a negative id to leave a slot unchanged. The toolbar and logo default to visible.
     */
    public static class EventChangeToolbar extends EventBase {
        private int toolbarLeftActionDrawableResId, toolbarRightActionDrawableResId, toolbarLeftAdditionalActionDrawableResId;
        private String recipientId;
        private boolean toolbarVisible = true;
        private boolean appLogoVisible = true;
        private boolean newMessageToolbar = false;

        public EventChangeToolbar setToolbarLeftActionDrawableResId(int toolbarLeftActionDrawableResId) {
            this.toolbarLeftActionDrawableResId = toolbarLeftActionDrawableResId;
            return this;
        }

        public EventChangeToolbar setToolbarRightActionDrawableResId(int toolbarRightActionDrawableResId) {
            this.toolbarRightActionDrawableResId = toolbarRightActionDrawableResId;
            return this;
        }

        public EventChangeToolbar setToolbarLeftAdditionalActionDrawableResId(int toolbarLeftAdditionalActionDrawableResId) {
            this.toolbarLeftAdditionalActionDrawableResId = toolbarLeftAdditionalActionDrawableResId;
            return this;
        }

        public EventChangeToolbar setRecipientId(String recipientId) {
            this.recipientId = recipientId;
            return this;
        }

        public EventChangeToolbar setToolbarVisible(boolean toolbarVisible) {
            this.toolbarVisible = toolbarVisible;
            return this;
        }

        public EventChangeToolbar setAppLogoVisible(boolean appLogoVisible) {
            this.appLogoVisible = appLogoVisible;
            return this;
        }

        public EventChangeToolbar setNewMessageToolbar(boolean newMessageToolbar) {
            this.newMessageToolbar = newMessageToolbar;
            return this;
        }

        public boolean isToolbarVisible() {
            return toolbarVisible;
        }

        public int getToolbarLeftActionDrawableResId() {
            return toolbarLeftActionDrawableResId;
        }

        public int getToolbarRightActionDrawableResId() {
            return toolbarRightActionDrawableResId;
        }

        public int getToolbarLeftAdditionalActionDrawableResId() {
            return toolbarLeftAdditionalActionDrawableResId;
        }

        public String getRecipientId() {
            return recipientId;
        }

        public boolean isNewMessageToolbar() {
            return newMessageToolbar;
        }

        public boolean isAppLogoVisible() {
            return appLogoVisible;
        }
    }

    /**
     * Builder-style navigator request. The position default of -1 keeps the current item, and
     * visibility defaults to true.
     */
    public static class EventChangeNavigator extends EventBase {
        private int currentNavigatorItemPosition = -1;
        private boolean navigatorVisible = true;

        public EventChangeNavigator setCurrentNavigatorItemPosition(int currentNavigatorItemPosition) {
            this.currentNavigatorItemPosition = currentNavigatorItemPosition;
            return this;
        }

        public EventChangeNavigator setNavigatorVisible(boolean navigatorVisible) {
            this.navigatorVisible = navigatorVisible;
            return this;
        }

        public int getCurrentNavigatorItemPosition() {
            return currentNavigatorItemPosition;
        }

        public boolean isNavigatorVisible() {
            return navigatorVisible;
        }
    }

    /**
     * EventBus dispatches by event class, so this type and EventChangeHeaderFragment reach
     * different handlers despite identical constructors. This one targets the main frame.
     */
    public static class EventChangeContentFragment extends EventChangeFragment {
        public EventChangeContentFragment() {
        }

        public EventChangeContentFragment(Fragment fragment) {
            super(fragment);
        }

        public EventChangeContentFragment(Fragment fragment, int inAnimation, int outAnimation) {
            super(fragment, inAnimation, outAnimation);
        }

        public EventChangeContentFragment(Fragment fragment, boolean addToBackStack) {
            super(fragment, addToBackStack);
        }

        public EventChangeContentFragment(Fragment fragment, int inAnimation, int outAnimation, boolean addToBackStack) {
            super(fragment, inAnimation, outAnimation, addToBackStack);
        }
    }

    /**
     * Targets the toolbar expansion frame instead of the main frame.
     */
    public static class EventChangeHeaderFragment extends EventChangeFragment {
        public EventChangeHeaderFragment() {
        }

        public EventChangeHeaderFragment(Fragment fragment) {
            super(fragment);
        }

        public EventChangeHeaderFragment(Fragment fragment, int inAnimation, int outAnimation) {
            super(fragment, inAnimation, outAnimation);
        }

        public EventChangeHeaderFragment(Fragment fragment, boolean addToBackStack) {
            super(fragment, addToBackStack);
        }

        public EventChangeHeaderFragment(Fragment fragment, int inAnimation, int outAnimation, boolean addToBackStack) {
            super(fragment, inAnimation, outAnimation, addToBackStack);
        }
    }

    /**
     * Exposed so callers can change the overlay; each content fragment change sets it back to
     * GONE.
     */
    public View getToolbarOverlay() {
        return toolbarOverlay;
    }

    public View getHeaderApla() {
        return headerApla;
    }

    /**
     * Slots matching the three toolbar action views registered in initToolbar.
     */
    public enum ToolbarAction {
        Left, Right, LeftAdditional
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library can apply its fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
