/*
 * Bus event with no payload; its type alone is the signal, and it is sent through EventBase.
 */
package pl.ralmevia.five.events;

public class EventNewFriend extends EventBase {
}
