/*
 * Looks up the two views of a CategoryItemViewHolder row by id and stores them in the holder's
 * bound fields, then clears those fields on unbind. Because unbind also drops target, a second
 * call throws IllegalStateException.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.ui.gif.GifView;

public class CategoryItemViewHolder_ViewBinding<T extends CategoryItemViewHolder> implements Unbinder {
	protected T target;

	@UiThread
	public CategoryItemViewHolder_ViewBinding(final T target, final View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type, and the
		// quoted field name appears in that error.
		target.mItemImage = Utils.findRequiredViewAsType(source, R.id.personalization_item_iv, "field 'mItemImage'", GifView.class);
		target.mItemSelection = Utils.findRequiredViewAsType(source, R.id.personalization_item_selected_iv, "field 'mItemSelection'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		final T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mItemImage = null;
		target.mItemSelection = null;

		this.target = null;
	}

}
