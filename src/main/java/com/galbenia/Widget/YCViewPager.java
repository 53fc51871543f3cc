/*
 * ViewPager whose pages are switched only from code (the screens drive it from a YCTabBar and set
 * no page listener), so finger swipes are neither intercepted nor handled: a swipe could not move
 * the tab bar with it. Touches still reach the page's own views.
 */
package com.galbenia.Widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止左右滑动的ViewPager
 */
public class YCViewPager extends ViewPager {

	public YCViewPager(Context context) {
		super(context);
	}

	public YCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
