/*
 * Connects a LogInFragment to the views of its layout. It finds the privacy link, user and
 * password fields, progress bar and login button under a root view and stores them on the target.
 * It routes clicks and focus changes to the target's handler methods. unbind undoes this: it
 * clears the target's fields, detaches each listener and drops the target, and it may be called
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

public class LogInFragment_ViewBinding<T extends LogInFragment> implements Unbinder {
  protected T target;

  /**
   * Each view that has a listener is held here as well as on the target, so unbind can still
   * detach the listener after the target's fields are cleared; the progress bar has no listener
   * and is kept only on the target.
   */
  private View privacyView;

  private View userView;

  private View passwordView;

  private View loginButtonView;

  @UiThread
  public LogInFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with the quoted description in its message, if the id is absent
    // from source; castView then checks the view's class before the field is assigned.
    view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy' and method 'onPrivacyClick'");
    target.privacy = Utils.castView(view, R.id.privacy, "field 'privacy'", TextViewNoUnderline.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_user, "field 'user' and method 'onInputLoginFocusChange'");
    target.user = Utils.castView(view, R.id.input_user, "field 'user'", EditText.class);
    userView = view;
    // The focus flag p1 is dropped, so onInputLoginFocusChange runs on both gaining and losing
    // focus and must work out the state itself.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onInputLoginFocusChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_password, "field 'password' and method 'onInputPasswordFocusChange'");
    target.password = Utils.castView(view, R.id.input_password, "field 'password'", EditText.class);
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onInputPasswordFocusChange();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the last step below sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.privacy = null;
    target.user = null;
    target.password = null;
    target.progressBar = null;
    target.loginButton = null;

    privacyView.setOnClickListener(null);
    privacyView = null;
    userView.setOnFocusChangeListener(null);
    userView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;

    this.target = null;
  }
}
