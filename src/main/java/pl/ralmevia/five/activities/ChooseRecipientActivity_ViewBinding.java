package pl.ralmevia.five.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Connects ChooseRecipientActivity's annotated fields and handlers to views found in the source
 * view, and undoes this in unbind. The constructor looks up each view by id and assigns it to the
 * activity. It attaches a debouncing click listener to the search icon and a TextWatcher that
 * forwards text changes to onSearchTextChanged. It keeps the two listened views and the watcher so
 * unbind can detach exactly what it added. unbind must be called at most once; a second call
 * throws IllegalStateException.
 */
public class ChooseRecipientActivity_ViewBinding<T extends ChooseRecipientActivity> implements Unbinder {
  protected T target;

  /**
   * The views that have listeners attached, held so that unbind can detach them.
   */
  private View view2131755203;

  private View view2131755202;

  /**
   * Held because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher view2131755202TextWatcher;

  @UiThread
  public ChooseRecipientActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mainFrame = Utils.findRequiredViewAsType(source, R.id.main_frame, "field 'mainFrame'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.search_image_view, "field 'searchImageView' and method 'onSearchIconClick'");
    target.searchImageView = Utils.castView(view, R.id.search_image_view, "field 'searchImageView'", ImageView.class);
    view2131755203 = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks before calling
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_edit_text, "field 'searchEditText' and method 'onSearchTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.search_edit_text, "field 'searchEditText'", TextInputEditText.class);
    view2131755202 = view;
    view2131755202TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged is forwarded; the other two TextWatcher callbacks are intentionally
        // empty.
        target.onSearchTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131755202TextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainFrame = null;
    target.searchImageView = null;
    target.searchEditText = null;

    // Listeners are detached before the references are dropped, so the views no longer call back
    // into the activity.
    view2131755203.setOnClickListener(null);
    view2131755203 = null;
    ((TextView) view2131755202).removeTextChangedListener(view2131755202TextWatcher);
    view2131755202TextWatcher = null;
    view2131755202 = null;

    // Clearing target arms the guard above against a second unbind.
    this.target = null;
  }
}
