/*
 * Progress event with a done flag fixed at construction and an auto flag that defaults to false
 * and is set by chaining, as in new EventProgress(true).setAuto(true).
 */
package pl.ralmevia.five.events;

public class EventProgress {
    private boolean done;
    private boolean auto;

    public EventProgress(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isAuto() {
        return auto;
    }

    public EventProgress setAuto(boolean auto) {
        this.auto = auto;
        return this;
    }

}
