/*
 * Maps a dialog gravity to its enter or exit animation resource; only Gravity.BOTTOM has slide
 * animations, and every other gravity returns -1.
 */
package com.galbenia.Widget.PickerView.utils;

import android.view.Gravity;

import com.dalbevex.hydrology.R;

public class PickerViewAnimateUtil {
	
	private static final int INVALID = -1;
	/**
	 * 获取pickerview进入退出的动画
	 * 
	 * @param gravity
	 * 		CENTER_HORIZONTAL RIGHT  BOTTOM  CENTER_VERTICAL LEFT TOP  FILL
	 * @param isInAnim 是否是进入动画
	 */
	public static int getAnimationResource(int gravity, boolean isInAnim) {
		switch (gravity) {
		case Gravity.BOTTOM:
			return isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
		}
		return INVALID;
	}
	
}
