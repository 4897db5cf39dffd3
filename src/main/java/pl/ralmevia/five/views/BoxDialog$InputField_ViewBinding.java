/*
 * Connects a BoxDialog.InputField to the views of one inflated input layout. The constructor looks
 * up the input layout, edit text and radio group by id, each of them optional, so a layout lacking
 * one leaves that field null. unbind clears all three and the target, and a second unbind throws
 * IllegalStateException.
 */
package pl.ralmevia.five.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class BoxDialog$InputField_ViewBinding<T extends BoxDialog.InputField> implements Unbinder {
  protected T target;

  @UiThread
  public BoxDialog$InputField_ViewBinding(T target, View source) {
    this.target = target;

    target.layout = Utils.findOptionalViewAsType(source, R.id.input_layout, "field 'layout'", TextInputLayout.class);
    target.editText = Utils.findOptionalViewAsType(source, R.id.input, "field 'editText'", TextInputEditText.class);
    target.radioGroup = Utils.findOptionalViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.editText = null;
    target.radioGroup = null;

    this.target = null;
  }
}
