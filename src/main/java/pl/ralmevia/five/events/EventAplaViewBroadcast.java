/*
 * Bus event that carries a single View, fixed at construction, for subscribers to read through
 * getApla.
 */
package pl.ralmevia.five.events;

import android.view.View;

public class EventAplaViewBroadcast extends EventBase {
    private View apla;

    public EventAplaViewBroadcast(View apla) {
        this.apla = apla;
    }

    public View getApla() {
        return apla;
    }
}
