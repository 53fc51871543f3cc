/*
 * Bottom action sheet: a full-width list of text items sliding in from the bottom, with a "取消"
 * button under them. Tapping an item dismisses the sheet and then reports the item's index (in the
 * order the items were added) with the sheet itself to the callback; "取消", back and a tap outside
 * only dismiss. Items are appended by addItems, so a reused sheet keeps its items; a long list
 * scrolls.
 */
package com.galbenia.Widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalbevex.hydrology.R;

import java.util.List;

/**
 * 底部弹出的选项菜单
 */
public class YCActionSheet extends Dialog {

	/**
	 * 选项点击回调
	 */
	public interface YCActionSheetCallBack {
		void onYCActionSheetItemClick(YCActionSheet actionSheet, int index);
	}

	private YCActionSheetCallBack callBack;
	private final LinearLayout llItems;
	private int itemCount;

	public YCActionSheet(Context context) {
		super(context, R.style.YCDialogStyle);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFEEEEEE);

		ScrollView scroll = new ScrollView(context);
		llItems = new LinearLayout(context);
		llItems.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(llItems, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Weight with height 0 lets the list shrink and scroll when it is taller than the screen,
		// so the cancel button stays visible.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView tvCancel = newItem(context, "取消");
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(6);
		root.addView(tvCancel, lp);

		setContentView(root);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.anim_popup_bottombar);
	}

	private TextView newItem(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setTextColor(0xFF333333);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		tv.setPadding(dp(12), dp(14), dp(12), dp(14));
		return tv;
	}

	/**
	 * 追加选项，下标按添加顺序从 0 开始
	 */
	public void addItems(List<String> items) {
		for (String text : items) {
			final int index = itemCount++;
			if (index > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(0xFFDDDDDD);
				llItems.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView tv = newItem(getContext(), text);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (callBack != null) {
						callBack.onYCActionSheetItemClick(YCActionSheet.this, index);
					}
				}
			});
			llItems.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setYCActionSheetCallBack(YCActionSheetCallBack callBack) {
		this.callBack = callBack;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
	}
}
