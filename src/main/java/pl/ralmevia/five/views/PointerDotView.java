/*
 * A row of dots in which one dot is drawn highlighted and enlarged. setCount builds the dots once
 * and marks the first one. markPointer then moves the highlight to a given position, so it must
 * only be called after setCount.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.ralmevia.five.R;

public class PointerDotView extends LinearLayout {
    private static final float MAX_SCALE = 1.47f;
    private List<View> pointerList;

    public PointerDotView(Context context) {
        super(context);
    }

    public PointerDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointerDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Runs only on the first call; later calls, even with a different size, leave the dots
     * unchanged. The layout params must already exist, because the height is set on them.
     */
    public void setCount(int size) {
        if(pointerList==null)
        {
            int pointerSize = getResources().getDimensionPixelSize(R.dimen.pointer_dot_size);
            int pointerSpacing = getResources().getDimensionPixelOffset(R.dimen.pointer_dot_spacing);

            // The height is 1.57 times a dot, so a dot scaled by 1.47 still fits: with a 10 px dot
            // the row is 15 px and the scaled dot is 14.7 px.
            getLayoutParams().height = (int) (pointerSize * 1.57f);

            pointerList = new ArrayList<>(size);
            View newView;
            LayoutParams params;
            for (int i = 0; i < size; i++) {
                newView = new View(getContext());
                params = new LayoutParams(pointerSize, pointerSize);
                params.leftMargin = pointerSpacing;
                params.rightMargin = pointerSpacing;
                params.gravity = Gravity.CENTER;


                newView.setBackgroundResource(R.drawable.pointer_dot_normal);
                addView(newView, params);
                pointerList.add(newView);

                if (i == 0) {
                    newView.setScaleX(MAX_SCALE);
                    newView.setScaleY(MAX_SCALE);
                    newView.setBackgroundResource(R.drawable.pointer_dot_highlighted);
                }
            }
        }

    }

    /**
     * A position outside the list leaves every dot normal. Only dots that are not at normal scale
     * get a shrink animation, so unchanged dots start none.
     */
    public void markPointer(int position) {
        int i = 0;
        for (View tmp : pointerList) {
            if (i == position) {
                tmp.animate().scaleX(MAX_SCALE).scaleY(MAX_SCALE);
                tmp.setBackgroundResource(R.drawable.pointer_dot_highlighted);
            } else {
                if (tmp.getScaleX() != 1 || tmp.getScaleY() != 1) {
                    tmp.animate().scaleX(1).scaleY(1);
                }
                tmp.setBackgroundResource(R.drawable.pointer_dot_normal);
            }
            i++;
        }

    }
}
