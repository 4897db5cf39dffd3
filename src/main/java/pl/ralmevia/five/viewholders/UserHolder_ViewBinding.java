/*
 * Connects a UserHolder to its row: the constructor finds the icon, name, description and
 * action-button views by id and fails if one is missing or has another type. unbind clears the
 * four fields and the target, and throws if it has already run.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class UserHolder_ViewBinding<T extends UserHolder> implements Unbinder {
  protected T target;

  @UiThread
  public UserHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'name'", TextView.class);
    // describe and actionButton are only shown, hidden or clicked, so they stay plain Views.
    target.describe = Utils.findRequiredView(source, R.id.item_describe, "field 'describe'");
    target.actionButton = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.name = null;
    target.describe = null;
    target.actionButton = null;

    this.target = null;
  }
}
