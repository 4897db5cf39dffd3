/*
 * Base holder for SmartCursorAdapter. The constructor binds ButterKnife fields to the row view,
 * and bind reads the row the cursor was just moved to.
 */
package pl.ralmevia.five.views.smartlistviewadapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.jb.smartkit.smartdatabase.database.SmartCursor;

public abstract class SmartViewCursorHolder extends RecyclerView.ViewHolder {
    public SmartViewCursorHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }
    public abstract void bind(SmartCursor smartCursor);
}
