package pl.ralmevia.five.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * SettingsContentFragment re-declares viewPager, so both its own field and MainFrameFragment's
 * (bound by the super binding) hold the pager.
 */
public class SettingsContentFragment_ViewBinding<T extends SettingsContentFragment> extends MainFrameFragment_ViewBinding<T> {
  @UiThread
  public SettingsContentFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // Read before super.unbind, which clears this.target and throws if already cleared.
    T target = this.target;
    super.unbind();

    // Clears the subclass's own viewPager; the super call cleared the inherited one.
    target.viewPager = null;
  }
}
