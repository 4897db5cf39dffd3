/*
 * Connects SettingsPersonFragment to its views. The constructor finds each bound view in source
 * and assigns it to the fragment's fields. It then attaches click listeners that forward taps on
 * the password, name, surname, e-mail, sex and birthday rows to the matching fragment methods.
 * Each clicked view is also kept here so unbind can detach its listener. unbind nulls the
 * fragment's view fields, removes all six listeners and drops target, and a second call throws
 * IllegalStateException.
 */
package pl.ralmevia.five.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

/**
 * Fragment's view binding
 */
@SuppressWarnings("unchecked")
public class SettingsPersonFragment_ViewBinding<T extends SettingsPersonFragment> implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    /**
     * Each of these six fields keeps one clicked row for unbind: view2131755416 password,
     * view2131755411 name, view2131755412 surname, view2131755414 e-mail, view2131755420 sex,
     * view2131755418 birthday.
     */
    private View view2131755416;

    private View view2131755411;

    private View view2131755412;

    private View view2131755414;

    private View view2131755420;

    private View view2131755418;

    @UiThread
    public SettingsPersonFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the error reported when the view cannot be
        // found.
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'nameTextView'", TextView.class);
        target.surnameTextView = Utils.findRequiredViewAsType(source, R.id.surname_text_view, "field 'surnameTextView'", TextView.class);
        target.emailTextView = Utils.findRequiredViewAsType(source, R.id.email_text_view, "field 'emailTextView'", TextView.class);
        // The password layout is both a bound field and a click target, so a single lookup fills
        // both.
        view = Utils.findRequiredView(source, R.id.password_layout, "field 'passwordLayout' and method 'onPasswordLayoutClick'");
        target.passwordLayout = view;
        view2131755416 = view;
        // The listener captures target, so it keeps the fragment reachable from the view until
        // unbind clears it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPasswordLayoutClick();
            }
        });
        target.passwordTextView = Utils.findRequiredViewAsType(source, R.id.password_text_view, "field 'passwordTextView'", TextView.class);
        target.birthdayTextView = Utils.findRequiredViewAsType(source, R.id.birthday_text_view, "field 'birthdayTextView'", TextView.class);
        target.sexTextView = Utils.findRequiredViewAsType(source, R.id.sex_text_view, "field 'sexTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.name_layout, "method 'onNameLayoutClick'");
        view2131755411 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNameLayoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.surname_layout, "method 'onSurnameLayoutClick'");
        view2131755412 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSurnameLayoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.email_layout, "method 'onEmailLayoutClick'");
        view2131755414 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailLayoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.sex_layout, "method 'onSexLayoutClick'");
        view2131755420 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSexLayoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.birthday_layout, "method 'onBirthdayLayoutClick'");
        view2131755418 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBirthdayLayoutClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, which would otherwise dereference views that were
        // already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nameTextView = null;
        target.surnameTextView = null;
        target.emailTextView = null;
        target.passwordLayout = null;
        target.passwordTextView = null;
        target.birthdayTextView = null;
        target.sexTextView = null;

        // Removing the listeners drops the captured fragment reference from each view.
        view2131755416.setOnClickListener(null);
        view2131755416 = null;
        view2131755411.setOnClickListener(null);
        view2131755411 = null;
        view2131755412.setOnClickListener(null);
        view2131755412 = null;
        view2131755414.setOnClickListener(null);
        view2131755414 = null;
        view2131755420.setOnClickListener(null);
        view2131755420 = null;
        view2131755418.setOnClickListener(null);
        view2131755418 = null;

        this.target = null;
    }
}
