/*
 * Backs a two-page pager with fixed fragments: page 0 is StationDetailPPFragment1 and page 1 is
 * StationPropertyPPFragment, both created when the adapter is built and kept in public fields so
 * the host can reach them directly.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.StationDetailPPFragment1;
import com.dalbevex.hydrology.Fragment.StationPropertyPPFragment;

import java.util.ArrayList;
import java.util.List;

public class StationDetailPPFragmentAdapter extends FragmentPagerAdapter {

    public StationDetailPPFragment1 stationPrecipitationFragment= new StationDetailPPFragment1();
    public StationPropertyPPFragment stationPropertyFragment = new StationPropertyPPFragment();
    public List<Fragment> fragments = new ArrayList<Fragment>();


    public StationDetailPPFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(stationPrecipitationFragment);
        fragments.add(stationPropertyFragment);
    }

    @Override
    public Fragment getItem(int id) {
        // Any id other than 0 or 1 throws IndexOutOfBoundsException.
        return fragments.get(id);
    }

    @Override

    public int getCount() {
        return fragments.size();
    }

}
