/*
 * Shows a list of models in a RecyclerView, handing each holder its model and position. The
 * adapter keeps the list it was given, not a copy. So removeItem, addItem, moveItem and animateTo
 * change the caller's list in place, then send the matching RecyclerView notifications. animateTo
 * changes the current list to match a target list through removals, additions and moves, in that
 * order. filter builds such a target list by case-insensitive text matching.
 */
package pl.ralmevia.five.views.smartlistviewadapters;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.smartkit.smartdatabase.annotations.ContentView;
import com.jb.smartkit.smartdatabase.utils.LibUtils;

import java.util.ArrayList;
import java.util.List;

import pl.ralmevia.five.viewholders.MessageHolder;

/**
 * ItemAdapter, it plays role as list adapter, let you create high level object of viewholder
 * and let you create general view class beside that.
 *
 * @param <E> model object
 * @param <T> structure that extends ItemHolder for adapter
 */
public class ItemAdapter<E, T extends ItemHolder<E>> extends
        RecyclerView.Adapter<T> {
    private Class<T> clazz;

    private List<E> itemList;
    /**
     * This is optional and is handed to each holder when the holder is created. It must be set
     * before holders are created, or those holders never receive it.
     */
    private FragmentManager manager;

    /**
     * Generate ItemAdapter
     * @param clazz     ItemHolder class
     * @param itemList  List of models
     */
    public ItemAdapter(Class<T> clazz, List<E> itemList) {
        this.clazz = clazz;
        this.itemList = itemList;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = getView(parent, viewType);

        T vh = LibUtils.createInstanceOf(clazz, v);
        if (manager != null) {
            vh.setManager(manager);
        }
        // This is a subclass hook with an empty default. It runs after the manager is set, so
        // overrides can use it.
        onCreateHolder(vh);
        return vh;
    }

    public View getView(ViewGroup parent,int viewType) {
        ContentView contentView=LibUtils.getLayoutRes(clazz);
        if(contentView==null||contentView.value()==-1){
            throw new RuntimeException("Set ContentView with value!");
        }
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(contentView.value(), parent, false);
        return v;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // Only the holder at the final position is marked as last, and only when it is a
        // MessageHolder.
        if (holder instanceof MessageHolder && position == itemList.size() - 1) {
            ((MessageHolder) holder).setIsLast();
        }
        holder.bind(itemList.get(position), position);
    }

    @Override
    public void onViewDetachedFromWindow(T holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetachView();
    }

    @Override
    public void onViewAttachedToWindow(T holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttach();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        // bind receives the position, so rows after the removed one are rebound to pick up their
        // shifted positions.
        notifyItemRangeChanged(position, itemList.size());
    }

    public void onCreateHolder(final T holder) {
    }

    private void applyAndAnimateMovedItems(List<E> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final E model = newModels.get(toPosition);
            final int fromPosition = itemList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void applyAndAnimateAdditions(List<E> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final E model = newModels.get(i);
            if (!itemList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateRemovals(List<E> newModels) {
        // It walks from the end so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            final E model = itemList.get(i);
            if (!newModels.contains(model)) {
                removeItemAnim(i);
            }
        }
    }

    /**
     * Items are matched with equals. After removals and additions the list holds the target's
     * items, so the move pass only reorders. For example, current [A, B, C] and target [C, A, D]:
     * removing B gives [A, C], inserting D at 2 gives [A, C, D], then the backward move pass moves
     * A from 0 to 1, giving [C, A, D].
     */
    public void animateTo(List<E> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public E removeItemAnim(int position) {
        final E model = itemList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, E model) {
        itemList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final E model = itemList.remove(fromPosition);
        itemList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Filter List<Model> object
     *
     * @param models model List
     * @param query  query
     * @return new filtered List<Model>
     */
    public List<E> filter(List<E> models, String query) {
        // The query and each model's text are lower-cased, so matching ignores case, and an empty
        // query matches every model. The adapter's own list is left unchanged.
        query = query.toLowerCase();

        final List<E> filteredModelList = new ArrayList<>();
        for (E model : models) {
            final String text = getFilterable(model).toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Text to filter model by
     *
     * @param model model object
     * @return toString() of Object
     */
    public String getFilterable(E model) {
        return model.toString();
    }

    /**
     * Get List of Model objects
     *
     * @return List of Model objects
     */
    public List<E> getItemList() {
        // This returns the live list, so any change made through it needs a notify call to reach
        // the view.
        return itemList;
    }

    /**
     * Set fragment manager in case of using fragments in adapter
     * @param manager {@link FragmentManager}
     */
    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }
}
