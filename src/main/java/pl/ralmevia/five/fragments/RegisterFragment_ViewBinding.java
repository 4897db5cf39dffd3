/*
 * Binds a RegisterFragment to its layout: two privacy links, a progress bar, the first name,
 * surname and password fields, and the register button. Clicks go through debouncing listeners to
 * the target's click handlers. Focus changes call the target's focus handlers without their state.
 * unbind clears every target field, detaches each listener and drops the target, so it can run
 * only once.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.TextViewNoUnderline;

public class RegisterFragment_ViewBinding<T extends RegisterFragment> implements Unbinder {
  protected T target;

  /**
   * Views are kept here so unbind can detach their listeners; progressBar carries no listener and
   * lives only on the target.
   */
  private View privacy1View;

  private View privacy2View;

  private View firstnameView;

  private View surnameView;

  private View passwordView;

  private View registerButtonView;

  @UiThread
  public RegisterFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView throws with the quoted description if the layout lacks the id, and
    // castView fails the same way when the view is not of the expected class.
    view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy1' and method 'onPrivacyClick'");
    target.privacy1 = Utils.castView(view, R.id.privacy, "field 'privacy1'", TextViewNoUnderline.class);
    privacy1View = view;
    // A click that follows another too closely is dropped by DebouncingOnClickListener, so a
    // double tap opens one dialog.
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
    // The progress bar is found and cast in one step because it needs no listener.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.register_progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.input_firstname, "field 'firstname' and method 'onFirstnameFocusChange'");
    target.firstname = Utils.castView(view, R.id.input_firstname, "field 'firstname'", EditText.class);
    firstnameView = view;
    // p1, the new focus state, is not passed on, so onFirstnameFocusChange and its surname and
    // password counterparts run on both gain and loss and toggle their own flags.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFirstnameFocusChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_surname, "field 'surname' and method 'onSurnameFocusChange'");
    target.surname = Utils.castView(view, R.id.input_surname, "field 'surname'", EditText.class);
    surnameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onSurnameFocusChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_password, "field 'password' and method 'onPasswordFocusChange'");
    target.password = Utils.castView(view, R.id.input_password, "field 'password'", EditText.class);
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPasswordFocusChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "field 'registerButton' and method 'onRegisterClick'");
    target.registerButton = Utils.castView(view, R.id.register_button, "field 'registerButton'", Button.class);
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
    // unbind may run only once; it sets target to null at the end, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's view fields lets RegisterFragment detect an unbound screen, as its
    // sign-up callback does by checking firstname.
    target.privacy1 = null;
    target.privacy2 = null;
    target.progressBar = null;
    target.firstname = null;
    target.surname = null;
    target.password = null;
    target.registerButton = null;

    // Removing the listeners stops the views from calling back into the fragment.
    privacy1View.setOnClickListener(null);
    privacy1View = null;
    privacy2View.setOnClickListener(null);
    privacy2View = null;
    firstnameView.setOnFocusChangeListener(null);
    firstnameView = null;
    surnameView.setOnFocusChangeListener(null);
    surnameView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;

    this.target = null;
  }
}
