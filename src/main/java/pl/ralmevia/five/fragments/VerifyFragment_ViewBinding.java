/*
 * ButterKnife-style binder for VerifyFragment. It finds the required exit button in the root view
 * and routes its clicks through a debouncing listener to onExitClick. unbind detaches that
 * listener and drops both references. A second unbind throws.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class VerifyFragment_ViewBinding<T extends VerifyFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the listener it attached.
   */
  private View view2131755228;

  @UiThread
  public VerifyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if the layout has no button_exit. The text names the method in the error
    // message.
    view = Utils.findRequiredView(source, R.id.button_exit, "method 'onExitClick'");
    view2131755228 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    view2131755228.setOnClickListener(null);
    view2131755228 = null;

    this.target = null;
  }
}
