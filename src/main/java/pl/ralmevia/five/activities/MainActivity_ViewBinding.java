/*
 * Wires MainActivity's two tabs and two sign-in buttons. For each id, it finds the required view,
 * casts it into the activity's field, keeps the view and sets a debounced click listener that
 * calls the matching handler. unbind undoes this in order: the fields first, then the listeners
 * and kept views, and the target last, whose null value marks the binding as spent.
 */
package pl.ralmevia.five.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Binds the two tabs and the two sign-in buttons with their click handlers.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Null once unbind has run; unbind checks it to refuse a second call.
   */
  protected T target;

  /**
   * Kept apart from the target's fields so that unbind can still detach the listeners after
   * clearing those fields.
   */
  private View loginTabView;

  private View registerTabView;

  private View facebookButtonView;

  private View twitterButtonView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description text only goes into the exception thrown when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.login_tab, "field 'loginTab' and method 'onLoginTabClick'");
    target.loginTab = Utils.castView(view, R.id.login_tab, "field 'loginTab'", Button.class);
    loginTabView = view;
    // The debouncing listener ignores a fast second tap, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_tab, "field 'registerTab' and method 'onRegisterTabClick'");
    target.registerTab = Utils.castView(view, R.id.register_tab, "field 'registerTab'", Button.class);
    registerTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_button, "field 'facebookButton' and method 'onFacebookClick'");
    target.facebookButton = Utils.castView(view, R.id.facebook_button, "field 'facebookButton'", Button.class);
    facebookButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter_button, "field 'twitterButton' and method 'onTwitterClick'");
    target.twitterButton = Utils.castView(view, R.id.twitter_button, "field 'twitterButton'", Button.class);
    twitterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTwitterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginTab = null;
    target.registerTab = null;
    target.facebookButton = null;
    target.twitterButton = null;

    loginTabView.setOnClickListener(null);
    loginTabView = null;
    registerTabView.setOnClickListener(null);
    registerTabView = null;
    facebookButtonView.setOnClickListener(null);
    facebookButtonView = null;
    twitterButtonView.setOnClickListener(null);
    twitterButtonView = null;

    this.target = null;
  }
}
