/*
 * Connects WebDialog's annotated members to the inflated layout. It looks up the web view for
 * content and sends OK clicks to onBtnOkClick through a listener that drops rapid repeats. unbind
 * reverses this and throws if called a second time.
 */
package pl.ralmevia.five.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class WebDialog_ViewBinding<T extends WebDialog> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener from the OK button.
   */
  private View view2131755524;

  @UiThread
  public WebDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'content'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onBtnOkClick'");
    view2131755524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;

    view2131755524.setOnClickListener(null);
    view2131755524 = null;

    this.target = null;
  }
}
