/*
 * Horizontal tab bar: each item takes an equal share of the width and shows a text, optionally over
 * an icon that switches between a normal and a selected drawable. Text-only items mark the
 * selection with a coloured text and an underline. Tapping an item or calling setSelectedItem
 * selects it and reports the index to the callback. The first item added starts selected without a
 * callback. An item can carry a red badge number (hidden when the number is 0 or less).
 */
package com.galbenia.Widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部/顶部选项卡
 */
public class YCTabBar extends LinearLayout {
	private static final int COLOR_NORMAL = 0xFF666666;
	/**
	 * Used both for the selected item's text and for the underline of text-only items; unselected
	 * text uses COLOR_NORMAL.
	 */
	private static final int COLOR_SELECTED = 0xFF2A7FD4;

	/**
	 * 选项卡回调
	 */
	public interface YCTabBarCallback {
		/**
		 * Called only when the selected index actually changes, whether from a tap or from
		 * setSelectedItem.
		 */
		void selectedYCTabBarIndex(int index);
	}

	/**
	 * 所有选项，顺序即下标
	 */
	public List<YCTabBarItem> listItem = new ArrayList<YCTabBarItem>();
	private YCTabBarCallback callback;
	/**
	 * Starts at 0, so the first item added is drawn selected without any callback firing.
	 */
	private int currentIndex = 0;

	public YCTabBar(Context context) {
		this(context, null);
	}

	public YCTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
	}

	public void setYCTabBarCallback(YCTabBarCallback callback) {
		this.callback = callback;
	}

	/**
	 * 添加带图标的选项
	 */
	public void addTabItem(String text, int normalResId, int selectedResId) {
		addItem(new YCTabBarItem(getContext(), text, normalResId, selectedResId));
	}

	/**
	 * 添加只有文字的选项
	 */
	public void addTabItemNoIcon(String text) {
		addItem(new YCTabBarItem(getContext(), text, 0, 0));
	}

	private void addItem(final YCTabBarItem item) {
		// The list size before adding equals the new item's position in listItem and among the
		// child views; the click listener keeps this index.
		final int index = listItem.size();
		listItem.add(item);
		// Only the item whose index equals currentIndex is marked selected. For example, after
		// removeAllTabItems, adding three items selects item 0.
		item.setSelected(index == currentIndex);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedItem(index);
			}
		});
		// Width 0 with weight 1 gives every item an equal share, so four items each take a quarter
		// of the bar.
		addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * 清空所有选项，选中位置回到 0
	 */
	public void removeAllTabItems() {
		listItem.clear();
		removeAllViews();
		// Reset so that the next item added starts selected again, matching the check in addItem.
		currentIndex = 0;
	}

	/**
	 * 选中某一项，选中项变化时回调；越界的下标被忽略
	 */
	public void setSelectedItem(int index) {
		if (index < 0 || index >= listItem.size()) {
			return;
		}
		// Worked out before currentIndex is overwritten. Re-selecting the current item still
		// redraws every item but fires no callback.
		boolean changed = index != currentIndex;
		currentIndex = index;
		// Sets the chosen item and clears every other one, so exactly one item shows as selected.
		for (int i = 0; i < listItem.size(); i++) {
			listItem.get(i).setSelected(i == index);
		}
		if (callback != null && changed) {
			callback.selectedYCTabBarIndex(index);
		}
	}

	public int getCurrentSelectedIndex() {
		return currentIndex;
	}

	/**
	 * 单个选项：图标(可无)、文字、下划线和角标数字
	 */
	public static class YCTabBarItem extends FrameLayout {
		private final int normalResId, selectedResId;
		private final ImageView ivIcon;
		private final TextView tvText;
		private final View vLine;
		private final TextView tvNumber;

		public YCTabBarItem(Context context, String text, int normalResId, int selectedResId) {
			super(context);
			this.normalResId = normalResId;
			this.selectedResId = selectedResId;
			// A normalResId of 0 means text only: the icon is hidden, the text is 15sp instead of
			// 12sp, the padding is larger, and the underline marks the selection.
			boolean hasIcon = normalResId != 0;
			LinearLayout box = new LinearLayout(context);
			box.setOrientation(VERTICAL);
			box.setGravity(Gravity.CENTER);
			box.setPadding(0, dp(hasIcon ? 4 : 10), 0, dp(hasIcon ? 4 : 8));
			ivIcon = new ImageView(context);
			ivIcon.setVisibility(hasIcon ? VISIBLE : GONE);
			box.addView(ivIcon, new LinearLayout.LayoutParams(dp(26), dp(26)));
			tvText = new TextView(context);
			tvText.setText(text);
			tvText.setGravity(Gravity.CENTER);
			tvText.setSingleLine(true);
			tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, hasIcon ? 12 : 15);
			box.addView(tvText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			vLine = new View(context);
			vLine.setBackgroundColor(COLOR_SELECTED);
			addView(vLine, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.BOTTOM));
			tvNumber = new TextView(context);
			tvNumber.setTextColor(Color.WHITE);
			tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tvNumber.setGravity(Gravity.CENTER);
			tvNumber.setMinWidth(dp(16));
			tvNumber.setPadding(dp(3), 0, dp(3), 0);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.RED);
			bg.setCornerRadius(dp(8));
			tvNumber.setBackground(bg);
			tvNumber.setVisibility(GONE);
			// FrameLayout centres the badge horizontally and then shifts it right by the left
			// margin. That is 24dp for icon items and 40dp for text-only items, placing it near
			// the content's top right.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.leftMargin = dp(hasIcon ? 24 : 40);
			lp.topMargin = dp(2);
			addView(tvNumber, lp);
			// Applies the unselected text colour, icon and underline; addItem then selects the
			// item if needed.
			setSelected(false);
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			tvText.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			// Icon items never show the underline. A selectedResId of 0 falls back to the normal
			// drawable when the item is selected.
			if (normalResId != 0) {
				ivIcon.setImageResource(selected && selectedResId != 0 ? selectedResId : normalResId);
				vLine.setVisibility(GONE);
			} else {
				// Text-only items mark the selection by showing the underline and hide it with
				// INVISIBLE when unselected.
				vLine.setVisibility(selected ? VISIBLE : INVISIBLE);
			}
		}

		/**
		 * 角标数字，小于等于 0 时隐藏，超过 99 显示 99+
		 */
		public void setNumber(int number) {
			// For example, 150 shows "99+" and 5 shows "5". The text is set even when the number
			// is 0 or less and the badge is hidden.
			tvNumber.setText(number > 99 ? "99+" : String.valueOf(number));
			tvNumber.setVisibility(number > 0 ? VISIBLE : GONE);
		}

		private int dp(float v) {
			// The cast truncates toward zero, so fractional pixel sizes round down.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
		}
	}
}
