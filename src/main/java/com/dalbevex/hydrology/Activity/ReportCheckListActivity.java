/*
 * Shows review records on two swipeable pages, pending and finished, switched by a tab bar. A
 * tab's index is used directly as the pager position. FragmentAdapter holds one instance of each
 * fragment, in the same order as the tab labels added here.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.ReportCheckFragment;
import com.dalbevex.hydrology.Fragment.ReportEndFragment;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

public class ReportCheckListActivity extends BaseFragmentActivity implements YCTabBar.YCTabBarCallback {

    // UI
    YCTabBar tabBar;
    YCViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_check_list);
        initUI();
    }

    private void initUI() {
        YCTabBar tabBar = (YCTabBar) findViewById(R.id.YCTabBar_StationDetailActivity_tabbar);
        // Tab order must match the fragments array order, because selectedYCTabBarIndex passes the
        // index straight to the pager.
        tabBar.addTabItemNoIcon("待审核");
        tabBar.addTabItemNoIcon("审核完成");
        initTitlebar("审核记录", true);

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
        viewPager.setAdapter(fragmentAdapter);
        // Setting the limit to the page count (2) keeps both fragments alive, so neither is torn
        // down when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());
        viewPager.setCurrentItem(0, false);

        tabBar.setYCTabBarCallback(this);
    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        // Passing false switches pages without the scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    public class FragmentAdapter extends FragmentPagerAdapter {

        public ReportCheckFragment reportCheckFragment = new ReportCheckFragment();
        public ReportEndFragment reportEndFragment = new ReportEndFragment();

        /**
         * Array order defines the pager positions: 0 is pending and 1 is finished.
         */
        public Fragment[] fragments = {
                reportCheckFragment, reportEndFragment
        };

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
