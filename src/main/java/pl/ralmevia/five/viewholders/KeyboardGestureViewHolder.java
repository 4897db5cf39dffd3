// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.viewholders;

import android.view.View;

import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.ui.adapter.ItemHolder;

public class KeyboardGestureViewHolder extends ItemHolder<Gesture> {
    public KeyboardGestureViewHolder(View v) { super(v); }
    public KeyboardGestureViewHolder setItemHandler(ItemHandlerPosition<Gesture> handler) { return this; }
    @Override
    public void bind(Gesture item, int position) {}
}
