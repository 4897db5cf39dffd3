package pl.ralmevia.five.events;

/**
 * Event telling whether the search bar is shown.
 */
public class EventSearchBar extends EventBase {
    /**
     * True shows the search bar, false hides it.
     */
    private boolean show;

    public EventSearchBar(boolean show) {
        this.show = show;
    }
}
