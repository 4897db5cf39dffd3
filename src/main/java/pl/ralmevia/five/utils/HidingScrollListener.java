package pl.ralmevia.five.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHide once the list has scrolled down by more than HIDE_THRESHOLD pixels while the
 * controls are shown, and onShow once it has scrolled back up by as much while they are hidden.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;

    private int scrolledDistance;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this event's dy is added, so the switch comes one event late: down
        // 15, then 10, hides on the third event.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Only movement towards the other state counts.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
