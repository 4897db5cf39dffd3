/*
 * A generic RecyclerView adapter over a list of items. The view type, layout and holder for each
 * item come from three pluggable lambdas set through chained setters. onCreateViewHolder inflates
 * the layout chosen for a view type and hands the view to the holder binder, while binding and the
 * attach and detach callbacks are forwarded to ItemHolder. Mutation helpers change the list and
 * send matching notifications, and animateTo turns the current list into a new one through
 * removals, insertions and moves so the changes animate.
 */
package pl.ralmevia.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter<E> extends RecyclerView.Adapter<ItemHolder<E>>{

    /**
     * The defaults give every item type 0, layout 0 and a null holder, so real layout and holder
     * binders have to be set before the first holder is created.
     */
    private TypeBinder<E> typeBinder = i -> 0;
    private LayoutBinder layoutBinder = i -> 0;
    private HolderBinder<ItemHolder<E>> holderBinder = (view, type) -> null;

    private List<E> itemList = new ArrayList<>();
    /**
     * Created on the first attach to a RecyclerView and used by onCreateViewHolder, which
     * therefore relies on the adapter having been attached first.
     */
    private LayoutInflater inflater;

    public interface HolderBinder<T extends ItemHolder<?>>{
        T bindHolder(View view, int type);
    }

    public interface LayoutBinder{
        @LayoutRes int bindLayout(int viewType);
    }

    public interface TypeBinder<E>{
        int bindType(E item);
    }

    public ItemAdapter(){
        super();
    }

    public ItemAdapter(List<E> list) {
        // The given list is kept, not copied, so changes made through this adapter also show up in
        // the caller's list.
        this.itemList = list;
    }

    public ItemAdapter<E> setTypeBinder(TypeBinder<E> typeBinder) {
        this.typeBinder = typeBinder;
        return this;
    }

    public ItemAdapter<E> setLayoutBinder(LayoutBinder layoutBinder) {
        this.layoutBinder = layoutBinder;
        return this;
    }

    public ItemAdapter<E> setHolderBinder(HolderBinder<ItemHolder<E>> holderBinder) {
        this.holderBinder = holderBinder;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        return typeBinder.bindType(itemList.get(position));
    }

    @Override
    public ItemHolder<E> onCreateViewHolder(ViewGroup parent, int viewType) {
        return holderBinder.bindHolder(inflater.inflate(layoutBinder.bindLayout(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(ItemHolder<E> holder, int position) {
        holder.bindView(itemList.get(position), position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if(inflater == null) inflater = LayoutInflater.from(recyclerView.getContext());
    }

    @Override
    public void onViewAttachedToWindow(ItemHolder<E> holder) {
        holder.onAttach();
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ItemHolder<E> holder) {
        holder.onDetach();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void removeItem(int pos, boolean animation) {
        itemList.remove(pos);
        if (animation) {
            notifyItemRemoved(pos);
            // Rebinds every item after the removed one so their holders get their new positions;
            // removing index 1 of 5 leaves 4 items and rebinds positions 1 to 3.
            notifyItemRangeChanged(pos, itemList.size() - pos);
        } else {
            notifyDataSetChanged();
        }
    }

    private void applyAndAnimateMovedItems(List<E> newModels) {
        // Walks from the end of the new list and moves each item to its target index; items are
        // matched with equals, so when there are duplicates indexOf finds the first copy.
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
                // Runs after the removals, so each missing item is inserted at its index in the
                // new list.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateRemovals(List<E> newModels) {
        // Iterates backwards so that removing an item does not shift the indexes still to be
        // visited.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            final E model = itemList.get(i);
            if (!newModels.contains(model)) {
                removeItemAnim(i);
            }
        }
    }

    /**
     * The order matters: after removals and additions the list holds the same items as models, and
     * the moves then fix their order. Going from [A,B,C] to [C,A,D], B is removed, D is added at 2
     * giving [A,C,D], and then A moves from 0 to 1.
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

    public void appendItem(E model) {
        itemList.add(model);
        notifyItemInserted(itemList.size() - 1);
    }

    public void appendItems(List<E> items) {
        appendItems(items, true);
    }

    public void appendItems(List<E> items, boolean withAnimation) {
        itemList.addAll(items);
        if (withAnimation) {
            // The new range starts where the old list ended, so 3 existing items plus 2 appended
            // ones give start 3 and count 2.
            notifyItemRangeInserted(itemList.size() - items.size(), items.size());
        } else {
            notifyDataSetChanged();
        }
    }

    public void addItems(int position, List<E> items) {
        addItems(position, items, false);
    }

    public void addItems(int position, List<E> items, boolean withAnimation) {
        itemList.addAll(position, items);
        if (withAnimation) {
            notifyItemRangeInserted(position, items.size());
        } else {
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        // Clears the list without sending any notification, so the caller has to refresh the view.
        clearItems(false, false);
    }

    public void clearItems(boolean notify, boolean withAnimation) {
        int listSize = itemList.size();
        itemList.clear();
        if (notify) {
            if (withAnimation) {
                notifyItemRangeRemoved(0, listSize);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void moveItem(int fromPosition, int toPosition) {
        final E model = itemList.remove(fromPosition);
        itemList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    public List<E> filter(List<E> models, String query) {
        // Does a case-insensitive substring match against getFilterable; an empty query keeps
        // every model, and the adapter's own list is left unchanged.
        query = query.toLowerCase();
        final List<E> filteredModelList = new ArrayList<>();
        for (E model : models) {
            String filterable = getFilterable(model);
            final String text = filterable.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public String getFilterable(E e){
        return e.toString();
    }

    public List<E> getItemList(){
        // Returns the live list, and changes made through it are not notified.
        return itemList;
    }

}
