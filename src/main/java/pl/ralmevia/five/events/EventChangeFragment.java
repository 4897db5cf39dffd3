/*
 * Immutable request to swap a fragment, holding the fragment, the enter and exit animation
 * resources and a back-stack flag. All four shorter constructors delegate to the full one, which
 * fills in the defaults.
 */
package pl.ralmevia.five.events;

import android.support.v4.app.Fragment;

import pl.ralmevia.five.R;
import pl.ralmevia.five.fragments.EmptyFragment;

public class EventChangeFragment extends EventBase {
    private final Fragment fragment;
    private final int inAnimation;
    private final int outAnimation;
    private final boolean addToBackStack;

    public EventChangeFragment() {
        this(null, 0, 0, false);
    }

    public EventChangeFragment(Fragment fragment) {
        this(fragment, 0, 0, false);
    }

    public EventChangeFragment(Fragment fragment, int inAnimation, int outAnimation) {
        this(fragment, inAnimation, outAnimation, false);

    }

    public EventChangeFragment(Fragment fragment, boolean addToBackStack) {
        this(fragment, 0, 0, addToBackStack);
    }

    public EventChangeFragment(Fragment fragment, int inAnimation, int outAnimation, boolean addToBackStack) {
        // Defaults: a null fragment becomes a new EmptyFragment, and any animation id of zero or
        // below becomes fade_in or fade_out. For example, new EventChangeFragment(f) yields f,
        // fade_in, fade_out and false.
        this.fragment = fragment == null ? new EmptyFragment() : fragment;
        this.inAnimation = inAnimation <= 0 ? R.anim.fade_in : inAnimation;
        this.outAnimation = outAnimation <= 0 ? R.anim.fade_out : outAnimation;
        this.addToBackStack = addToBackStack;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getInAnimation() {
        return inAnimation;
    }

    public int getOutAnimation() {
        return outAnimation;
    }

    public boolean addToBackStack() {
        return addToBackStack;
    }
}
