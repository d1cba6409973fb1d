/*
 * Vertical layout holding a 44 dp white bar with a PagerSlidingTabStrip above a ViewPager that
 * fills the remaining height. setup has to run before the other methods; it takes fragments and
 * titles from the PagerSource, installs a state-saving adapter that resumes only the current
 * fragment, and reports page selection back to the source. reload fetches a fresh fragment list
 * and makes both the adapter and the strip rebuild.
 */
package net.rentavel.comm.pager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.R;
import net.rentavel.comm.util.DisplayUtil;

/**
 * Tab strip (R.id.tab inside R.id.tabs) over a ViewPager of the source's fragments.
 */
public class Pager extends LinearLayout {
    private final ViewPager viewPager;
    private final PagerSlidingTabStrip tabStrip;
    /**
     * Null until setup; reload and the adapter dereference it.
     */
    private PagerSource source;
    /**
     * Replaced rather than changed on reload; the adapter reads this field on every call, so it
     * always sees the latest list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        tabs.setId(R.id.tabs);
        tabs.setBackgroundColor(Color.WHITE);
        tabStrip = new PagerSlidingTabStrip(context, null);
        tabStrip.setId(R.id.tab);
        tabs.addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The tab bar has a fixed 44 dp height; the pager below, with height 0 and weight 1, takes
        // the rest.
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(44)));
        viewPager = new ViewPager(context);
        // The ViewPager needs an ID because the fragment manager attaches page fragments to their
        // container by ID.
        viewPager.setId(R.id.pager_view);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setup(FragmentManager manager, PagerSource pagerSource) {
        source = pagerSource;
        fragments = source.getFragments();
        // With this behaviour, offscreen pages stop at STARTED and only the visible fragment is
        // resumed.
        viewPager.setAdapter(new FragmentStatePagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are indexed by page position, so getTitles must be at least as long as
                // the fragment list or this throws.
                return source.getTitles()[position];
            }

            // Pages of an older list are dropped, so reload shows the new fragments.
            @Override
            public int getItemPosition(Object object) {
                return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                source.onPageSelected(position);
            }
        });
        // Comes after setAdapter because the strip builds its tabs from the adapter at that
        // moment.
        tabStrip.setViewPager(viewPager);
    }

    public void setCurrentTab(int tab) {
        // Goes through the ViewPager, so when the position changes the same listeners fire as on a
        // swipe, including source.onPageSelected.
        viewPager.setCurrentItem(tab);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /* rebuilds the pages from getFragments(); the current tab stays */
    public void reload() {
        fragments = source.getFragments();
        // The adapter is notified first so the strip, which reads count and titles from it, builds
        // tabs for the new pages.
        viewPager.getAdapter().notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
    }
}
