/*
 * Event with a mutable read flag, which is false after the no-argument constructor.
 */
package pl.ralmevia.five.events;

public class EventMarkAsRead {
    private boolean readOrNot;

    public EventMarkAsRead() {
    }

    public EventMarkAsRead(boolean readOrNot) {
        this.readOrNot = readOrNot;
    }

    public boolean isReadOrNot() {
        return readOrNot;
    }

    public void setReadOrNot(boolean readOrNot) {
        this.readOrNot = readOrNot;
    }

    /**
     * Returns one of two fixed user-facing messages: the first when the flag is true, the second
     * when it is false.
     */
    public String getTextMessage() {
        return readOrNot ? "Oznaczono ostatnią wiadomość jako przeczytaną" : "Oznaczono ostatnią wiadomość jako nieprzeczytaną";
    }
}
