/*
 * Supplies the four inspection pages to a ViewPager: all, team, map and mine, in that order. The
 * fragments are held in static fields, which each adapter sets to the fragments its pager shows.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dalbevex.hydrology.Fragment.InspectionAllFragment;
import com.dalbevex.hydrology.Fragment.InspectionMapFragment;
import com.dalbevex.hydrology.Fragment.InspectionMimeFragment;
import com.dalbevex.hydrology.Fragment.InspectionTeamFragment;

public class FragmentInspectionAdapter extends FragmentPagerAdapter {
    /**
     * Static, so other classes reach the displayed fragments; created on each construction, then
     * set to the fragments the pager actually shows.
     */
    public static InspectionAllFragment inspectionAllFragment;
    public static InspectionTeamFragment inspectionTeamFragment;
    public static InspectionMapFragment inspectionMapFragment;
    public static InspectionMimeFragment inspectionMimeFragment2;
    public Fragment[] fragments;


    public FragmentInspectionAdapter(FragmentManager fm) {
        super(fm);
        inspectionAllFragment = new InspectionAllFragment();
        inspectionTeamFragment = new InspectionTeamFragment();
        inspectionMapFragment = new InspectionMapFragment();
        inspectionMimeFragment2 = new InspectionMimeFragment();

        // The array order fixes the page positions 0 to 3.
        fragments = new Fragment[]{inspectionAllFragment, inspectionTeamFragment, inspectionMapFragment, inspectionMimeFragment2};
    }

    @Override
    public Fragment getItem(int id) {
        // An id outside 0–3 throws ArrayIndexOutOfBoundsException.
        return fragments[id];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragments[position] = f;
        if (f instanceof InspectionAllFragment) {
            inspectionAllFragment = (InspectionAllFragment) f;
        } else if (f instanceof InspectionTeamFragment) {
            inspectionTeamFragment = (InspectionTeamFragment) f;
        } else if (f instanceof InspectionMapFragment) {
            inspectionMapFragment = (InspectionMapFragment) f;
        } else if (f instanceof InspectionMimeFragment) {
            inspectionMimeFragment2 = (InspectionMimeFragment) f;
        }
        return f;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }


}
