/*
 * Bus event carrying an item position, fixed at construction, for subscribers to read.
 */
package pl.ralmevia.five.events;

public class EventRemoveItem extends EventBase {
    private int position;

    public EventRemoveItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
