/*
 * Supplies a two-page pager whose page 0 is the shared InspectionAllFragment and page 1 the shared
 * InspectionMapFragment.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dalbevex.hydrology.Fragment.InspectionAllFragment;
import com.dalbevex.hydrology.Fragment.InspectionMapFragment;

public class InspectionFragmentAdapter extends FragmentPagerAdapter {
    public Fragment[] fragments;

    /**
     * Static and created on each construction, then set to the fragments the pager actually shows,
     * so other classes can reach the displayed fragment objects through these fields.
     */
    public static InspectionAllFragment inspectionAllFragment;
    public static InspectionMapFragment inspectionMapFragment;

    public InspectionFragmentAdapter(FragmentManager fm) {
        super(fm);
        inspectionMapFragment = new InspectionMapFragment();
        inspectionAllFragment = new InspectionAllFragment();
        // Array order fixes the page order that getItem and getCount rely on.
        fragments = new Fragment[]{inspectionAllFragment, inspectionMapFragment};
    }

    @Override
    public Fragment getItem(int i) {
        return fragments[i];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragments[position] = f;
        if (f instanceof InspectionAllFragment) {
            inspectionAllFragment = (InspectionAllFragment) f;
        } else if (f instanceof InspectionMapFragment) {
            inspectionMapFragment = (InspectionMapFragment) f;
        }
        return f;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
