/*
 * Base holder for ItemAdapter. Its constructor binds ButterKnife fields to the row view, and
 * subclasses fill the row in bind. onAttach and onDetachView run when ItemAdapter sees the view
 * attach to or detach from the window; both do nothing by default.
 */
package pl.ralmevia.five.views.smartlistviewadapters;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class ItemHolder<E> extends RecyclerView.ViewHolder {
    private FragmentManager manager;

    public ItemHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public abstract void bind(E model, int position);

    public void onAttach() {
    }

    public void onDetachView() {
    }

    public FragmentManager getManager() {
        return manager;
    }

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }
}
