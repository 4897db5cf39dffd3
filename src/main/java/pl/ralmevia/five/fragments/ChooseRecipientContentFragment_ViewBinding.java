package pl.ralmevia.five.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Binds the list of ChooseRecipientContentFragment on top of the base fragment's bindings.
 */
public class ChooseRecipientContentFragment_ViewBinding<T extends ChooseRecipientContentFragment> extends ContactsBaseFragment_ViewBinding<T> {
  @UiThread
  public ChooseRecipientContentFragment_ViewBinding(T target, View source) {
    // The base fragment's bindings are made first.
    super(target, source);

    // Throws when the layout lacks the id or the view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  /**
   * Target is read before super.unbind, which clears this.target.
   */
  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    // Uses the target read before super.unbind cleared this.target.
    target.recyclerView = null;
  }
}
