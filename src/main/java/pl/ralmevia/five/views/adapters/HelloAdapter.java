/*
 * Supplies a fixed three-page pager. Each page is a fresh FragmentHello given one of three string
 * resources by position. saveState returns null and restoreState does nothing, so saved fragment
 * state is neither kept nor restored, and pages are always rebuilt through getItem.
 */
package pl.ralmevia.five.views.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import pl.ralmevia.five.R;
import pl.ralmevia.five.fragments.FragmentHello;

public class HelloAdapter extends FragmentStatePagerAdapter {
    public HelloAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 returns a fragment with no text set.
        FragmentHello fragment = new FragmentHello();
        switch (position) {
            case 0:
                fragment.setHelloText(R.string.hello_text_1);
                break;
            case 1:
                fragment.setHelloText(R.string.hello_text_2);
                break;
            case 2:
                fragment.setHelloText(R.string.hello_text_3);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are built from the zero-based position.
        return "Hello page: " + position;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // No code - disable superclass code
    }
}
