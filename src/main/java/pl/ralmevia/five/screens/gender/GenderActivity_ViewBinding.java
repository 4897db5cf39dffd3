/*
 * Connects GenderActivity to its layout. The constructor looks up each required view, stores the
 * three widgets in the activity's fields and attaches debouncing click listeners that call the
 * activity's handlers. unbind later reverses all of it. The clickable views are kept in fields so
 * that unbind can detach their listeners.
 */
package pl.ralmevia.five.screens.gender;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.ui.gif.GifView;

public class GenderActivity_ViewBinding<T extends GenderActivity> implements Unbinder {
  protected T target;

  private View view2131755214;

  private View view2131755212;

  private View view2131755210;

  @UiThread
  public GenderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The avatar is both a bound field and a click target, so one lookup serves both. Its
    // description names the field and the method for the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.personalization_avatar, "field 'mAvatar' and method 'onGoToPersonalizationClick'");
    target.mAvatar = Utils.castView(view, R.id.personalization_avatar, "field 'mAvatar'", GifView.class);
    view2131755214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToPersonalizationClick();
      }
    });
    target.mGenderProgress = Utils.findRequiredViewAsType(source, R.id.gender_load, "field 'mGenderProgress'", ProgressBar.class);
    target.mGenderName = Utils.findRequiredViewAsType(source, R.id.gender_name, "field 'mGenderName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.gender_prev, "method 'onPrevGender'");
    view2131755212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevGender();
      }
    });
    view = Utils.findRequiredView(source, R.id.gender_next, "method 'onNextGender'");
    view2131755210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextGender();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one cleared target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAvatar = null;
    target.mGenderProgress = null;
    target.mGenderName = null;

    // The listeners capture target, so removing them stops them from holding the activity after
    // unbinding.
    view2131755214.setOnClickListener(null);
    view2131755214 = null;
    view2131755212.setOnClickListener(null);
    view2131755212 = null;
    view2131755210.setOnClickListener(null);
    view2131755210 = null;

    this.target = null;
  }
}
