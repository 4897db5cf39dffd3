/*
 * Carries a permission answer to subscribers. The arrays are kept as passed, not copied.
 */
package pl.ralmevia.five.events;

/**
 * Event carrying the answer to a runtime permission request.
 */
public class EventPermissionRequestResult extends EventBase {
    private int requestCode;
    private String[] permissions;
    private int[] grantResults;

    public EventPermissionRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Indexed like the permissions passed in, with one grant result per permission.
     */
    public int[] getGrantResults() {
        return grantResults;
    }
}
