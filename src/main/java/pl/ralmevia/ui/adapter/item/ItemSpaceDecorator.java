package pl.ralmevia.ui.adapter.item;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a space after every item: below it for VERTICAL, to its right for HORIZONTAL. A grid
 * spaced both ways takes one decorator of each.
 */
public class ItemSpaceDecorator extends RecyclerView.ItemDecoration {

    public enum Orientation { VERTICAL, HORIZONTAL }

    private final Orientation orientation;
    private final int space;

    public ItemSpaceDecorator(Context context, Orientation orientation, @DimenRes int space) {
        this.orientation = orientation;
        // Resolved to pixels once; a changed dimension needs a new decorator.
        this.space = context.getResources().getDimensionPixelSize(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets it, the last included, so the list also ends with a space.
        if (orientation == Orientation.VERTICAL) {
            outRect.bottom = space;
        } else {
            outRect.right = space;
        }
    }
}
