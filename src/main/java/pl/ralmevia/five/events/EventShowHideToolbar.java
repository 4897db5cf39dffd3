/*
 * Plain event holding one visibility flag, set once. It has no post helper.
 */
package pl.ralmevia.five.events;

public class EventShowHideToolbar {
    private boolean isVisible;

    public EventShowHideToolbar(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }
}
