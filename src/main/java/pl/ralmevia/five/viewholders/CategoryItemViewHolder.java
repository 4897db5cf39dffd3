/*
 * Binds a CategoryItem to a list row: it draws the item's SVG in a GifView, passes row clicks with
 * the item and its position to an optional item handler, and shows or hides a selection mark using
 * an optional selection function. Both handlers are set through chainable setters and read only
 * inside bind, so they must be set before bind for that row to use them.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import io.reactivex.functions.Function;

import pl.ralmevia.five.R;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.ui.adapter.ItemHolder;
import pl.ralmevia.ui.gif.GifView;

/**
 * Item view holder.
 */
public class CategoryItemViewHolder extends ItemHolder<CategoryItem> {

    /**
     * Assigned by CategoryItemViewHolder_ViewBinding, as is mItemSelection below; both stay null
     * until that binding has run.
     */
    @BindView(R.id.personalization_item_iv)
    GifView mItemImage;

    @BindView(R.id.personalization_item_selected_iv)
    ImageView mItemSelection;

    @Nullable
    private ItemHandlerPosition<CategoryItem> itemHandler;

    @Nullable
    private Function<CategoryItem, Boolean> selectionHandler;

    public CategoryItemViewHolder(final View v) {
        super(v);
    }

    /**
     * Sets handler for item clicks.
     *
     * @param itemHandler Handler for item view clicks.
     * @return This object.
     */
    public CategoryItemViewHolder setItemHandler(@Nullable final ItemHandlerPosition<CategoryItem> itemHandler) {
        this.itemHandler = itemHandler;
        return this;
    }

    /**
     * Sets handler for selection check.
     *
     * @param selectionHandler Handler for selection check.
     * @return This object.
     */
    public CategoryItemViewHolder setSelectionHandler(@Nullable final Function<CategoryItem, Boolean> selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    @Override
    public void bind(final CategoryItem model, final int position) {
        // Clears drawables added by an earlier bind, so a reused holder shows only this model's
        // SVG.
        this.mItemImage.removeAllDrawableObjects();
        if (model.getSvg() != null) {
            // The callback invalidates the view, so it redraws whenever the drawable reports a
            // change.
            this.mItemImage.addDrawableObject(model.getSvg(), () -> CategoryItemViewHolder.this.mItemImage.invalidate());
        }

        if (this.itemHandler != null) {
            this.itemView.setOnClickListener(view -> CategoryItemViewHolder.this.itemHandler.handleItem(model, position));
        }

        if (this.selectionHandler != null) {

            try {
                // An unselected item gets INVISIBLE rather than GONE, so the mark keeps its space
                // in the layout. If apply throws, the stack trace is printed and the visibility
                // keeps its previous value.
                this.mItemSelection.setVisibility(this.selectionHandler.apply(model) ? View.VISIBLE : View.INVISIBLE);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
