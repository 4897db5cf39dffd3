/*
 * Base for bus events. post and postSticky send this instance on the default EventBus and return
 * it for chaining, and removeSticky withdraws the sticky copy.
 */
package pl.ralmevia.five.events;

import de.greenrobot.event.EventBus;

public class EventBase {
    public EventBase post() {
        EventBus.getDefault().post(this);
        return this;
    }

    public EventBase postSticky() {
        EventBus.getDefault().postSticky(this);
        return this;
    }

    public void removeSticky() {
        EventBus.getDefault().removeStickyEvent(this);
    }
}
