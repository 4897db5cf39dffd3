/*
 * Binds a TextMessageActivity's views and click handlers from an inflated view tree, and undoes
 * that binding in unbind. The constructor looks up each required view by id in the source view,
 * stores it in a field of the target, and sends clicks on the accept and exit views to the
 * target's handlers. It keeps those two clickable views so unbind can detach their listeners
 * later. unbind may run only once after construction, because a second call finds no target and
 * throws.
 */
package pl.ralmevia.five.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class TextMessageActivity_ViewBinding<T extends TextMessageActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind call is detected.
   */
  protected T target;

  private View view2131755252;

  private View view2131755248;

  @UiThread
  public TextMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.message = Utils.findRequiredViewAsType(source, R.id.message_edit_text, "field 'message'", EditText.class);
    view = Utils.findRequiredView(source, R.id.accept_button, "field 'acceptButton' and method 'onAcceptClick'");
    target.acceptButton = Utils.castView(view, R.id.accept_button, "field 'acceptButton'", TextView.class);
    view2131755252 = view;
    // The debouncing listener collapses rapid repeated clicks into a single handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
    target.mainView = Utils.findRequiredView(source, R.id.main_frame, "field 'mainView'");
    target.circle = Utils.findRequiredView(source, R.id.message_bg, "field 'circle'");
    target.circleContent = Utils.findRequiredView(source, R.id.circle_content, "field 'circleContent'");
    view = Utils.findRequiredView(source, R.id.exit_button, "method 'onExitClick'");
    view2131755248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the null check and all the clearing work on one reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.message = null;
    target.acceptButton = null;
    target.mainView = null;
    target.circle = null;
    target.circleContent = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // anonymous listeners that capture the target.
    view2131755252.setOnClickListener(null);
    view2131755252 = null;
    view2131755248.setOnClickListener(null);
    view2131755248 = null;

    this.target = null;
  }
}
