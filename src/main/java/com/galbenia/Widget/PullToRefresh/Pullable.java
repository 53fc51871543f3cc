/*
 * What PullToRefreshLayout asks its content view: whether it sits at its top (a pull down may
 * start) and at its bottom with pulling up allowed (a pull up may start).
 */
package com.galbenia.Widget.PullToRefresh;

/**
 * 可下拉/上拉的内容控件
 */
public interface Pullable {
	/**
	 * @return 是否可以下拉(内容已到顶部)
	 */
	boolean canPullDown();

	/**
	 * @return 是否可以上拉(内容已到底部且允许上拉)
	 */
	boolean canPullUp();
}
