/*
 * A bar that marks one of several equal columns across the width and slides between them. init
 * sizes a single coloured child to one column's width and stores that width. moveToCol and
 * moveToColStatic multiply the stored width by a column index to set the child's x translation.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import pl.ralmevia.five.R;
import pl.ralmevia.five.utils.Utilities;

public class PointerView extends FrameLayout {


    /**
     * Holds the screen or view width only while init runs; afterwards it is the width of one
     * column.
     */
    private int width;
    private View pointer;
    private float margin;

    private int duration = 200;
    private int actualCol = 0;
    private int cols = 1;
    private int pointerColor = 0xFFFFFFFF;

    public PointerView(Context context) {
        super(context);
        init(null, 0);
    }

    public PointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PointerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.pointer, defStyle, 0);

            try {
                cols = a.getInteger(0, getResources().getInteger(R.integer.pointer_def_cols));
                pointerColor = a.getColor(1, Utilities.getCompatColor(getContext(), R.color.pointer_def_pointer_color));
                margin = a.getDimension(2, 0);
            } finally {
                a.recycle();
            }
        }
        // During construction the view has no width yet, so the display width is used instead.
        if (getWidth() <= 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            this.width = metrics.widthPixels;
        } else
            this.width = getWidth();

        pointer = new View(getContext());
        pointer.setBackgroundColor(pointerColor);
        // Clears the previous pointer so that a repeated init leaves a single child.
        removeAllViews();

        // For a 1080 px display, a 20 px margin and 4 columns, the pointer is (1080 - 40) / 4 =
        // 260 px wide, and column 2 sits at translationX 520.
        addView(pointer, (int) (((float) width - 2f * margin) / (float) cols), ViewGroup.LayoutParams.MATCH_PARENT);
        width = (int) (((float) width - 2f * margin) / (float) cols);
    }

    public void setCols(int cols) {
        this.cols = cols;
        // Reinitialising without attributes keeps the current color and margin but re-reads the
        // screen width and recreates the pointer, which is put back at the current column.
        init(null, 0);
        moveToColStatic(actualCol);
    }

    /**
     * Animates only when the column changes; asking for the current column does nothing.
     */
    public void moveToCol(int col) {
        if (actualCol != col) {
            actualCol = col;

            pointer.animate().translationX(width * col).setDuration(duration);
        }
    }

    public void moveToColStatic(int col) {

        actualCol = col;

        pointer.setTranslationX(width * col);

    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
