/*
 * Caches a list row's child views by id in a SparseArray kept as the row's tag, so repeated binds
 * of a recycled row skip findViewById.
 */
package com.galbenia.Utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子View缓存：以SparseArray存在行View的tag中，同一id只查找一次。
 * 行View的tag已被别的用途占用时不缓存，直接findViewById。
 */
public class YCViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		Object tag = view.getTag();
		SparseArray<View> holder;
		if (tag == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		} else if (tag instanceof SparseArray) {
			holder = (SparseArray<View>) tag;
		} else {
			return (T) view.findViewById(id);
		}
		View child = holder.get(id);
		// An absent id is cached as null, which reads as a miss, so it is searched again on every
		// call.
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
