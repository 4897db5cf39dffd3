/*
 * Binds ContactsContentFragment's search field and list. It routes the field's editor action to
 * onSearchAction and each text change to onSearchTextChanged. The raw view and the watcher are
 * kept so unbind can detach both listeners after the target's fields are cleared.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class ContactsContentFragment_ViewBinding<T extends ContactsContentFragment> implements Unbinder {
  protected T target;

  /**
   * Kept for unbind, which nulls target.searchEditText before it removes the listeners.
   */
  private View searchEditTextView;

  private TextWatcher searchEditTextViewTextWatcher;

  @UiThread
  public ContactsContentFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves the field and both callbacks, so the error text names all three.
    view = Utils.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText' and methods 'onSearchAction' and 'onSearchTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.search_edit_text, "field 'searchEditText'", EditText.class);
    searchEditTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Returns the fragment's result, so its true reaches the platform and consumes the action.
        return target.onSearchAction();
      }
    });
    // Only onTextChanged forwards; the other two callbacks do nothing.
    searchEditTextViewTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearchTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchEditTextViewTextWatcher);
    // Throws if the layout lacks this id or the view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the fields and listeners were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchEditText = null;
    target.recyclerView = null;

    ((TextView) searchEditTextView).setOnEditorActionListener(null);
    ((TextView) searchEditTextView).removeTextChangedListener(searchEditTextViewTextWatcher);
    // Dropping the watcher after it is removed lets it and its captured target be collected.
    searchEditTextViewTextWatcher = null;
    searchEditTextView = null;

    this.target = null;
  }
}
