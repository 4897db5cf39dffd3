/*
 * Wires a CreateMessageContentFragment to its inflated layout. The constructor looks up each
 * required view in source, stores the preview, the expressions row and the pager in the fragment's
 * fields, and gives three views debounced click listeners that call the fragment's preview, text
 * and send handlers. The clicked views are also held here, because unbind() must detach their
 * listeners before it nulls every field and finally the target.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.GestureView;

/**
 * Binds the preview, the expressions row, the category pager and the buttons of
 * CreateMessageContentFragment.
 */
public class CreateMessageContentFragment_ViewBinding<T extends CreateMessageContentFragment> implements Unbinder {
  protected T target;

  /**
   * viewGesture, viewText and viewSend exist only for unbind(). The text and send buttons have no
   * field in the fragment, so this is the only place that still holds them.
   */
  private View viewGesture;

  private View viewText;

  private View viewSend;

  @UiThread
  public CreateMessageContentFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, quoting this description, if the layout has
    // no such id, so a renamed id fails at bind time.
    view = Utils.findRequiredView(source, R.id.gesture_view, "field 'gestureView' and method 'onPreviewClick'");
    // castView checks that the same view really is a GestureView before it is stored.
    target.gestureView = Utils.castView(view, R.id.gesture_view, "field 'gestureView'", GestureView.class);
    viewGesture = view;
    // Debounced: a second click is dropped if it arrives before the main thread has run the
    // re-enable posted by the first, so a quick double tap opens the preview once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviewClick();
      }
    });
    target.mimicriesLayout = Utils.findRequiredViewAsType(source, R.id.mimicries_layout, "field 'mimicriesLayout'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.text_button, "method 'onTextClick'");
    viewText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_button, "method 'onSendClick'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled as the last step, so a second unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gestureView = null;
    target.mimicriesLayout = null;
    target.viewPager = null;

    // Each listener captures the fragment, so removing it drops that reference along with the
    // view.
    viewGesture.setOnClickListener(null);
    viewGesture = null;
    viewText.setOnClickListener(null);
    viewText = null;
    viewSend.setOnClickListener(null);
    viewSend = null;

    this.target = null;
  }
}
