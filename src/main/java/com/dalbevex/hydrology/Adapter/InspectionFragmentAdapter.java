/*
 * Supplies a two-page pager whose page 0 is the shared InspectionAllFragment and page 1 the shared
 * InspectionMapFragment.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.InspectionAllFragment;
import com.dalbevex.hydrology.Fragment.InspectionMapFragment;

public class InspectionFragmentAdapter extends FragmentPagerAdapter {
    public Fragment[] fragments;

    /**
     * Static and created only on the first construction, so every adapter instance returns these
     * same two fragment objects and other classes can reach them through these fields.
     */
    public static InspectionAllFragment inspectionAllFragment;
    public static InspectionMapFragment inspectionMapFragment;

    public InspectionFragmentAdapter(FragmentManager fm) {
        super(fm);
        if (inspectionMapFragment == null) {
            inspectionMapFragment = new InspectionMapFragment();
        }
        if (inspectionAllFragment == null) {
            inspectionAllFragment = new InspectionAllFragment();
        }
        // Array order fixes the page order that getItem and getCount rely on.
        fragments = new Fragment[]{inspectionAllFragment, inspectionMapFragment};
    }

    @Override
    public Fragment getItem(int i) {
        return fragments[i];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
