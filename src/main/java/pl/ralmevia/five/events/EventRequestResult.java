package pl.ralmevia.five.events;

import android.content.Intent;

/**
 * Event carrying an activity result to the fragment that asked for it.
 */
public class EventRequestResult extends EventBase {
    private int requestCode;
    private int resultCode;
    private Intent data;

    /**
     * The receiving fragment matches by requestCode; data is null when the result carries no
     * intent.
     */
    public EventRequestResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
