/*
 * Supplies four station-type pages to a view pager. It builds one fragment of each type when the
 * adapter is constructed and returns those same instances by index.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.GateDamStationFragmrnt;
import com.dalbevex.hydrology.Fragment.ReservoirStationFragment;
import com.dalbevex.hydrology.Fragment.RiverStationFragment;
import com.dalbevex.hydrology.Fragment.TideStationFreament;

public class StationTypeFragmentAdapter extends FragmentPagerAdapter {

	public RiverStationFragment riverStationFragment;
	public ReservoirStationFragment reservoirStationFragment;
	public TideStationFreament tideStationFreament;
	public GateDamStationFragmrnt gateDamStationFragmrnt;
	
	public Fragment[] fragments ;
	
	public StationTypeFragmentAdapter(FragmentManager fm) {
		super(fm);
		
		if(riverStationFragment == null)
			riverStationFragment = new RiverStationFragment();
		if(reservoirStationFragment == null)
			reservoirStationFragment = new ReservoirStationFragment();
		if(tideStationFreament == null)
			tideStationFreament = new TideStationFreament();
		if(gateDamStationFragmrnt == null)
			gateDamStationFragmrnt = new GateDamStationFragmrnt();
		
		// Page order is fixed here: river at 0, reservoir at 1, tide at 2 and gate/dam at 3;
		// getItem indexes this array directly, so it expects a position from 0 to 3.
		fragments = new Fragment[]{ riverStationFragment,reservoirStationFragment,tideStationFreament,gateDamStationFragmrnt};
		
	}

	@Override
	public Fragment getItem(int id) {
		return fragments[id];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
