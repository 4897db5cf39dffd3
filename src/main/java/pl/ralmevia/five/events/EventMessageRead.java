/*
 * Empty marker class whose type alone is the signal. It doesn't extend EventBase, so it has no
 * post helper.
 */
package pl.ralmevia.five.events;

public class EventMessageRead {
}
