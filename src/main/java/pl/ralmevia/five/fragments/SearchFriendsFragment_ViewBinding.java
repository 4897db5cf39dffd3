/*
 * Connects a SearchFriendsFragment to its inflated layout. The constructor looks up the five views
 * the fragment uses and wires its three invite buttons to onFacebookSend, onTwitterSend and
 * onSmsSend. unbind undoes all of this, and the fragment's search callback relies on the results
 * field becoming null once it has run. A binding can be unbound only once.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class SearchFriendsFragment_ViewBinding<T extends SearchFriendsFragment> implements Unbinder {
  protected T target;

  /**
   * These three fields keep the clickable views so unbind can later remove their listeners.
   */
  private View view2131755222;

  private View view2131755223;

  private View view2131755224;

  @UiThread
  public SearchFriendsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id fails right here, and the string names the field in
    // that error.
    target.topLayout = Utils.findRequiredView(source, R.id.top_layout, "field 'topLayout'");
    target.middleLayout = Utils.findRequiredView(source, R.id.middle_layout, "field 'middleLayout'");
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
    target.results = Utils.findRequiredViewAsType(source, R.id.results, "field 'results'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.send_facebook, "method 'onFacebookSend'");
    view2131755222 = view;
    // The debouncing listener collapses rapid repeat taps into one call, so one burst of taps
    // opens a single share or SMS dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_twitter, "method 'onTwitterSend'");
    view2131755223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTwitterSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_sms, "method 'onSmsSend'");
    view2131755224 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSmsSend();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.topLayout = null;
    target.middleLayout = null;
    target.bottomLayout = null;
    target.results = null;
    target.progressBar = null;

    view2131755222.setOnClickListener(null);
    view2131755222 = null;
    view2131755223.setOnClickListener(null);
    view2131755223 = null;
    view2131755224.setOnClickListener(null);
    view2131755224 = null;

    this.target = null;
  }
}
