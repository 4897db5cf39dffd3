/*
 * Looks up each annotated view of a PersonalizationActivity in the source view by id, casts it and
 * stores it in the matching field. The two arrow buttons get debounced click listeners that call
 * onNextCategory and onPreviousCategory. unbind reverses all of this and may run only once per
 * binding.
 */
package pl.ralmevia.five.screens.personalization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.ui.gif.GifView;

public class PersonalizationActivity_ViewBinding<T extends PersonalizationActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the button view so unbind can detach its listener after the target's fields are cleared.
   */
  private View view2131755240;

  private View view2131755239;

  @UiThread
  public PersonalizationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails when the id is absent from the source; the description string names the field and the
    // method for that error.
    view = Utils.findRequiredView(source, R.id.personalization_category_right_button, "field 'rightArrow' and method 'onNextCategory'");
    target.rightArrow = Utils.castView(view, R.id.personalization_category_right_button, "field 'rightArrow'", ImageButton.class);
    view2131755240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextCategory();
      }
    });
    view = Utils.findRequiredView(source, R.id.personalization_category_left_button, "field 'leftArrow' and method 'onPreviousCategory'");
    target.leftArrow = Utils.castView(view, R.id.personalization_category_left_button, "field 'leftArrow'", ImageButton.class);
    view2131755239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousCategory();
      }
    });
    target.gifView = Utils.findRequiredViewAsType(source, R.id.personalization_avatar, "field 'gifView'", GifView.class);
    target.mCategory = Utils.findRequiredViewAsType(source, R.id.personalization_category_tv, "field 'mCategory'", TextView.class);
    target.mListIndicator = Utils.findRequiredView(source, R.id.list_indicator, "field 'mListIndicator'");
    target.mCategoryItems = Utils.findRequiredViewAsType(source, R.id.personalization_items_rv, "field 'mCategoryItems'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rightArrow = null;
    target.leftArrow = null;
    target.gifView = null;
    target.mCategory = null;
    target.mListIndicator = null;
    target.mCategoryItems = null;

    // Removing the listeners drops their references to the target, so the activity is not kept
    // reachable through the buttons.
    view2131755240.setOnClickListener(null);
    view2131755240 = null;
    view2131755239.setOnClickListener(null);
    view2131755239 = null;

    this.target = null;
  }
}
