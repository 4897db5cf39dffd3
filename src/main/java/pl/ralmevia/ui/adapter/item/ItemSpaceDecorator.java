// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.ui.adapter.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class ItemSpaceDecorator extends RecyclerView.ItemDecoration {
    public enum Orientation { VERTICAL, HORIZONTAL }
    public ItemSpaceDecorator(Context context, Orientation orientation, int space) {}
}
