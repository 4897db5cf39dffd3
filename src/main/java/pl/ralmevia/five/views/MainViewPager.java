/*
 * A ViewPager that can refuse horizontal drags in one or both directions. Both touch entry points
 * ask IsSwipeAllowed first and report the event as unhandled when it refuses, so the pager neither
 * intercepts nor scrolls.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {

    /**
     * X of the most recent down event; each move is compared with this value, not with the
     * previous move.
     */
    private float initialXValue;
    private SwipeDirection direction=SwipeDirection.all;

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.IsSwipeAllowed(event)) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.IsSwipeAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    /**
     * With right, a move whose x is greater than at the down event is refused; with left, a move
     * with a smaller x is refused. Up and other actions are let through unchanged.
     */
    private boolean IsSwipeAllowed(MotionEvent event) {
        boolean result=true;
        if(direction==SwipeDirection.all) return true;
        // "none" blocks every move, from the down event on.
        if(direction==SwipeDirection.none) return false;

        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            initialXValue = event.getX();
            return true;
        }

        if(event.getAction()==MotionEvent.ACTION_MOVE)
        {
            try
            {
                float diffX = event.getX() - initialXValue;
                if (diffX > 0 && direction==SwipeDirection.right )
                {
                    result=false;
                }
                else if (diffX < 0 && direction==SwipeDirection.left )
                {
                   result=false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return result;
    }


    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    public enum SwipeDirection
    {
        all, left, right,none
    }


}
