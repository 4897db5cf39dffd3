/*
 * Binds ChooseRecipientFragment's views and listeners from the inflated source view, after the
 * parent binding does its own part. The constructor looks up each required view, stores it in the
 * target's fields, and attaches a click listener and a text watcher that call back into the
 * fragment. It keeps both views and the watcher so that unbind can detach them and clear the
 * fields.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class ChooseRecipientFragment_ViewBinding<T extends ChooseRecipientFragment> extends ContactsBaseFragment_ViewBinding<T> {
  private View view2131755202;
  private TextWatcher view2131755202TextWatcher;
  private View view2131755203;

  @UiThread
  public ChooseRecipientFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredView throws when the id is absent, naming the quoted field and method in its
    // message; castView throws when the view isn't an ImageView.
    view = Utils.findRequiredView(source, R.id.search_image_view, "field 'searchImageView' and method 'onSearchIconClick'");
    target.searchImageView = Utils.castView(view, R.id.search_image_view, "field 'searchImageView'", ImageView.class);
    view2131755203 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession before it
    // calls onSearchIconClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText' and method 'onSearchTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.search_edit_text, "field 'searchEditText'", TextInputEditText.class);
    view2131755202 = view;
    // Only onTextChanged forwards anything, and it passes just the new text; the other two
    // callbacks are empty.
    view2131755202TextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(view2131755202TextWatcher);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.searchBarLayout = Utils.findRequiredViewAsType(source, R.id.search_bar_layout, "field 'searchBarLayout'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Target is read into a local before super.unbind(), so the field clearing below works on that
    // local.
    T target = this.target;
    super.unbind();

    target.searchImageView = null;
    target.searchEditText = null;
    target.recyclerView = null;
    target.searchBarLayout = null;
    target.toolbar = null;

    // Listeners are detached from the stored views so that they stop calling into the unbound
    // fragment.
    view2131755203.setOnClickListener(null);
    view2131755203 = null;
    ((TextView) view2131755202).removeTextChangedListener(view2131755202TextWatcher);
    view2131755202TextWatcher = null;
    view2131755202 = null;
  }
}
