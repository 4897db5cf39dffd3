/*
 * Base holder for CursorAdapter. ButterKnife binds fields to the row view, and bind fills them
 * from the cursor's current row.
 */
package pl.ralmevia.five.views.smartlistviewadapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public  abstract  class ViewCursorHolder extends RecyclerView.ViewHolder {
    public ViewCursorHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public abstract void bind( Cursor cursor);
}
