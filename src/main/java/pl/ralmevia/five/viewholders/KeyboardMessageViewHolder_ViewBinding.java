/*
 * Binds the holder's GifView and delete indicator by id, each lookup throwing with its field name
 * if the view is missing or of another type; unbind nulls both fields and the target.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.ui.gif.GifView;

public class KeyboardMessageViewHolder_ViewBinding<T extends KeyboardMessageViewHolder>
    implements Unbinder {
  protected T target;

  @UiThread
  public KeyboardMessageViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mGesture = Utils.findRequiredViewAsType(source, R.id.gesture_view, "field 'mGesture'", GifView.class);
    target.mDelIndicator = Utils.findRequiredViewAsType(source, R.id.del_indicator, "field 'mDelIndicator'", ImageView.class);
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so repeating it fails at once instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGesture = null;
    target.mDelIndicator = null;

    this.target = null;
  }
}
