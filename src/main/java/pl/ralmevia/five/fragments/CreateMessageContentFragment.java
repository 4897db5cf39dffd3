/*
 * Gestures reach the fragment as FragmentCategory.EventGestureChosen, and texts come back as a
 * sticky EventRequestResult. Each element is added to the Parse message when one exists, then
 * queued on previewLoader, a background thread that draws it into gestureView with the expression
 * chosen at that moment. elementsCount counts both kinds, and sending with none added does
 * nothing. The loader is created in onCreate and stopped in onDestroyView.
 */
package pl.ralmevia.five.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Semaphore;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.activities.TextMessageActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.conversation.Conversation;
import pl.ralmevia.five.conversation.Message;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.Mimicry;
import pl.ralmevia.five.events.EventRequestResult;
import pl.ralmevia.five.utils.CategoryViewPagerAdapter;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.ThreadHandler;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.views.GestureView;

/**
 * The message composer: gestures from the catalogue pages (FragmentCategory), the expression they
 * are shown with and texts (TextMessageActivity) are added to the message and to its preview.
 * Send saves and pushes the message to the recipient, or with facebookMessenger turns the preview
 * into a GIF for Messenger; then it goes back (popBackStackOnSend) or on to the conversation.
 */
@ContentView(R.layout.fragment_content_create_message)
public class CreateMessageContentFragment extends BaseFragment2 {
    private static final String TAG = "CreateMessageContentFragment";
    private static final String RECIPIENT_ID = "RECIPIENT_ID";
    private static final String POP_BACK_STACK_ON_SEND = "POP_BACK_STACK_ON_SEND";
    private static final String FACEBOOK_MESSENGER = "FACEBOOK_MESSENGER";
    /**
     * Request code matched in the EventRequestResult handler to recognise the text screen's
     * result.
     */
    private static final int TEXT_REQUEST = 3;

    @BindView(R.id.gesture_view)
    GestureView gestureView;

    @BindView(R.id.mimicries_layout)
    LinearLayout mimicriesLayout;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private Arguments arguments;
    /**
     * The Parse message being composed; none when it only goes to Messenger.
     */
    private Message message;
    /**
     * Counts gestures and texts added to the preview; it is the only check that Send has something
     * to send.
     */
    private int elementsCount;
    /**
     * Database id of the expression the next elements get.
     */
    private int mimicry = GestureView.DEFAULT_GESTURE;
    private ThreadHandler previewLoader;
    /**
     * A single permit, handed to each addGesture call in the preview.
     */
    private Semaphore previewSemaphore = new Semaphore(1);

    public static class Arguments {
        public String recipientId;
        public boolean popBackStackOnSend;
        public boolean facebookMessenger;
    }

    public static CreateMessageContentFragment newInstance(Arguments arguments) {
        CreateMessageContentFragment fragment = new CreateMessageContentFragment();
        Bundle args = new Bundle();
        args.putString(RECIPIENT_ID, arguments.recipientId);
        args.putBoolean(POP_BACK_STACK_ON_SEND, arguments.popBackStackOnSend);
        args.putBoolean(FACEBOOK_MESSENGER, arguments.facebookMessenger);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);

        arguments = new Arguments();
        arguments.recipientId = getArguments().getString(RECIPIENT_ID);
        arguments.popBackStackOnSend = getArguments().getBoolean(POP_BACK_STACK_ON_SEND);
        arguments.facebookMessenger = getArguments().getBoolean(FACEBOOK_MESSENGER);
        // In Messenger mode no Parse message exists, so every later use of message checks for
        // null.
        if (!arguments.facebookMessenger) {
            message = Message.newMessage(ParseUtils.getUser(arguments.recipientId));
        }

        new FiveActivity.EventChangeToolbar()
                .setToolbarLeftActionDrawableResId(R.drawable.back_selector)
                .setRecipientId(arguments.recipientId)
                .setAppLogoVisible(false)
                .setNewMessageToolbar(arguments.facebookMessenger)
                .post();
        new FiveActivity.EventChangeHeaderFragment().post();

        previewLoader = new ThreadHandler(1);
        viewPager.setAdapter(new CategoryViewPagerAdapter(getChildFragmentManager()));
        addMimicryButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky, for the text that FiveActivity posts as a sticky EventRequestResult.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering in onStop pairs with the registration in onStart, so events are not
        // delivered to a stopped fragment.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops the loader before the view, and the gestureView its tasks draw into, goes away.
        previewLoader.stop();
        super.onDestroyView();
    }

    /**
     * One button per expression; ids 1..7 of the Mimicry table follow the order of
     * models.items.Mimicry.
     */
    private void addMimicryButtons() {
        pl.ralmevia.five.models.items.Mimicry[] mimicries = pl.ralmevia.five.models.items.Mimicry.values();
        for (int i = 0; i < mimicries.length; i++) {
            // Table ids start at 1, so index 0 becomes id 1 and the last index becomes the enum's
            // length.
            final int id = i + 1;
            ImageView button = new ImageView(getContext());
            button.setImageResource(mimicries[i].getMimeRes());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMimicryClick(id);
                }
            });
            // Width 0 with weight 1 gives each button an equal share of the row.
            mimicriesLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Applies the initial highlight to the default expression.
        onMimicryClick(mimicry);
    }

    private void onMimicryClick(int id) {
        mimicry = id;
        for (int i = 0; i < mimicriesLayout.getChildCount(); i++) {
            // For id 3, child index 2 gets full opacity and every other button 0.4.
            mimicriesLayout.getChildAt(i).setAlpha(i + 1 == id ? 1f : 0.4f);
        }
    }

    public void onEventMainThread(FragmentCategory.EventGestureChosen event) {
        Gesture gesture = event.getGesture();
        if (message != null) {
            // Gesture elements carry the gesture id as a string and false in the last flag; text
            // elements carry a null id and true.
            message.addElement(String.valueOf(gesture.getId()), gesture.getName(), mimicry, 0, false);
        }
        addToPreview(gesture);
    }

    public void onEventMainThread(EventRequestResult event) {
        if (event.getRequestCode() == TEXT_REQUEST) {
            // Removed so the same text is not added again when onStart registers sticky once more.
            event.removeSticky();
            // A cancelled screen or a missing intent adds nothing.
            if (event.getResultCode() == Activity.RESULT_OK && event.getData() != null) {
                String text = event.getData().getStringExtra(TextMessageActivity.TEXT_EXTRA);
                if (message != null) {
                    message.addElement(null, text, mimicry, 0, true);
                }
                // Text goes through the preview as a Gesture flagged as simple text, with the text
                // as its name.
                Gesture textGesture = new Gesture();
                textGesture.setSimpleText(true);
                textGesture.setName(text);
                addToPreview(textGesture);
            }
        }
    }

    public void onEventMainThread(FiveActivity.EventToolbarAction event) {
        if (event.getAction() == FiveActivity.ToolbarAction.Left) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The preview gets the element followed by its expression, the way GestureView loads a saved
     * message.
     */
    private void addToPreview(final Gesture gesture) {
        elementsCount++;
        // Captured now, so an expression picked before the task runs does not change this element.
        final int elementMimicry = mimicry;
        final GestureView preview = gestureView;
        previewLoader.post(new Runnable() {
            @Override
            public void run() {
                // addGesture returns a Runnable, which runs here on the loader thread.
                preview.addGesture(gesture, false, previewSemaphore, System.currentTimeMillis()).run();
                // Looks up the expression by its id in the main database; if none is found, the
                // preview keeps its current expression.
                Mimicry face = Mimicry.getFirst(Mimicry.class, ThisApplication.getMainDatabase(), "ID = %d", elementMimicry);
                if (face != null) {
                    preview.setMimicry(face);
                }
            }
        });
    }

    @OnClick(R.id.gesture_view)
    void onPreviewClick() {
        gestureView.startAnimation();
    }

    @OnClick(R.id.text_button)
    void onTextClick() {
        // The activity receives the result, not this fragment, and FiveActivity passes it back as
        // the sticky event handled above.
        getActivity().startActivityForResult(new Intent(getActivity(), TextMessageActivity.class), TEXT_REQUEST);
    }

    @OnClick(R.id.send_button)
    void onSendClick() {
        // Nothing has been added yet, so the click is ignored.
        if (elementsCount == 0) {
            return;
        }
        if (arguments.facebookMessenger) {
            Utilities.sendGestureViaFacebookMessenger(getBaseActivity(), gestureView);
        } else {
            Conversation.sendMessage(message, arguments.recipientId);
        }

        // Either go back to the screen that opened the composer, or show the conversation with
        // this recipient.
        if (arguments.popBackStackOnSend) {
            getActivity().onBackPressed();
        } else {
            ConversationContentFragment.Arguments args = new ConversationContentFragment.Arguments();
            args.recipientId = arguments.recipientId;
            args.popBackStackOnCreateMessage = false;
            new FiveActivity.EventChangeContentFragment(ConversationContentFragment.newInstance(args)).post();
        }
    }
}
