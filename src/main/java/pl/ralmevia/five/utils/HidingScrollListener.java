// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.utils;

import android.support.v7.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    public abstract void onHide();
    public abstract void onShow();
}
