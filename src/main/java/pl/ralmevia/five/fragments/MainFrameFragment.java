/*
 * Sets up a view pager of three child fragments supplied by subclasses and turns every page
 * selection into bus events. onCreate attaches a ViewPagerAdapter built on the child fragment
 * manager, which asks the host's getFragment for each page. The page-change listener then posts a
 * SelectTabEvent with the new position, plus a second event chosen by that position. The two
 * nested event classes each carry only a page index.
 */
package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import de.greenrobot.event.EventBus;

import pl.ralmevia.five.R;
import pl.ralmevia.five.events.EventBase;
import pl.ralmevia.five.events.EventHideSettingsHeader;
import pl.ralmevia.five.events.EventSearchBar;

/**
 * Hosts a three-page pager whose pages come from subclasses through getFragment(position).
 */
@ContentView(R.layout.activity_settings)
public abstract class MainFrameFragment extends BaseFragment2 {

    @BindView(R.id.viewPager)
    protected ViewPager viewPager;

    @Override
    public void onCreate() {
        super.onCreate();
        // viewPager must already be bound when onCreate runs; using the child fragment manager
        // makes the page fragments owned by this fragment rather than by the activity.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), this));
        // A limit of 5 is above the page count of 3, so every page stays alive once created and
        // none is torn down on swipe.
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                new SelectTabEvent(position).post();
                // Page 0 posts EventHideSettingsHeader(false), while pages 1 and 2 post
                // EventSearchBar(false) instead, each in addition to the SelectTabEvent above.
                if (position == 0) {
                    EventBus.getDefault().post(new EventHideSettingsHeader(false));
                } else {
                    EventBus.getDefault().post(new EventSearchBar(false));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Called for positions 0 to 2 only, as fixed by getCount(); subclasses must handle each.
     */
    public abstract Fragment getFragment(int position);

    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * A static nested class holds no implicit outer reference, so the host is passed in
         * explicitly and every page request is delegated to it.
         */
        private MainFrameFragment frameFragment;

        public ViewPagerAdapter(FragmentManager fm, MainFrameFragment mainFrameFragment) {
            super(fm);
            frameFragment = mainFrameFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment yet for the
            // position, so getFragment should return a new instance each time.
            return frameFragment.getFragment(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public static class SelectTabEvent extends EventBase {

        private int position;

        public SelectTabEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class EventChangeFragment extends EventBase {

        private int position;

        public EventChangeFragment(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
