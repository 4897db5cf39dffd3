/*
 * Connects a MessageHolder to the views of its row. The constructor finds each view by id, stores
 * it in the matching holder field and makes a click on the gesture view call onGestureClick.
 * unbind clears every field, detaches that click listener and drops the target, so the runnables
 * MessageHolder posts, which check for null, see the views as gone. A second unbind throws.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.DropDownView;
import pl.ralmevia.five.views.EditTextExtended;
import pl.ralmevia.five.views.GestureView;

public class MessageHolder_ViewBinding<T extends MessageHolder> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View viewGesture;

  @UiThread
  public MessageHolder_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing from the row or the
    // view has another type, so a layout mismatch shows up when the holder is created rather than
    // at first use.
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar_image_view, "field 'avatarImageView'", ImageView.class);
    target.transcriptionLayout = Utils.findRequiredView(source, R.id.message_transcript_layout, "field 'transcriptionLayout'");
    target.transcription = Utils.findRequiredViewAsType(source, R.id.message_transcript_text_view, "field 'transcription'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time_text_view, "field 'timeTextView'", TextView.class);
    target.gestureProgressBar = Utils.findRequiredViewAsType(source, R.id.gesture_progress_bar, "field 'gestureProgressBar'", ProgressBar.class);
    // The gesture view is looked up once as a plain View, cast for the field and reused for the
    // click listener.
    View view = Utils.findRequiredView(source, R.id.gesture, "field 'gesture' and method 'onGestureClick'");
    target.gesture = Utils.castView(view, R.id.gesture, "field 'gesture'", GestureView.class);
    viewGesture = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself, so a fast
    // double tap does not start and stop playback together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGestureClick();
      }
    });
    target.dropDownMenu = Utils.findRequiredViewAsType(source, R.id.dropDownMenu, "field 'dropDownMenu'", DropDownView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'messageText'", EditTextExtended.class);
    target.startBackground = Utils.findRequiredView(source, R.id.start_layout, "field 'startBackground'");
    target.tickMark = Utils.findRequiredViewAsType(source, R.id.tick_mark, "field 'tickMark'", ImageView.class);
    target.leftLayout = Utils.findRequiredView(source, R.id.leftLayout, "field 'leftLayout'");
    target.rightLayout = Utils.findRequiredView(source, R.id.rightLayout, "field 'rightLayout'");
    target.middleLayout = Utils.findRequiredView(source, R.id.middleLayout, "field 'middleLayout'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarImageView = null;
    target.transcriptionLayout = null;
    target.transcription = null;
    target.timeTextView = null;
    target.gestureProgressBar = null;
    target.gesture = null;
    target.dropDownMenu = null;
    target.messageText = null;
    target.startBackground = null;
    target.tickMark = null;
    target.leftLayout = null;
    target.rightLayout = null;
    target.middleLayout = null;

    // Removing the listener stops a late click from calling into a holder whose fields are already
    // null.
    viewGesture.setOnClickListener(null);
    viewGesture = null;

    this.target = null;
  }
}
