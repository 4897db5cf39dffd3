/*
 * Message holding a GestureView. It doesn't extend EventBase, so it has no post helper. The
 * no-argument constructor leaves the view null until setGestureView is called.
 */
package pl.ralmevia.five.events;

import pl.ralmevia.five.views.GestureView;

public class EventForwardMessage {
    private GestureView gestureView;

    public EventForwardMessage() {
    }

    public EventForwardMessage(GestureView gestureView) {
        this.gestureView = gestureView;
    }

    public GestureView getGestureView() {
        return gestureView;
    }

    public void setGestureView(GestureView gestureView) {
        this.gestureView = gestureView;
    }
}
