/*
 * ListView for PullToRefreshLayout: it can be pulled down when empty or scrolled to its first row,
 * and pulled up when pulling up is allowed (setCanUp, allowed by default) and it is empty or shows
 * its last row in full.
 */
package com.galbenia.Widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {
	private boolean canUp = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否允许上拉加载(底部是否显示上拉)
	 */
	public void setCanUp(boolean canUp) {
		this.canUp = canUp;
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		if (!canUp) {
			return false;
		}
		if (getCount() == 0) {
			return true;
		}
		return getLastVisiblePosition() == getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight());
	}
}
