/*
 * Stores the layout's required hello_text TextView in the fragment's helloText field, failing at
 * bind time if the id is absent or names a view of another type. unbind() nulls the field and then
 * the target, so a second call throws.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Binds the intro page's text view.
 */
public class FragmentHello_ViewBinding<T extends FragmentHello> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentHello_ViewBinding(T target, View source) {
    this.target = target;

    target.helloText = Utils.findRequiredViewAsType(source, R.id.hello_text, "field 'helloText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.helloText = null;

    this.target = null;
  }
}
