/*
 * Pages the news channel fragments under the tab strip, titled by the channel names in the same
 * order. A state adapter is used because the news screen builds a new adapter with new fragments
 * each time the subscribed channels change, and old pages must not be reused by position.
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalbevex.hydrology.Fragment.NewsItemFragment;

import java.util.List;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    List<NewsItemFragment> fragments;
    List<String> titles;

    public NewsPagerAdapter(FragmentManager fm, List<NewsItemFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : "";
    }
}
