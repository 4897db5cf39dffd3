/*
 * A base RecyclerView holder that binds ButterKnife-annotated fields on the item view when it is
 * constructed and passes each bind on to the subclass's bind. onAttach and onDetach are empty
 * hooks that ItemAdapter calls as views enter and leave the window.
 */
package pl.ralmevia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class ItemHolder<E> extends RecyclerView.ViewHolder{

    public interface ItemHandlerPosition<E>{
        void handleItem(E item, int position);
    }

    public interface ItemHandler<E>{
        void handleItem(E item);
    }

    public ItemHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void bindView(E item, int position){
        bind(item, position);
    }

    public void onDetach(){}

    public void onAttach(){}

    public abstract void bind(E item, int position);

}
