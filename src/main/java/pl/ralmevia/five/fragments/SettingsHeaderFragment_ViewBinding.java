/*
 * Looks up each view field of SettingsHeaderFragment by id in the given root view, and sends
 * camera button clicks to onCameraButtonClick. Each lookup throws if the view is missing or has
 * the wrong type. unbind clears the same fields and the listener, and may be called only once.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.PointerView;

public class SettingsHeaderFragment_ViewBinding<T extends SettingsHeaderFragment> implements Unbinder {
  protected T target;

  /**
   * The camera button is kept here so unbind can remove its click listener.
   */
  private View view2131755393;

  @UiThread
  public SettingsHeaderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.headerRL = Utils.findRequiredViewAsType(source, R.id.header, "field 'headerRL'", RelativeLayout.class);
    target.navigatorPointer = Utils.findRequiredViewAsType(source, R.id.navigator_pointer, "field 'navigatorPointer'", PointerView.class);
    target.navigatorPerson = Utils.findRequiredView(source, R.id.navigator_person, "field 'navigatorPerson'");
    target.navigatorRegulations = Utils.findRequiredView(source, R.id.navigator_regulations, "field 'navigatorRegulations'");
    target.navigatorPrivacy = Utils.findRequiredView(source, R.id.navigator_privacy, "field 'navigatorPrivacy'");
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_image_view, "field 'userAvatar'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.user_image_progress_bar, "field 'progressBar'", ProgressBar.class);
    view2131755393 = Utils.findRequiredView(source, R.id.camera_button, "field 'cameraButton' and method 'onCameraButtonClick'");
    target.cameraButton = view2131755393;

    // DebouncingOnClickListener ignores a second click that comes too soon after the first, so the
    // popup menu is not opened twice by a double tap.
    view2131755393.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerRL = null;
    target.navigatorPointer = null;
    target.navigatorPerson = null;
    target.navigatorRegulations = null;
    target.navigatorPrivacy = null;
    target.userAvatar = null;
    target.progressBar = null;
    target.cameraButton = null;

    // Removing the listener stops the view from holding the fragment through target.
    view2131755393.setOnClickListener(null);
    view2131755393 = null;

    this.target = null;
  }
}
