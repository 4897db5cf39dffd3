/*
 * Looks up the required recyclerView and stores it in ConversationContentFragment's field, then
 * clears it once in unbind.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Binds the message list of ConversationContentFragment.
 */
public class ConversationContentFragment_ViewBinding<T extends ConversationContentFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ConversationContentFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
