// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.viewholders;

import android.view.View;

import pl.ralmevia.five.keyboard.MessageElement;
import pl.ralmevia.ui.adapter.ItemHolder;

public class KeyboardMessageViewHolder extends ItemHolder<MessageElement> {
    public KeyboardMessageViewHolder(View v) { super(v); }
    public void setIndicator(boolean show) {}
    @Override
    public void bind(MessageElement item, int position) {}
}
