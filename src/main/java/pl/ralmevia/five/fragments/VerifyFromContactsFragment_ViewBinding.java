/*
 * ButterKnife-style binder for VerifyFromContactsFragment. The required btn_verify view is stored
 * in the fragment's verifyView field and also gets a debouncing click listener that calls
 * onVerifyClick. unbind clears the field, removes the listener and drops the target. A second
 * unbind throws IllegalStateException.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class VerifyFromContactsFragment_ViewBinding<T extends VerifyFromContactsFragment> implements Unbinder {
  protected T target;

  /**
   * A second reference to the button, kept so that unbind can detach the listener after verifyView
   * is cleared.
   */
  private View view2131755436;

  @UiThread
  public VerifyFromContactsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click method. If the view is missing, binding fails
    // and the message names both.
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'verifyView' and method 'onVerifyClick'");
    target.verifyView = view;
    view2131755436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.verifyView = null;

    view2131755436.setOnClickListener(null);
    view2131755436 = null;

    this.target = null;
  }
}
