/*
 * A home tab that shows orders in a pager of three OrderListFragment tabs. Each tab gets a "type"
 * argument from tabTypes and a title from getTitles, in the same order. The fragment is the
 * pager's PagerSource: the pager asks it for pages and titles and reports page changes back to it.
 * The host activity's "type" extra, when non-zero, selects the starting tab.
 */
package net.rentavel.dkxy.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.pager.Pager;
import net.rentavel.comm.pager.PagerSlidingTabStrip;
import net.rentavel.comm.pager.PagerSource;
import net.rentavel.comm.util.DisplayUtil;
import net.rentavel.dkxy.R;
import net.rentavel.dkxy.ui.HomeActivity;

/**
 * 工单Fragment
 */
public class OrderFragment extends HomeActivity.HomeTabFragment implements PagerSource {
    private Pager pager;
    private List<Fragment> fragments;
    /**
     * Each value becomes a list's "type" and equals its tab position, so the tab index and the
     * type are the same number.
     */
    private final int[] tabTypes = { 0, 1, 2 };

    @Override
    protected int getLayoutId() {
        return R.layout.order_fragment_order;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById( R.id.viewPager);
        pager.setup(getChildFragmentManager(), this);
        View tab = pager.findViewById(R.id.tabs);
        LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams)tab.getLayoutParams();
        // Adds 6dp below the tab row. The next lines set a 3dp indicator.
        tabParams.bottomMargin = DisplayUtil.dp2px(6);
        tab.setLayoutParams(tabParams);
        PagerSlidingTabStrip tabStrip = pager.findViewById(R.id.tab);
        tabStrip.setIndicatorHeight(DisplayUtil.dp2px(3));
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            int type = ((BaseActivity)activity).getIntExtra("type");
            // The extra is used directly as the tab index; for example, type 2 opens the third
            // tab. A value of 0 leaves the tab the pager starts on.
            if (type != 0) {
                pager.setCurrentTab(type);
            }
        }
    }

    @Override
    public void refreshData() {
        if (pager != null) {
            pager.reload();
        }
    }

    @Override
    public List<Fragment> getFragments() {
        // A new list is built on each call and kept in a field, so onPageSelected can look pages
        // up by index.
        fragments = new ArrayList<>();
        for (int type : tabTypes) {
            Fragment item = new OrderListFragment();
            Bundle args = new Bundle();
            args.putInt("type", type);
            item.setArguments(args);
            fragments.add(item);
        }
        return fragments;
    }

    @Override
    public String[] getTitles() {
        return new String[] {"全部", "进行中", "结算中"};
    }

    @Override
    public void onPageSelected(int tab) {
        // Looks up the index in the most recent list from getFragments, then calls finishRefresh
        // on the selected list.
        Fragment fragment = fragments.get(tab);
        // Reload is skipped when getContext() returns null.
        if ((fragment instanceof OrderListFragment) && fragment.getContext() != null) {
            ((OrderListFragment)fragment).finishRefresh();
        }
    }
}
