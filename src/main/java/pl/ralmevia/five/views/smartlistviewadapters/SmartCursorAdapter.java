/*
 * Binds rows of a SmartCursor to RecyclerView holders. Each holder's layout is taken from the
 * ContentView annotation on its class. Each bind moves the one shared SmartCursor to the row
 * before passing it to the holder. The cursor stays open until closeCursor is called.
 */
package pl.ralmevia.five.views.smartlistviewadapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.smartkit.smartdatabase.annotations.ContentView;
import com.jb.smartkit.smartdatabase.database.SmartCursor;
import com.jb.smartkit.smartdatabase.utils.LibUtils;

public class SmartCursorAdapter<T extends SmartViewCursorHolder> extends
        RecyclerView.Adapter<T> {
    private Class<T> clazz;

    private SmartCursor smartCursor;

    /**
     * Create SmartCursorAdapter from SmartCursor and SmartViewCursorHolder class
     * @param clazz         SmartViewCursorHolder class
     * @param smartCursor   SmartCursor
     */
    public SmartCursorAdapter(Class<T> clazz, SmartCursor smartCursor) {
        this.clazz = clazz;
        this.smartCursor = smartCursor;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = getView(parent, viewType);
        T vh = LibUtils.createInstanceOf(clazz, v);
        return vh;
    }

    public View getView(ViewGroup parent, int viewType) {
        ContentView contentView = LibUtils.getLayoutRes(clazz);
        // A missing ContentView, or a value of -1, leaves no layout to inflate, so holder creation
        // throws a RuntimeException.
        if (contentView == null || contentView.value() == -1) {
            throw new RuntimeException("Set ContentView with value!");
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(contentView.value(), parent, false);
        return v;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // The holder must read its row during bind, because the next bind moves this same cursor.
        smartCursor.moveTo(position);
        holder.bind(smartCursor);
    }

    @Override
    public int getItemCount() {
        // The count is read from the cursor each time RecyclerView asks, so the list size follows
        // what the cursor holds.
        return smartCursor.getCount();
    }

    /**
     * Close SmartCursor
     */
    public void closeCursor() {
        smartCursor.closeCursor();
    }
}
