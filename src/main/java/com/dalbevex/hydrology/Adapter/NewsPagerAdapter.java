/*
 * Pages the news channel fragments under the tab strip, titled by the channel names in the same
 * order. A state adapter is used because the news screen builds a new adapter with new fragments
 * each time the subscribed channels change, and old pages must not be reused by position. A page
 * loads its first news page when it is first shown (NewsItemFragment loads only through initData).
 */
package com.dalbevex.hydrology.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import android.view.ViewGroup;

import com.dalbevex.hydrology.Fragment.NewsItemFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    List<NewsItemFragment> fragments;
    List<String> titles;
    NewsItemFragment current;
    Set<NewsItemFragment> loaded = new HashSet<>();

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
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        current = (NewsItemFragment) object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (current != null && current.getView() != null && loaded.add(current)) {
            current.initData();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : "";
    }
}
