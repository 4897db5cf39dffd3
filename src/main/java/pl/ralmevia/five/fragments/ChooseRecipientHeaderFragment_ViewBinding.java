/*
 * Wires the search icon and search text field of a ChooseRecipientHeaderFragment to the fragment's
 * fields and callbacks, and undoes that wiring in unbind. The constructor looks up each required
 * view and casts it into the target's field. It keeps the raw view and its listener so unbind can
 * detach them later, then attaches a debounced click listener and a text watcher. unbind can
 * succeed only once, because it clears target at the end and a second call finds it null.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Binds the search field and icon of ChooseRecipientHeaderFragment with their callbacks.
 */
public class ChooseRecipientHeaderFragment_ViewBinding<T extends ChooseRecipientHeaderFragment> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; null here means the bindings are
   * already released.
   */
  protected T target;

  /**
   * Kept so unbind can still reach the view after the target's field has been nulled.
   */
  private View viewSearchImage;

  private View viewSearchText;

  /**
   * Held so removeTextChangedListener gets this exact instance; a new watcher would not match the
   * registered one.
   */
  private TextWatcher viewSearchTextTextWatcher;

  @UiThread
  public ChooseRecipientHeaderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.search_image_view, "field 'searchImageView' and method 'onSearchIconClick'");
    target.searchImageView = Utils.castView(view, R.id.search_image_view, "field 'searchImageView'", ImageView.class);
    viewSearchImage = view;
    // The debouncing listener keeps a burst of taps from calling onSearchIconClick once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText' and method 'onSearchTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.search_edit_text, "field 'searchEditText'", TextInputEditText.class);
    viewSearchText = view;
    // Only onTextChanged forwards; the other two callbacks are no-ops.
    viewSearchTextTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewSearchTextTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because the views below were already released on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchImageView = null;
    target.searchEditText = null;

    // Detaching the listener drops its reference to target, so the view no longer reaches a
    // fragment that is gone.
    viewSearchImage.setOnClickListener(null);
    viewSearchImage = null;
    ((TextView) viewSearchText).removeTextChangedListener(viewSearchTextTextWatcher);
    viewSearchTextTextWatcher = null;
    viewSearchText = null;

    this.target = null;
  }
}
