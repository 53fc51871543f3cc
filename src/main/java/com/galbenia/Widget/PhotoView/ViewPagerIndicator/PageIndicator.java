/*
 * A view that shows which page of a ViewPager is on screen. setViewPager binds it to a pager
 * (binding again, for example after the pager got a new adapter, replaces the old binding);
 * it then follows the pager's page changes, and setCurrentItem moves both.
 */
package com.galbenia.Widget.PhotoView.ViewPagerIndicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);
}
