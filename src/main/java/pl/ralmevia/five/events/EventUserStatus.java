/*
 * Bus event describing a user's id, name and availability. It takes no constructor arguments; each
 * setter returns the instance so the fields can be filled in a chain, as in new
 * EventUserStatus().setUserId(id).setAvailable(true).post(). Fields left unset stay null or false.
 */
package pl.ralmevia.five.events;

public class EventUserStatus extends EventBase {
    private String userId;
    private String userName;
    private boolean isAvailable;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public EventUserStatus setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public EventUserStatus setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public EventUserStatus setAvailable(boolean available) {
        isAvailable = available;
        return this;
    }
}
