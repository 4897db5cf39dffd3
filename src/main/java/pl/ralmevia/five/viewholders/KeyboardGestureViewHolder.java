package pl.ralmevia.five.viewholders;

import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.ui.adapter.ItemHolder;
import pl.ralmevia.ui.gif.GifView;

/**
 * View holder of a gesture in the keyboard's grid.
 */
public class KeyboardGestureViewHolder extends ItemHolder<Gesture> {

    @BindView(R.id.gesture_view)
    GifView mGesture;

    @Nullable
    private ItemHandlerPosition<Gesture> itemHandler;

    public KeyboardGestureViewHolder(View v) {
        super(v);
    }

    /**
     * Sets handler for item clicks.
     *
     * @param itemHandler Handler for item view clicks.
     * @return This object.
     */
    public KeyboardGestureViewHolder setItemHandler(@Nullable ItemHandlerPosition<Gesture> itemHandler) {
        // Takes effect at the next bind; bind sets the click listener only while a handler is
        // present.
        this.itemHandler = itemHandler;
        return this;
    }

    @Override
    public void bind(Gesture model, int position) {
        // The holder is reused, so the preview of the previous gesture is removed first.
        mGesture.removeAllDrawableObjects();
        mGesture.addDrawableObject(model.getMiniImage(), () -> mGesture.invalidate());
        if (itemHandler != null) {
            // Replaced on each bind, so the click reports this model and the position it had when
            // bound.
            itemView.setOnClickListener(view -> itemHandler.handleItem(model, position));
        }
    }
}
