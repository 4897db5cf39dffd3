/*
 * Fills HelloActivity's four view fields by resource ID from the given source view, and clears
 * them again on unbind. Each lookup is required, so a missing or wrongly typed view throws, and
 * the quoted field name goes into the error.
 */
package pl.ralmevia.five.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.five.views.GestureView;
import pl.ralmevia.five.views.PointerDotView;

public class HelloActivity_ViewBinding<T extends HelloActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HelloActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.view = Utils.findRequiredView(source, R.id.coordinator_layout, "field 'view'");
    target.helloPager = Utils.findRequiredViewAsType(source, R.id.hello_pager, "field 'helloPager'", ViewPager.class);
    target.pointerDotView = Utils.findRequiredViewAsType(source, R.id.pointer, "field 'pointerDotView'", PointerDotView.class);
    target.circleHelloImage = Utils.findRequiredViewAsType(source, R.id.circle_hello_image, "field 'circleHelloImage'", GestureView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding works once: it nulls target at the end, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view = null;
    target.helloPager = null;
    target.pointerDotView = null;
    target.circleHelloImage = null;

    this.target = null;
  }
}
