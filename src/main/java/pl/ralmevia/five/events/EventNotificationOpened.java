/*
 * Bus event carrying a sender id string, which is set once in the constructor for subscribers to
 * read.
 */
package pl.ralmevia.five.events;

public class EventNotificationOpened extends EventBase {
    private String senderId;

    public EventNotificationOpened(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }
}
