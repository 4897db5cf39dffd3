/*
 * Finds the four views of a ContactsAllHolder row by id and assigns them to the holder's protected
 * fields: name, description, action button and icon. unbind sets all four back to null and drops
 * the target, so it can run only once per binding. A second call throws IllegalStateException.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;

public class ContactsAllHolder_ViewBinding<T extends ContactsAllHolder> implements Unbinder {
	protected T target;

	@UiThread
	public ContactsAllHolder_ViewBinding(final T target, final View source) {
		this.target = target;

		target.name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'name'", TextView.class);
		target.describe = Utils.findRequiredViewAsType(source, R.id.item_describe, "field 'describe'", TextView.class);
		target.actionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'actionButton'", ImageView.class);
		target.icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'icon'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		final T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.name = null;
		target.describe = null;
		target.actionButton = null;
		target.icon = null;

		this.target = null;
	}

}
