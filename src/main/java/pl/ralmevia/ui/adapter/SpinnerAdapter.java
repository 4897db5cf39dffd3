/*
 * A Spinner adapter whose layouts, holders and item ids come from pluggable lambdas, with separate
 * layout and holder binders for the closed view and for the drop-down list. Each view keeps its
 * ItemHolder as its tag, so a recycled view is bound again through bindView instead of being
 * inflated anew.
 */
package pl.ralmevia.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerAdapter<T> extends BaseAdapter{

    public interface LayoutBinder<E>{
        @LayoutRes int bindLayout(int position, E item);
    }

    public interface HolderBinder<T extends ItemHolder<?>>{
        T bindHolder(View view);
    }

    public interface IdBinder<E>{
        long bindId(int position, E item);
    }

    private List<T> items = new ArrayList<>();

    /**
     * The defaults return layout 0 and a null holder, so layout and holder binders need to be set
     * before any view is requested; the default id is the item's position.
     */
    private LayoutBinder<T> itemLayoutBinder = (pos, item) -> 0;
    private LayoutBinder<T> dropDownLayoutBinder = (pos, item) -> 0;
    private HolderBinder<ItemHolder<T>> viewHolderBinder = view -> null;
    private HolderBinder<ItemHolder<T>> dropDownHolderBinder = view -> null;
    private IdBinder<T> idBinder = (pos, item) -> pos;

    private LayoutInflater inflater;

    public SpinnerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public SpinnerAdapter<T> setItemLayoutBinder(LayoutBinder<T> binder){
        this.itemLayoutBinder = binder;
        return this;
    }

    public SpinnerAdapter<T> setDropDownLayoutBinder(LayoutBinder<T> binder){
        this.dropDownLayoutBinder = binder;
        return this;
    }

    public SpinnerAdapter<T> setItemHolderBinder(HolderBinder<ItemHolder<T>> binder){
        this.viewHolderBinder = binder;
        return this;
    }

    public SpinnerAdapter<T> setDropDownHolderBinder(HolderBinder<ItemHolder<T>> binder){
        this.dropDownHolderBinder = binder;
        return this;
    }

    public SpinnerAdapter<T> setIdBinder(IdBinder<T> binder){
        this.idBinder = binder;
        return this;
    }

    public SpinnerAdapter<T> setItems(List<? extends T> list){
        // Appends to the current items rather than replacing them, and does not call
        // notifyDataSetChanged.
        this.items.addAll(list);
        return this;
    }

    public <E extends T> SpinnerAdapter<T> setItems(E[] list){
        this.items.addAll(Arrays.asList(list));
        return this;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return idBinder.bindId(i, getItem(i));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        if (convertView == null) {
            // A view is inflated only when convertView is null; any recycled view is reused with
            // its stored holder, whichever layout it was inflated from.
            convertView = inflater.inflate(itemLayoutBinder.bindLayout(position, item), parent, false);
            ItemHolder<T> holder = viewHolderBinder.bindHolder(convertView);
            convertView.setTag(holder);
        }
        ItemHolder<T> holder = (ItemHolder<T>) convertView.getTag();
        holder.bindView(item, position);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layout = dropDownLayoutBinder.bindLayout(position, item);
        // Layout is picked by position and item, so a recycled view is reused only when it was
        // inflated from the same layout (its holder is also kept under the layout's id).
        if (convertView == null || convertView.getTag(layout) == null) {
            convertView = inflater.inflate(layout, parent, false);
            ItemHolder<T> holder = dropDownHolderBinder.bindHolder(convertView);
            // The holder is stored twice: the plain tag is what gets read back below, and the tag
            // keyed by the layout id records which layout this view was inflated from.
            convertView.setTag(holder);
            convertView.setTag(layout, holder);
        }
        ItemHolder<T> holder = (ItemHolder<T>) convertView.getTag();
        holder.bindView(item, position);
        return convertView;
    }

    public List<T> getItems(){
        // Returns the live backing list, so edits made through it need a notifyDataSetChanged from
        // the caller.
        return items;
    }
}
