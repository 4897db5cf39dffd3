/*
 * An ItemTouchHelper callback that lets list items be dragged in any direction to reorder them,
 * and removes an item dropped too far outside the list. onMove swaps items in the adapter's list,
 * and the draw callbacks clamp the drawn offset and recompute inBounds. onSelectedChanged
 * remembers the dragged holder when a drag starts and, on release, deletes its item when inBounds
 * is false. The two keyboard holder types receive the in-bounds state through setIndicator during
 * the drag and on release.
 */
package pl.ralmevia.five.views;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.Collections;

import pl.ralmevia.five.viewholders.KeyboardMessageViewHolder;
import pl.ralmevia.five.viewholders.KeyboardMimicryViewHolder;
import pl.ralmevia.ui.adapter.ItemAdapter;

public class DragDropSwitchHelper extends ItemTouchHelper.Callback {

    /**
     * Adapter used for removal on release; onMove instead works on whatever ItemAdapter the
     * RecyclerView holds.
     */
    private ItemAdapter adapter;
    private RecyclerView.ViewHolder draggedViewHolder;
    /**
     * Whether the most recent offset lies inside the keep zone. It is reset to true at drag start
     * and by each move.
     */
    private boolean inBounds;
    /**
     * Optional view that is hidden once the last item has been removed.
     */
    private View additionalView;

    private static final double OUTBOUND_DEL_PRC = 0.3;
    private static final double OUTBOUND_PRC = 0.4;

    public DragDropSwitchHelper(ItemAdapter adapter, View additionalView) {
        this.adapter = adapter;
        this.additionalView = additionalView;
    }

    public DragDropSwitchHelper(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
        if(recyclerViewAdapter != null && recyclerViewAdapter instanceof ItemAdapter){
            // getAdapterPosition still returns the old positions after the swap, because the
            // adapter learns of the move only on the next line.
            Collections.swap(((ItemAdapter) recyclerViewAdapter).getItemList(), viewHolder.getAdapterPosition(), target.getAdapterPosition());
            recyclerViewAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // A move means the item is over the list, so it counts as in bounds.
        inBounds = true;
        return true;
    }

    /**
     * Nothing to do here: getMovementFlags grants drag directions only, so no swipe happens.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed up, down, start and end, and no swipe flags are set.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int recyclerViewHeight = recyclerView.getHeight();
        // inBounds is computed from the unclamped dY, so it follows where the finger has taken the
        // item even when the drawing stops at the edge.
        inBounds = isInBounds(recyclerViewHeight, viewHolder.itemView.getHeight(), dY);
        float calcY = calcValue(recyclerViewHeight, viewHolder.itemView.getHeight(), dY);
        // The X offset is clamped the same way across the RecyclerView's width.
        float calcX = calcValue(recyclerView.getWidth(), viewHolder.itemView.getWidth(), dX);
        super.onChildDraw(c, recyclerView, viewHolder, calcX, calcY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int recyclerViewHeight = recyclerView.getHeight();
        inBounds = isInBounds(recyclerViewHeight, viewHolder.itemView.getHeight(), dY);
        if(viewHolder instanceof KeyboardMessageViewHolder)
            ((KeyboardMessageViewHolder) viewHolder).setIndicator(inBounds);
        else if(viewHolder instanceof KeyboardMimicryViewHolder)
            ((KeyboardMimicryViewHolder) viewHolder).setIndicator(inBounds);
        float calcY = calcValue(recyclerViewHeight, viewHolder.itemView.getHeight(), dY);
        float calcX = calcValue(recyclerView.getWidth(), viewHolder.itemView.getWidth(), dX);
        super.onChildDrawOver(c, recyclerView, viewHolder, calcX, calcY, actionState, isCurrentlyActive);
    }

    /**
     * Clamps an offset using the sizes passed in, which are heights for Y and widths for X. With a
     * 1000px list and a 100px item, dY is held within -40..940, and the casts truncate toward
     * zero.
     */
    private float calcValue(int recyclerHeight, int inputHeight, float dValue){
        int maxbottom = recyclerHeight - (int)(inputHeight * 0.6);
        int mintop = (int)(-inputHeight * 0.4);
        return Math.min(Math.max(dValue, mintop), maxbottom);
    }

    /**
     * The keep zone is narrower than the draw clamp: with the same 1000px list and 100px item it
     * is -30..930, so an offset of -35 is still drawn but counts as out of bounds. Only Y is
     * tested, so X never causes removal.
     */
    private boolean isInBounds(int recyclerHeight, int inputHeight, float dValue){
        int maxbottom = recyclerHeight - (int)(inputHeight * 0.7);
        int mintop = (int)(-inputHeight * 0.3);
        if(dValue < mintop || dValue > maxbottom)
            return false;
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        if(actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Starting a drag resets the flag, so a false value left over from an earlier drag
            // cannot remove this item.
            inBounds = true;
            draggedViewHolder = viewHolder;
        }else if(actionState == ItemTouchHelper.ACTION_STATE_IDLE){
            if(draggedViewHolder instanceof KeyboardMessageViewHolder)
                ((KeyboardMessageViewHolder) draggedViewHolder).setIndicator(inBounds);
            else if(draggedViewHolder instanceof KeyboardMimicryViewHolder)
                ((KeyboardMimicryViewHolder) draggedViewHolder).setIndicator(inBounds);
            // Removal happens only on release, and only when the holder still has a valid adapter
            // position; a negative position is skipped.
            if(!inBounds && draggedViewHolder != null){
                int adapterPosition = draggedViewHolder.getAdapterPosition();
                if(adapterPosition >= 0){
                    adapter.removeItem(adapterPosition, false);
                    // The additional view is hidden only when this removal empties the adapter,
                    // and nothing here shows it again.
                    if(additionalView != null && adapter.getItemCount() == 0)
                        additionalView.setVisibility(View.INVISIBLE);
                }
            }
            // Cleared so that a later idle change without a drag does not act on an old holder.
            draggedViewHolder = null;
        }
    }
}
