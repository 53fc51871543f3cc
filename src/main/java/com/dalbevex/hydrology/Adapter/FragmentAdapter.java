/*
 * Supplies the four main pages to a ViewPager: favourites, messages, flood overview and menu, in
 * that order. Each adapter instance creates its own four fragments at construction and getItem
 * returns them by page index.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalbevex.hydrology.Fragment.FavoriteListFragment;
import com.dalbevex.hydrology.Fragment.FloodOverviewFragment;
import com.dalbevex.hydrology.Fragment.MenuFragment;
import com.dalbevex.hydrology.Fragment.MessageNewFragment;

public class FragmentAdapter extends FragmentPagerAdapter {

    public FavoriteListFragment indexFragment;
    public MessageNewFragment messageFragment;
    public FloodOverviewFragment floodFragment;
    public MenuFragment menuFragment;
    public Fragment fragments[];

    public FragmentAdapter(FragmentManager fm) {
        super(fm);

        // These are instance fields, still null when the constructor runs, so each check passes
        // and every new adapter creates new fragments.
        if (indexFragment == null) {
            indexFragment = new FavoriteListFragment();
        }
        if (messageFragment == null) {
            messageFragment = new MessageNewFragment();
        }
        if (floodFragment == null) {
            floodFragment = new FloodOverviewFragment();
        }
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
        }
        // The array order fixes the page positions 0 to 3.
        fragments = new Fragment[]{indexFragment, messageFragment, floodFragment, menuFragment};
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
