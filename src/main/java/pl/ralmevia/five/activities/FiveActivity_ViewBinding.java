package pl.ralmevia.five.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.PointerView;

/**
 * Connects FiveActivity's toolbar, content and navigator view fields to views found in the source
 * view. Three toolbar action views, left, left additional and right, each get a debouncing click
 * listener. All three call the single onToolbarActionClicked handler and pass the clicked view, so
 * the handler can tell them apart. The other thirteen fields are only assigned. unbind nulls all
 * sixteen fields, removes the three click listeners and clears target, so a second call throws
 * IllegalStateException.
 */
public class FiveActivity_ViewBinding<T extends FiveActivity> implements Unbinder {
  protected T target;

  /**
   * These three fields hold the views that received click listeners, so unbind can remove them.
   */
  private View view2131755043;

  private View view2131755044;

  private View view2131755045;

  @UiThread
  public FiveActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fields declared as plain View use findRequiredView without a cast. Typed fields use
    // findRequiredViewAsType with the expected class.
    target.toolbarOverlay = Utils.findRequiredView(source, R.id.toolbar_overlay, "field 'toolbarOverlay'");
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    view = Utils.findRequiredView(source, R.id.toolbarLeftAction, "field 'toolbarLeftAction' and method 'onToolbarActionClicked'");
    target.toolbarLeftAction = view;
    view2131755043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the view that was clicked. The handler uses it to tell the three toolbar actions
        // apart.
        target.onToolbarActionClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbarLeftAdditionalAction, "field 'toolbarLeftAdditionalAction' and method 'onToolbarActionClicked'");
    target.toolbarLeftAdditionalAction = view;
    view2131755044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarActionClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbarRightAction, "field 'toolbarRightAction' and method 'onToolbarActionClicked'");
    target.toolbarRightAction = view;
    view2131755045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarActionClicked(p0);
      }
    });
    target.toolbarRecipientAvatar = Utils.findRequiredViewAsType(source, R.id.toolbarRecipientAvatar, "field 'toolbarRecipientAvatar'", ImageView.class);
    target.toolbarRecipientName = Utils.findRequiredViewAsType(source, R.id.toolbarRecipientName, "field 'toolbarRecipientName'", TextView.class);
    target.toolbarAppLogo = Utils.findRequiredView(source, R.id.toolbarAppLogo, "field 'toolbarAppLogo'");
    target.toolbarExpansion = Utils.findRequiredViewAsType(source, R.id.toolbar_expansion, "field 'toolbarExpansion'", FrameLayout.class);
    target.mainFrame = Utils.findRequiredViewAsType(source, R.id.main_frame, "field 'mainFrame'", FrameLayout.class);
    target.navigator = Utils.findRequiredView(source, R.id.navigator, "field 'navigator'");
    // navigatorPointer must be a PointerView, not just any View, for this typed lookup.
    target.navigatorPointer = Utils.findRequiredViewAsType(source, R.id.navigator_pointer, "field 'navigatorPointer'", PointerView.class);
    target.navigatorHome = Utils.findRequiredView(source, R.id.navigator_home, "field 'navigatorHome'");
    target.navigatorShopping = Utils.findRequiredView(source, R.id.navigator_shopping, "field 'navigatorShopping'");
    target.navigatorContacts = Utils.findRequiredView(source, R.id.navigator_contacts, "field 'navigatorContacts'");
    target.navigatorSettings = Utils.findRequiredView(source, R.id.navigator_settings, "field 'navigatorSettings'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so unbind runs at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarOverlay = null;
    target.toolbar = null;
    target.toolbarLeftAction = null;
    target.toolbarLeftAdditionalAction = null;
    target.toolbarRightAction = null;
    target.toolbarRecipientAvatar = null;
    target.toolbarRecipientName = null;
    target.toolbarAppLogo = null;
    target.toolbarExpansion = null;
    target.mainFrame = null;
    target.navigator = null;
    target.navigatorPointer = null;
    target.navigatorHome = null;
    target.navigatorShopping = null;
    target.navigatorContacts = null;
    target.navigatorSettings = null;

    // Click listeners are removed before the references are dropped, so the toolbar views stop
    // calling into the activity.
    view2131755043.setOnClickListener(null);
    view2131755043 = null;
    view2131755044.setOnClickListener(null);
    view2131755044 = null;
    view2131755045.setOnClickListener(null);
    view2131755045 = null;

    // Clearing target makes any later unbind call hit the guard above.
    this.target = null;
  }
}
