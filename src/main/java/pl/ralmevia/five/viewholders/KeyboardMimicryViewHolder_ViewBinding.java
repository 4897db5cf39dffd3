/*
 * Attaches a KeyboardMimicryViewHolder to its two image views: the constructor looks up the
 * gesture and delete-indicator views in the source view and stores them in the holder's fields,
 * and unbind later clears both fields and its own target reference.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class KeyboardMimicryViewHolder_ViewBinding<T extends KeyboardMimicryViewHolder>
    implements Unbinder {
  protected T target;

  @UiThread
  public KeyboardMimicryViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mMimicry = Utils.findRequiredViewAsType(source, pl.ralmevia.five.R.id.gesture_view,
        "field 'mMimicry'", ImageView.class);
    target.mDelIndicator = Utils.findRequiredViewAsType(source, R.id.del_indicator, "field 'mDelIndicator'", ImageView.class);
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMimicry = null;
    target.mDelIndicator = null;

    this.target = null;
  }
}
