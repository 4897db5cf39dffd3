/*
 * Binds InviteActivity's name and avatar fields and wires four buttons to its click methods. Each
 * button uses a DebouncingOnClickListener, which drops further clicks that arrive before the
 * previous one has been handled. The button views are kept in fields so unbind can detach their
 * listeners.
 */
package pl.ralmevia.five.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  protected T target;

  private View buttonExit;

  private View sendSms;

  private View sendTwitter;

  private View sendFacebook;

  @UiThread
  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.friendName = Utils.findRequiredViewAsType(source, R.id.friend_name, "field 'friendName'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_contact, "field 'imageView'", ImageView.class);
    // One temporary is reused for each button lookup. The required lookups throw if an ID is
    // missing, naming the method it was meant to call.
    View view;
    view = Utils.findRequiredView(source, R.id.button_exit, "method 'onExitClick'");
    buttonExit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_sms, "method 'onSmsSend'");
    sendSms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmsSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_twitter, "method 'onTwitterSend'");
    sendTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTwitterSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_facebook, "method 'onFacebookSend'");
    sendFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookSend();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.friendName = null;
    target.imageView = null;

    // Removing each listener stops the buttons from calling into the activity once its bindings
    // are cleared, and nulling the field releases the view.
    buttonExit.setOnClickListener(null);
    buttonExit = null;
    sendSms.setOnClickListener(null);
    sendSms = null;
    sendTwitter.setOnClickListener(null);
    sendTwitter = null;
    sendFacebook.setOnClickListener(null);
    sendFacebook = null;

    this.target = null;
  }
}
