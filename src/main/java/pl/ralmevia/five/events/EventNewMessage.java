/*
 * Bus event carrying a recipient id string, which is set once in the constructor.
 */
package pl.ralmevia.five.events;

public class EventNewMessage extends EventBase {
    private String recipientId;

    public EventNewMessage(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientId() {
        return recipientId;
    }
}
