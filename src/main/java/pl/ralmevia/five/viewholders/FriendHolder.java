package pl.ralmevia.five.viewholders;

/**
 * Row of a friends list whose foreground slides over its background (see
 * HidingPhoneScrollListener, which finds the row's FragmentPager in the row view's tag).
 */
public class FriendHolder {

    /**
     * Must be what the row view's tag holds for the listener to reach the row.
     */
    public interface FragmentPager {
        void updateMargin(int margin);
    }
}
