/*
 * ScrollView for PullToRefreshLayout: it can be pulled down when scrolled to its top, and pulled up
 * when pulling up is allowed (setCanUp, allowed by default) and it is scrolled to its bottom.
 */
package com.galbenia.Widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullableScrollView extends ScrollView implements Pullable {
	private boolean canUp = true;

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否允许上拉加载
	 */
	public void setCanUp(boolean canUp) {
		this.canUp = canUp;
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() <= 0;
	}

	@Override
	public boolean canPullUp() {
		if (!canUp) {
			return false;
		}
		return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
