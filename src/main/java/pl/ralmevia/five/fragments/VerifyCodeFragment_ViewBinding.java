/*
 * Stores the code input and the progress bar in the fragment's fields. Both buttons are also
 * stored and given debounced click listeners: btn_verify calls onVerifyClick() and
 * btn_verify_again calls onBackClick(). The two button views are held here as well, so unbind()
 * can remove their listeners, which capture the fragment, before it nulls every field and the
 * target.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class VerifyCodeFragment_ViewBinding<T extends VerifyCodeFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind() can detach the listener; the fragment holds the same view as btnVerify.
   */
  private View btnVerifyView;

  private View btnVerifyAgainView;

  @UiThread
  public VerifyCodeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.codeNumber = Utils.findRequiredViewAsType(source, R.id.input_number, "field 'codeNumber'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'btnVerify' and method 'onVerifyClick'");
    target.btnVerify = Utils.castView(view, R.id.btn_verify, "field 'btnVerify'", Button.class);
    btnVerifyView = view;
    // A click arriving before the previous click's posted re-enable has run is dropped, so a
    // double tap verifies once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVerifyClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_verify_again, "field 'btnVerifyAgain' and method 'onBackClick'");
    target.btnVerifyAgain = Utils.castView(view, R.id.btn_verify_again, "field 'btnVerifyAgain'", Button.class);
    btnVerifyAgainView = view;
    // The verify-again button runs onBackClick(), as the binding description records.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled last, so a second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.codeNumber = null;
    target.btnVerify = null;
    target.progressBar = null;
    target.btnVerifyAgain = null;

    // The listeners capture the fragment, so they are removed before the views are released.
    btnVerifyView.setOnClickListener(null);
    btnVerifyView = null;
    btnVerifyAgainView.setOnClickListener(null);
    btnVerifyAgainView = null;

    this.target = null;
  }
}
