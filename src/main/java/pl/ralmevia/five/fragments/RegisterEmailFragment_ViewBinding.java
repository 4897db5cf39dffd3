/*
 * Binds the email-registration screen of a RegisterEmailFragment to its layout: two privacy links,
 * the email field and the register button. Each bound view gets a listener that forwards to a
 * method of the target. unbind clears the target's fields, detaches those listeners and drops the
 * target; a second unbind throws.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.TextViewNoUnderline;

public class RegisterEmailFragment_ViewBinding<T extends RegisterEmailFragment> implements Unbinder {
  protected T target;

  /**
   * Views are kept here so their listeners can be detached in unbind even after the target's
   * fields are cleared.
   */
  private View privacy1View;

  private View privacy2View;

  private View emailView;

  private View registerButtonView;

  @UiThread
  public RegisterEmailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy1' and method 'onPrivacyClick'");
    target.privacy1 = Utils.castView(view, R.id.privacy, "field 'privacy1'", TextViewNoUnderline.class);
    privacy1View = view;
    // DebouncingOnClickListener swallows a click that arrives right after another, so a quick
    // double tap runs onPrivacyClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy2, "field 'privacy2' and method 'onPrivacy2Click'");
    target.privacy2 = Utils.castView(view, R.id.privacy2, "field 'privacy2'", TextViewNoUnderline.class);
    privacy2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacy2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_email, "field 'email' and method 'onSearchEditTextFocusChange'");
    target.email = Utils.castView(view, R.id.input_email, "field 'email'", EditText.class);
    emailView = view;
    // The focus flag is ignored, so onSearchEditTextFocusChange runs on both focus gain and focus
    // loss.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onSearchEditTextFocusChange();
      }
    });
    // The register button is looked up only to attach its click listener and is not stored on the
    // target, so unbind has no target field to clear for it.
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterClick'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.privacy1 = null;
    target.privacy2 = null;
    target.email = null;

    privacy1View.setOnClickListener(null);
    privacy1View = null;
    privacy2View.setOnClickListener(null);
    privacy2View = null;
    emailView.setOnFocusChangeListener(null);
    emailView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;

    this.target = null;
  }
}
