/*
 * ItemAdapter narrowed to SmartModel items shown by SmartViewHolder holders. The constructor only
 * forwards to ItemAdapter, and no creation, binding or list method is overridden.
 */
package pl.ralmevia.five.views.smartlistviewadapters;

import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.util.List;

import pl.ralmevia.five.viewholders.MessageHolder;

public class SmartAdapter<E extends SmartModel, T extends SmartViewHolder<E>> extends ItemAdapter<E, T> {
    public SmartAdapter(Class<T> clazz, List<E> itemList) {
        super(clazz, itemList);
    }

    @SuppressWarnings("unused")
    private void setMessageHolderIsLast(Object holder, int position) {
        if ((holder instanceof MessageHolder) && position == getItemList().size() - 1) {
            ((MessageHolder) holder).setIsLast();
        }
    }
}
