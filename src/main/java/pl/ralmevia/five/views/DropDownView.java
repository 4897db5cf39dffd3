/*
 * Stacks round option buttons under a main button at the top of a RelativeLayout and, when the
 * main button is tapped, slides them out or back with a fade. build turns each registered Option
 * into a hidden ImageView and then adds the main button. expandAnimation moves the options and
 * shares the expanded and isRunning state with its end callbacks. A chosen option goes to the
 * single OnOptionChoose listener.
 */
package pl.ralmevia.five.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.ralmevia.five.R;

public class DropDownView extends RelativeLayout {

    private int size;
    private int buttonSpacing;
    private float duration = 500;
    private boolean expanded = false;
    /**
     * Stops a second toggle from starting while one is running; only the end callback of the
     * option at index 0 clears it.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private int buttonPadding;
    private int mainButtonSrc;
    private int mainButtonBackground;
    private List<ImageView> buttons = new ArrayList<>();
    private List<Option> options = new ArrayList<>();
    private ImageView mainButton;
    private OnOptionChoose listener;

    /**
     * This constructor skips init, so nothing is built and size stays 0 until options are added
     * and build is called.
     */
    public DropDownView(Context context) {
        super(context);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DropDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.dropDownView, defStyle, 0);


            try {
                // Attributes are read by styleable index; a zero resource id later leaves the main
                // button without an image or background.
                size = a.getDimensionPixelOffset(4, getResources().getDimensionPixelOffset(R.dimen.conversation_avatar_size));
                buttonSpacing = a.getDimensionPixelOffset(2, getResources().getDimensionPixelOffset(R.dimen.custom_button_spacing));
                duration = a.getFloat(1, 300);
                buttonPadding = a.getDimensionPixelOffset(3, 0);
                mainButtonSrc = a.getResourceId(5, 0);
                mainButtonBackground = a.getResourceId(6, 0);

                // Three fixed options get IDs 2, 1 and 0; index 0, added first, moves farthest
                // when expanded.
                addOption(R.drawable.message_trash, R.drawable.oval_background_gray, 2);
                addOption(R.drawable.message_decode, R.drawable.oval_background_inner,1);
                addOption(R.drawable.toolbar_messenger,R.drawable.oval_background_inner,0);
                build();
            } finally {
                a.recycle();
            }
        }
    }

    public Option addOption(int src, int background,int ID) {
        Option option = new Option();
        option.src = src;
        option.background = background;
        option.ID = ID;
        options.add(option);
        return option;
    }

    /**
     * Each option becomes an ImageView hidden by alpha 0 and pinned to the top at size by size.
     * The main button is added last, so it draws over the stack and gets touches where they
     * overlap.
     */
    public void build() {
        for (Option option : options) {
            ImageView button =new ImageView(getContext());
            button.setImageResource(option.src);
            button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
            button.setBackgroundResource(option.background);
            button.setTag(option);
            button.setAlpha(0.f);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps depend on this layout's enabled state rather than the button's, and are
                    // dropped when no listener is set.
                    if(isEnabled() && listener!=null)
                        listener.onOptionChoose(option);
                }
            });

            LayoutParams params = new LayoutParams(size, size);
            params.addRule(ALIGN_PARENT_TOP);
            addView(button, params);

            buttons.add(button);
        }

//adding main button
        mainButton = new ImageView(getContext());
        if (mainButtonSrc != 0)
            mainButton.setImageResource(mainButtonSrc);
        if (mainButtonBackground != 0)
            mainButton.setBackgroundResource(mainButtonBackground);

        mainButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_TOP);
        addView(mainButton, params);

        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainButton.isEnabled())
                    expandAnimation();
            }
        });

    }

    /**
     * Toggles the options: when collapsed each one slides down and fades in, and when expanded it
     * slides back up by the same amount and fades out, since translationYBy is relative. Index i
     * moves (n - i) steps of height plus spacing and runs for duration times ((n - i) / 2n + 1).
     * With three buttons 100 px high, spacing 10 and duration 300, index 2 moves 110 px in 350 ms,
     * index 1 moves 220 px in 400 ms and index 0 moves 330 px in 450 ms. Index 0 always takes
     * longest, so its end callback flips expanded and releases the guard.
     */
    public void expandAnimation() {
        if (!isRunning.get()) {
            isRunning.set(true);
            for (int i = buttons.size() - 1; i >= 0; i--) {
                final int position = i;
                final ImageView button = buttons.get(i);
                button.animate()
                        .translationYBy(((expanded) ? -1 : 1) * (button.getHeight() + buttonSpacing) * (buttons.size() - i))
                        .setDuration((int) (duration * (((float) (buttons.size() - i) / (float) (2f * buttons.size())) + 1)))
                        .alpha((expanded) ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (position == 0) {
                                    expanded = !expanded;
                                    isRunning.set(false);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Snaps the options back and marks the view collapsed without animating; alpha is not changed.
     */
    public void restoreTranslations() {
        for (ImageView view : buttons) {
            view.setTranslationY(0);
        }
        expanded = false;
    }

    public void onOptionChoose(OnOptionChoose listener)
    {
        this.listener=listener;
    }

    public interface OnOptionChoose
    {
        public void onOptionChoose(Option option);
    }

    public static class Option {
        public int src;
        public int background;
        public int ID;
    }
}
