/*
 * Supplies the four inspection pages to a ViewPager: all, team, map and mine, in that order. The
 * fragments are held in static fields, so the first adapter creates them and every later adapter
 * reuses the same four instances.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.InspectionAllFragment;
import com.dalbevex.hydrology.Fragment.InspectionMapFragment;
import com.dalbevex.hydrology.Fragment.InspectionMimeFragment;
import com.dalbevex.hydrology.Fragment.InspectionTeamFragment;

public class FragmentInspectionAdapter extends FragmentPagerAdapter {
    /**
     * Static, so these fragments outlive any one adapter and are shared by all of them in the
     * process.
     */
    public static InspectionAllFragment inspectionAllFragment;
    public static InspectionTeamFragment inspectionTeamFragment;
    public static InspectionMapFragment inspectionMapFragment;
    public static InspectionMimeFragment inspectionMimeFragment2;
    public Fragment[] fragments;


    public FragmentInspectionAdapter(FragmentManager fm) {
        super(fm);
        // Only the first construction creates each fragment; later constructions find them
        // non-null and reuse them.
        if (inspectionAllFragment == null) {
            inspectionAllFragment = new InspectionAllFragment();
        }
        if (inspectionTeamFragment == null) {
            inspectionTeamFragment = new InspectionTeamFragment();
        }
        if (inspectionMapFragment == null) {
            inspectionMapFragment = new InspectionMapFragment();
        }
        if (inspectionMimeFragment2 == null) {
            inspectionMimeFragment2 = new InspectionMimeFragment();
        }

        // The array order fixes the page positions 0 to 3.
        fragments = new Fragment[]{inspectionAllFragment, inspectionTeamFragment, inspectionMapFragment, inspectionMimeFragment2};
    }

    @Override
    public Fragment getItem(int id) {
        // An id outside 0–3 throws ArrayIndexOutOfBoundsException.
        return fragments[id];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }


}
