/*
 * Binds rows of an Android Cursor to RecyclerView holders. Each holder's layout comes from the
 * ContentView annotation on the holder class. Each bind moves the one shared cursor to the row's
 * position and then hands it to the holder. The adapter never closes the cursor by itself;
 * closeCursor closes it when asked.
 */
package pl.ralmevia.five.views.smartlistviewadapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.smartkit.smartdatabase.annotations.ContentView;
import com.jb.smartkit.smartdatabase.utils.LibUtils;

public class CursorAdapter<T extends ViewCursorHolder> extends
        RecyclerView.Adapter<T> {
    private Class<T> clazz;

    private Cursor cursor;

    /**
     * Create adapter from cursor and viewholder class
     * @param clazz Viewholder class
     * @param c     Cursor
     */
    public CursorAdapter(Class<T> clazz, Cursor c) {
        this.clazz = clazz;
        cursor = c;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = getView(parent, viewType);
        T vh = LibUtils.createInstanceOf(clazz, v);
        return vh;
    }

    public View getView(ViewGroup parent, int viewType) {
        ContentView contentView = LibUtils.getLayoutRes(clazz);
        // A holder class without ContentView, or with a value of -1, has no layout to inflate, so
        // holder creation fails here with a RuntimeException.
        if (contentView == null || contentView.value() == -1) {
            throw new RuntimeException("Set ContentView with value!");
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(contentView.value(), parent, false);
        return v;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // One cursor serves every holder, so bind must read what it needs from this row before the
        // next bind moves the cursor.
        cursor.moveToPosition(position);
        holder.bind(cursor);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    /**
     * Close cursor after the adapter is no longer in use
     */
    public void closeCursor() {
        cursor.close();
    }
}
