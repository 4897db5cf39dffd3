/*
 * Detects a leftward horizontal swipe from a stream of touch events by remembering the x position
 * at finger down and comparing it with the x position at finger up.
 */
package pl.ralmevia.five.utils;

import android.view.MotionEvent;

public class TouchDetector {

    private float x1;
    private float x2;
    private MotionEvent event;

    static final int MIN_DISTANCE = 15;

    public void setCurrentEvent(MotionEvent value){
        event = value;
    }

    /**
     * Needs to be called once for each event, ACTION_DOWN included, after setCurrentEvent, because
     * x1 is only recorded on ACTION_DOWN. For example, down at x=200 and up at x=180 gives deltaX
     * -20, which passes the 15 threshold and returns true.
     */
    public boolean isLeftSwipe(){
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if (x2 > x1) {
                        //do nothing
                    }
                    else {
                        result = true;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }
}
