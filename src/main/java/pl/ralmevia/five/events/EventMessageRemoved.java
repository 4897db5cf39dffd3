/*
 * Bus event reporting a removed message: a list position and the GestureView involved, both fixed
 * at construction.
 */
package pl.ralmevia.five.events;

import pl.ralmevia.five.views.GestureView;

public class EventMessageRemoved extends EventBase {
    private int position;
    private GestureView gestureView;

    public EventMessageRemoved(int position, GestureView gestureView) {
        this.position = position;
        this.gestureView = gestureView;
    }

    public int getPosition() {
        return position;
    }

    public GestureView getGestureView() {
        return gestureView;
    }
}
