/*
 * Bus event with no payload; its type alone is the signal, and it is posted through EventBase.
 */
package pl.ralmevia.five.events;

public class EventHideMenu extends EventBase {
}
