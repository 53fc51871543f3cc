/*
 * Supplies a ViewPager with four area precipitation tabs, in the order day, time, ten-day and
 * month. All four fragments are created once in the constructor and returned by index.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.AreaPrecipitationDayNewFragment;
import com.dalbevex.hydrology.Fragment.AreaPrecipitationMonthNewFragment;
import com.dalbevex.hydrology.Fragment.AreaPrecipitationTenDaysNewFragment;
import com.dalbevex.hydrology.Fragment.AreaPrecipitationTimeNewFragment;

public class AreaPrecipitationFragmentAdapter extends FragmentPagerAdapter {
    /**
     * These are static, so constructing another adapter overwrites them; they always refer to the
     * fragments of the most recently built adapter.
     */
    public static AreaPrecipitationDayNewFragment areaPrecipitationDayFragment;
    public static AreaPrecipitationTimeNewFragment areaPrecipitationTimeFragment;
    public static AreaPrecipitationTenDaysNewFragment areaPrecipitationTenDaysFragment;
    public static AreaPrecipitationMonthNewFragment areaPrecipitationMonthFragment;

    public Fragment[] fragments;

    private final int COUNT = 4;

    public AreaPrecipitationFragmentAdapter(FragmentManager fm) {
        super(fm);
        areaPrecipitationDayFragment = new AreaPrecipitationDayNewFragment();
        areaPrecipitationTimeFragment = new AreaPrecipitationTimeNewFragment();
        areaPrecipitationTenDaysFragment = new AreaPrecipitationTenDaysNewFragment();
        areaPrecipitationMonthFragment = new AreaPrecipitationMonthNewFragment();
        fragments = new Fragment[]{areaPrecipitationDayFragment, areaPrecipitationTimeFragment, areaPrecipitationTenDaysFragment, areaPrecipitationMonthFragment};
    }

    @Override
    public Fragment getItem(int id) {
        // Valid positions are 0 to 3, matching the array built in the constructor and COUNT. Any
        // other index throws ArrayIndexOutOfBoundsException.
        return fragments[id];
    }

    @Override
    public int getCount() {
        return COUNT;
    }

}
