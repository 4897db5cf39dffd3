/*
 * Stores the layout's title TextView and its ObservableWebView content in the fragment's textView
 * and content fields. If either id is missing or names a view of another type, binding throws.
 * unbind() nulls both fields and then the target, so a second call throws IllegalStateException.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.ObservableWebView;

public class SettingsPrivacyFragment_ViewBinding<T extends SettingsPrivacyFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SettingsPrivacyFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'textView'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ObservableWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textView = null;
    target.content = null;

    this.target = null;
  }
}
