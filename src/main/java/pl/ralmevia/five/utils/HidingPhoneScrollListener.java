package pl.ralmevia.five.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import pl.ralmevia.five.events.EventHideMenu;
import pl.ralmevia.five.viewholders.FriendHolder;

public abstract class HidingPhoneScrollListener extends HidingScrollListener {

    private static final float NORMALIZE_MUL = 1.3f;
    /**
     * The hide menu event is posted once every 16 scroll callbacks, since the counter is compared
     * before incrementing.
     */
    private static final int MAX_COUNT_TO_HIDE = 15;

    private int overscroll;
    private int countToHide;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        computeEffect(recyclerView);
    }

    public void computeEffect(RecyclerView list){
        if(list != null) {

            // get manager
            LinearLayoutManager manager = (LinearLayoutManager)list.getLayoutManager();

            // iterate through children
            for(int i = 0; i < manager.getChildCount(); i++){
                View view = manager.getChildAt(i);

                // find the middle of the item (with overscroll added to its top)
                int top = view.getTop() + overscroll;
                int bottom = view.getBottom();
                // Integer division happens before the float conversion, so the midpoint is
                // truncated to a whole pixel.
                float overlap = (top + bottom) / 2;

                // convert to float and change to [0, 1] range
                overlap /= list.getHeight();

                // downward parabola over the normalized position
                float diff = -(float)Math.pow(NORMALIZE_MUL * overlap - 0.65f, 2);
                // For a 1000 px wide list, the centre item shifts by 100 px and an item at the top
                // by about -27 px.
                float transition = diff * list.getWidth() * 0.3f + list.getWidth() * 0.1f;

                // get background, merge with foreground with scrolled margin
                ViewGroup view_group = (ViewGroup) view;
                // Assumes each row is a ViewGroup whose second child is the sliding foreground.
                View foreground = view_group.getChildAt(1);
                foreground.setTranslationX(transition);

                if(view.getTag() != null){
                    // Any non-null tag is assumed to be a FriendHolder.FragmentPager; another tag
                    // type throws ClassCastException.
                    FriendHolder.FragmentPager pager = (FriendHolder.FragmentPager)view.getTag();
                    pager.updateMargin((int)transition);
                }

            }

            if(countToHide++ >= MAX_COUNT_TO_HIDE){
                new EventHideMenu().post();
                countToHide = 0;
            }
        }
    }

    // gentle reminder to update after scroll
    public void setOverscroll(int overscroll){
        // Only read on the next computeEffect call, so the effect is not redrawn until the list
        // scrolls again.
        this.overscroll = overscroll;
    }

}
