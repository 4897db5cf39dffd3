/*
 * Shows one conversation message in a list row. bind lays the row out for the sender's side and
 * fills in the avatar, time, read mark and callbacks; onAttach starts loading the gesture
 * animation; and the GestureView callbacks this class implements drive playback and the fade of
 * the start overlay. The play flag is shared by the click handler, autoPlay and onEnd, and
 * setIsLast, called before bind, makes the next loaded message start by itself. Drop-down options
 * forward the message, toggle the transcript or remove it, and forwarding and removal are done by
 * posting EventBus events.
 */
package pl.ralmevia.five.viewholders;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartdatabase.annotations.ContentView;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Semaphore;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Message;
import pl.ralmevia.five.events.EventForwardMessage;
import pl.ralmevia.five.events.EventMessageRemoved;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.views.DropDownView;
import pl.ralmevia.five.views.EditTextExtended;
import pl.ralmevia.five.views.GestureView;
import pl.ralmevia.five.views.smartlistviewadapters.SmartViewHolder;

@ContentView(R.layout.item_conversation)
public class MessageHolder extends SmartViewHolder<Message>
    implements GestureView.OnAnimationListener {
  @BindView(R.id.avatar_image_view)
  protected ImageView avatarImageView;
  @BindView(R.id.message_transcript_layout)
  protected View transcriptionLayout;
  @BindView(R.id.message_transcript_text_view)
  protected TextView transcription;
  @BindView(R.id.time_text_view)
  protected TextView timeTextView;
  @BindView(R.id.gesture_progress_bar)
  protected ProgressBar gestureProgressBar;
  @BindView(R.id.gesture)
  protected GestureView gesture;
  @BindView(R.id.dropDownMenu)
  protected DropDownView dropDownMenu;
  @BindView(R.id.message_edit_text)
  protected EditTextExtended messageText;
  @BindView(R.id.start_layout)
  protected View startBackground;
  @BindView(R.id.tick_mark)
  protected ImageView tickMark;
  @BindView(R.id.leftLayout)
  protected View leftLayout;
  @BindView(R.id.rightLayout)
  protected View rightLayout;
  @BindView(R.id.middleLayout)
  protected View middleLayout;

  /**
   * True while playback should continue. onEnd restarts the animation while it stays set, and
   * bind sets it for the message setIsLast marked, so autoPlay starts that one once it loads.
   */
  private boolean play;
  /**
   * Set by setIsLast and consumed by the next bind, which copies it into play and resets it to
   * false.
   */
  private boolean isLast;
  /**
   * Taken from the model in bind; when true the start overlay stays invisible and no callback
   * fades it.
   */
  private boolean onlyText;
  /**
   * A single permit, created once per holder and passed to every loadMessage call this holder
   * makes in onAttach.
   */
  private Semaphore semaphore = new Semaphore(1);

  public MessageHolder(View v) {
    super(v);
  }

  /**
   * Toggles playback: a click while playing clears the flag and stops the animation, so a later
   * onEnd takes its non-restart branch; otherwise it sets the flag and starts the animation with
   * this holder as listener.
   */
  @OnClick(R.id.gesture)
  public void onGestureClick() {
    if (play) {
      play = false;
      gesture.stopAnimation();
    } else {
      play = true;
      gesture.startAnimation(this);
    }
  }

  /**
   * Moves v to one side of its RelativeLayout parent: currentUser true clears the start/left
   * alignment and sets end/right, and false does the reverse. The opposite rule is cleared with a
   * 0 anchor first because a reused row may still carry it. Start and end rules exist only from
   * API 17, so older versions get just left and right.
   */
  private void adjustViewSide(View v, boolean currentUser) {
    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      relativeParams.addRule(currentUser ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END, 0);
      relativeParams.addRule(!currentUser ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_END);
    }
    relativeParams.addRule(currentUser ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    relativeParams.addRule(!currentUser ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
  }

  @Override
  public void bind(Message model, int position) {
    // A reused holder starts stopped unless setIsLast marked it just before this bind.
    play = isLast;
    isLast = false;
    onlyText = model.isOnlyText();
    if (onlyText) {
      startBackground.setVisibility(View.INVISIBLE);
    } else {
      startBackground.setVisibility(View.VISIBLE);
    }

    ParseUser currentUser = ParseUser.getCurrentUser();
    // Messages whose avatar user is the signed-in user are mirrored: with current true, leftLayout
    // goes to the right edge and rightLayout to the left edge.
    boolean current = currentUser.getObjectId().equals(model.getUserIdForAvatar());

    adjustViewSide(leftLayout, current);
    adjustViewSide(rightLayout,!current);

    RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();

    // Both branches set LEFT_OF and RIGHT_OF (and START_OF and END_OF from API 17). This replaces
    // whatever a previous bind left, so middleLayout sits between the two side layouts whichever
    // side each one is on.
    if (current) {
      relativeParams.addRule(RelativeLayout.LEFT_OF, R.id.leftLayout);
      relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.rightLayout);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        relativeParams.addRule(RelativeLayout.START_OF, R.id.leftLayout);
        relativeParams.addRule(RelativeLayout.END_OF, R.id.rightLayout);
      }
    } else {
      relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftLayout);
      relativeParams.addRule(RelativeLayout.LEFT_OF, R.id.rightLayout);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        relativeParams.addRule(RelativeLayout.END_OF, R.id.leftLayout);
        relativeParams.addRule(RelativeLayout.START_OF, R.id.rightLayout);
      }
    }

    ParseUtils.loadUserAvatarImage(model.getUserIdForAvatar(), avatarImageView);
    dropDownMenu.restoreTranslations();

    // Cleared so a reused row shows no earlier transcript until the new message's load reports
    // one.
    transcription.setText("");
    gestureProgressBar.setVisibility(View.VISIBLE);
    gesture.setVisibility(View.VISIBLE);

    Utilities.setMessageTime(timeTextView, model.getDate());
    gesture.setOnLoadListener(new GestureView.OnLoadListener() {
      @Override
      public void onLoad(final String transcription) {
        // The view changes are posted to gesture's queue so they run on the UI thread, whatever
        // thread reports the load.
        gesture.post(new Runnable() {
          @Override
          public void run() {
            gesture.setVisibility(View.VISIBLE);
            gestureProgressBar.setVisibility(View.GONE);
            // Starts playback only if play is set, as it is after setIsLast.
            autoPlay();
            // An empty or null transcription keeps the empty text set earlier in bind.
            if (!TextUtils.isEmpty(transcription)) {
              MessageHolder.this.transcription.setText(transcription);
            }
            gesture.invalidate();
          }
        });
      }
    });
    boolean isNew = model.getIsNew();
    // The tick mark shows only for messages no longer flagged as new.
    if(isNew){
      tickMark.setVisibility(View.INVISIBLE);
    } else{
      tickMark.setVisibility(View.VISIBLE);
    }
    gesture.setMessage(model);
    dropDownMenu.onOptionChoose(new DropDownView.OnOptionChoose() {
      @Override
      public void onOptionChoose(DropDownView.Option option) {
        // IDs 0, 1 and 2 map to forward, transcript toggle and delete; any other ID does nothing.
        switch (option.ID) {
          case 0: {
            onForwardClick();
            break;
          }
          case 1: {
            onKeyClick();
            break;
          }
          case 2: {
            onTrashClick();
            break;
          }
        }
      }
    });
    gesture.setOnTextMessage(new GestureView.OnTextMessage() {
      @Override
      public void onTextMessageShow(String message) {
        // Line breaks are stripped so the message shows as one run of text before its size is
        // adjusted to fit.
        messageText.setText(message.replace("\n", "").replace("\r", ""));
        messageText.setVisibility(View.VISIBLE);
        Utilities.adjustTextSize(messageText);
      }

      @Override
      public void onTextMessageHide() {
        messageText.setVisibility(View.INVISIBLE);
        messageText.setText("");
      }
    });
  }

  /**
   * Each attach reloads the message into gesture and shows only the progress bar meanwhile. It
   * relies on bind having set the message and the load listener, and that listener is what shows
   * the gesture and hides the bar again.
   */
  @Override
  public void onAttach() {
    super.onAttach();
    gestureProgressBar.setVisibility(View.VISIBLE);
    gesture.setVisibility(View.INVISIBLE);
    messageText.setVisibility(View.INVISIBLE);
    gesture.loadMessage(false,semaphore);
  }

  @Override
  public void onStart() {
    // Text-only messages have no overlay to fade. The fade to alpha 0 over 150 ms is posted, and
    // the field is checked again inside the runnable because unbind can set it to null in the
    // meantime.
    if (!onlyText) {
      if (startBackground != null) {
        startBackground.post(new Runnable() {
          @Override
          public void run() {
            if (startBackground != null) {
              startBackground.animate().alpha(0).setDuration(150).start();
            }
          }
        });
      }

      Log.d("Animation", "start");
    }
  }

  @Override
  public void onNextGesture(int gestureIdx, int frameIdx) {
    Log.d("Animation", "next gesture: (gesture: " + gestureIdx + ", frame: " + frameIdx + ")");
  }

  @Override
  public void onNextFrame(int gestureIdx, int frameIdx) {
    Log.d("Animation", "next frame: (gesture: " + gestureIdx + ", frame: " + frameIdx + ")");
  }

  /**
   * While play is still set, the animation restarts in a posted runnable rather than from inside
   * this callback, and gesture is rechecked because unbind may have cleared it. Otherwise the
   * overlay fades back to full alpha over 150 ms.
   */
  @Override
  public void onEnd(boolean current) {
    if (play) {
      gesture.post(new Runnable() {
        @Override
        public void run() {
          if (gesture != null) {
            gesture.startAnimation(MessageHolder.this);
          }
        }
      });
    } else {
      if (!onlyText) {
        if (startBackground != null) {
          startBackground.post(new Runnable() {
            @Override
            public void run() {
              if (startBackground != null) {
                startBackground.animate().alpha(1).setDuration(150).start();
              }
            }
          });
        }
        Log.d("Animation", "end");
      }
    }
  }

  /**
   * An interrupted animation is not restarted; only the overlay fades back in.
   */
  @Override
  public void onInterrupt() {
    if (!onlyText) {
      if (startBackground != null) {
        startBackground.post(new Runnable() {
          @Override
          public void run() {
            if (startBackground != null) {
              startBackground.animate().alpha(1).setDuration(150).start();
            }
          }
        });
      }
    }
  }

  @Override
  public void onRefuse() {
    Log.d("Animation", "refuse");
  }

  /**
   * Removal is left to the EventBus subscriber, which receives the row's current adapter position
   * and the gesture view.
   */
  private void onTrashClick() {
    EventBus.getDefault().post(new EventMessageRemoved(getAdapterPosition(), gesture));
  }

  private void onForwardClick() {
    EventForwardMessage eventForwardMessage = new EventForwardMessage();
    eventForwardMessage.setGestureView(gesture);
    EventBus.getDefault().post(eventForwardMessage);
  }

  /**
   * Shows or hides the transcript; using GONE rather than INVISIBLE frees its space in the layout.
   */
  private void onKeyClick() {
    transcriptionLayout.setVisibility(
        transcriptionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
  }

  /**
   * The overlay is hidden at once, and the bind that follows sets play, so the message starts by
   * itself once it has loaded.
   */
  public void setIsLast() {
    isLast = true;
    if(!onlyText) {
      startBackground.setAlpha(0f);
    }
  }

  /**
   * Clears play first so onGestureClick takes its start branch, which sets play back to true. If
   * play is true before the call, playback is running and play is still true after it.
   */
  private void autoPlay() {
    if (play) {
      play = false;
      onGestureClick();
    }
  }
}
