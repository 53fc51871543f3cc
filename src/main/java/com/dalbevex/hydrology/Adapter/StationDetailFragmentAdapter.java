/*
 * Supplies the pages of a station detail pager, choosing the first page by station type and
 * appending optional pages by flag. The constructor fills the fragments list once, and getItem and
 * getCount just index that list. Page order is: the type-specific page, precipitation, property,
 * then StationSEDFragment if showsed is "1" and StationTTMPRFragment if showtmp is "1".
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.StationDDFragment;
import com.dalbevex.hydrology.Fragment.StationDPFragment;
import com.dalbevex.hydrology.Fragment.StationPrecipitationFragment;
import com.dalbevex.hydrology.Fragment.StationPropertyFragment;
import com.dalbevex.hydrology.Fragment.StationSEDFragment;
import com.dalbevex.hydrology.Fragment.StationTTMPRFragment;
import com.dalbevex.hydrology.Fragment.StationZQFragment1;
import com.dalbevex.hydrology.Model.StationModel;

import java.util.ArrayList;
import java.util.List;

public class StationDetailFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Each adapter creates its own pages, as it does stationPrecipitationFragment, so a station
     * detail screen never shows another screen's fragments.
     */
    public static StationPropertyFragment stationPropertyFragment;
    public static StationZQFragment1 stationZQFragment;
    public static StationDDFragment stationDDFragment;
    public static StationDPFragment stationDPFragment;
    public static StationSEDFragment stationSedFragment;
    public static StationTTMPRFragment stationTTMPRFragment;
    public String showtmp, showsed;
    public StationPrecipitationFragment stationPrecipitationFragment;

    int stationType;

    public List<Fragment> fragments;

    public StationDetailFragmentAdapter(FragmentManager fm, int type, String showsed, String showtmp) {
        super(fm);
        stationType = type;
        this.showsed = showsed;
        this.showtmp = showtmp;

        stationPrecipitationFragment = new StationPrecipitationFragment();

        stationZQFragment = new StationZQFragment1();

        stationPropertyFragment = new StationPropertyFragment();

        stationSedFragment = new StationSEDFragment();

        stationTTMPRFragment = new StationTTMPRFragment();

        // DD and TT stations share the DD page. Reservoir and every other type get the same list,
        // led by the ZQ page.
        if (type == StationModel.STATION_TYPE_DD || type == StationModel.STATION_TYPE_TT) {

            stationDDFragment = new StationDDFragment();

            fragments = new ArrayList<>();
            fragments.add(stationDDFragment);
            fragments.add(stationPrecipitationFragment);
            fragments.add(stationPropertyFragment);

        } else if (type == StationModel.STATION_TYPE_DP) {

            stationDPFragment = new StationDPFragment();

            fragments = new ArrayList<>();
            fragments.add(stationDPFragment);
            fragments.add(stationPrecipitationFragment);
            fragments.add(stationPropertyFragment);

        } else if (type == StationModel.STATION_TYPE_RESERVOIR) {


            fragments = new ArrayList<>();
            fragments.add(stationZQFragment);
            fragments.add(stationPrecipitationFragment);
            fragments.add(stationPropertyFragment);

        } else {

            fragments = new ArrayList<>();
            fragments.add(stationZQFragment);
            fragments.add(stationPrecipitationFragment);
            fragments.add(stationPropertyFragment);
        }

        // The flags are compared with "1".equals, so a null flag simply leaves the page out.
        // Example: a DP station with both flags set to "1" has five pages (DP, precipitation,
        // property, SED, TTMPR), and getCount returns 5.
        if ("1".equals(this.showsed))
            fragments.add(stationSedFragment);
        if ("1".equals(this.showtmp))
            fragments.add(stationTTMPRFragment);
    }

    @Override
    public Fragment getItem(int id) {
        // id is the pager position and must be below fragments.size().
        return fragments.get(id);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
