package pl.ralmevia.five.views.smartlistviewadapters;

import android.view.View;

import com.jb.smartkit.smartdatabase.database.SmartModel;

/**
 * View holder for ItemAdapter with SmartModel items
 */
public abstract class SmartViewHolder<E extends SmartModel> extends ItemHolder<E>{

    /**
     * Views are bound by ItemHolder's constructor through ButterKnife.
     */
    public SmartViewHolder (View v) {
        super(v);
    }

}
