package pl.ralmevia.five.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class BoxDialog_ViewBinding<T extends BoxDialog> implements Unbinder {
  protected T target;

  private View view2131755277;

  private View view2131755278;

  private View view2131755279;

  @UiThread
  public BoxDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.box_save, "field 'btnSave' and method 'onSaveClick'");
    target.btnSave = Utils.castView(view, R.id.box_save, "field 'btnSave'", Button.class);
    view2131755277 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.box_yes, "field 'btnYes' and method 'onYesClick'");
    target.btnYes = Utils.castView(view, R.id.box_yes, "field 'btnYes'", Button.class);
    view2131755278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.box_no, "field 'btnNo' and method 'onNoClick'");
    target.btnNo = Utils.castView(view, R.id.box_no, "field 'btnNo'", Button.class);
    view2131755279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoClick();
      }
    });
    target.fieldsLayout = Utils.findRequiredViewAsType(source, R.id.fields_layout, "field 'fieldsLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSave = null;
    target.btnYes = null;
    target.btnNo = null;
    target.fieldsLayout = null;

    view2131755277.setOnClickListener(null);
    view2131755277 = null;
    view2131755278.setOnClickListener(null);
    view2131755278 = null;
    view2131755279.setOnClickListener(null);
    view2131755279 = null;

    this.target = null;
  }
}
