/*
 * A vertical scrolling strip of letters that reports which entry the finger is over. init fills
 * one inner LinearLayout with a TextView for each string of the alphabet array. onTouchEvent maps
 * each touch to content coordinates, and getHoveredPattern finds and highlights the TextView
 * there. The listener hears of a letter only when it differs from the last one reported, and
 * lastFound and lastPatternTv carry that state across events and gestures.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.ralmevia.five.R;

public class AlphabetChooser extends ScrollView{

    private float lastY;
    private LinearLayout mainLayout;
    private int inactiveColor, activeColor;
    private TextView lastPatternTv;
    /**
     * Last text passed to the listener. It is never cleared, so touching the same letter again in
     * a new gesture does not fire the callback a second time.
     */
    private String lastFound;
    private OnPatternFound onPatternFound;

    public AlphabetChooser(Context context) {
        super(context);
        init();
    }

    public AlphabetChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphabetChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        String[] alphabet = getResources().getStringArray(R.array.alphabet);
        inactiveColor = ResourcesCompat.getColor(getResources(), R.color.colorGray, null);
        activeColor = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null);
        float textSize = getResources().getDimension(R.dimen.alphabet_text_size);
        float density  = getResources().getDisplayMetrics().density;
        for(String character : alphabet){
            TextView textView = new TextView(getContext());
            textView.setText(character);
            // getDimension gives pixels, and dividing by density then setting the result as SP
            // keeps the resource size at a font scale of 1. For example, 48px at density 3 becomes
            // 16sp, which is drawn as 48px and grows with the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / density);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            mainLayout.addView(textView);
            textView.setTextColor(inactiveColor);
        }
        addView(mainLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float eventTop = ev.getY();
        // Adding the scroll offset turns the view-relative Y into a position inside mainLayout,
        // which is where the children's top and bottom are measured.
        String text = getHoveredPattern(getScrollY() + eventTop);
        // The comparison ignores case, so entries that differ only in case count as the same
        // letter.
        if(onPatternFound != null && !TextUtils.isEmpty(text) && ((TextUtils.isEmpty(lastFound) || !text.equalsIgnoreCase(lastFound)))){
            onPatternFound.onPatternFound(text);
            lastFound = text;
        }
        // Scrolls by half the finger's movement in the same direction: dragging down by 20px
        // raises scrollY by 10 and shows later letters.
        if(ev.getAction() == MotionEvent.ACTION_MOVE)
            scrollBy(0, (int)((ev.getY() - lastY) * 0.5f));
        // Updated on every action, including down, so the first move is measured from the
        // touch-down point.
        lastY = ev.getY();
        // The ScrollView's own touch handling is never called, so scrolling comes only from the
        // scrollBy above.
        return true;
    }

    /**
     * Returns the text of the first child whose vertical span contains top, setting the old match
     * back to normal and gray and the new one to bold and the active colour. When top falls in no
     * child, for example past the last letter, it returns null and restyles nothing.
     */
    private String getHoveredPattern(float top){
        for(int a = 0; a < mainLayout.getChildCount(); a++){
            TextView patternTv = (TextView) mainLayout.getChildAt(a);
            if(patternTv != null && patternTv.getTop() <= top && patternTv.getBottom() >= top){
                if(lastPatternTv != null){
                    lastPatternTv.setTextColor(inactiveColor);
                    lastPatternTv.setTypeface(patternTv.getTypeface(), Typeface.NORMAL);
                }
                patternTv.setTextColor(activeColor);
                patternTv.setTypeface(patternTv.getTypeface(), Typeface.BOLD);
                lastPatternTv = patternTv;
                return patternTv.getText().toString();
            }
        }
        return null;
    }

    public void setOnPatternFound(OnPatternFound onPatternFound){
        this.onPatternFound = onPatternFound;
    }

    public interface OnPatternFound {
        void onPatternFound(String pattern);
    }
}
