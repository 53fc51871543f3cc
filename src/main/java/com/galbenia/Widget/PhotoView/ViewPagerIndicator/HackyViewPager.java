/*
 * A ViewPager for zoomable photos: a pinch inside a page can make ViewPager's touch handling throw
 * IllegalArgumentException (pointer index out of range); this pager swallows it and simply does
 * not intercept that event.
 */
package com.galbenia.Widget.PhotoView.ViewPagerIndicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
