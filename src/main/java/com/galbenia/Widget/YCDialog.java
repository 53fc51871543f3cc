/*
 * The framework's alert dialog: an optional title, a message and a row of two buttons, left "取消"
 * and right "确定" unless their texts are set. Both buttons dismiss the dialog until a listener is
 * set for them; a set listener replaces that and dismisses only if it calls dismiss itself.
 * setSingleButton keeps only the left or the right button. The view is built in code on the
 * YCDialogStyle theme (no title bar, transparent window), so it carries its own white card.
 */
package com.galbenia.Widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.R;

/**
 * 提示对话框
 */
public class YCDialog extends Dialog {
	/**
	 * 只显示左侧按钮
	 */
	public static final int SINGLE_BUTTON_LEFT = 1;
	/**
	 * 只显示右侧按钮
	 */
	public static final int SINGLE_BUTTON_RIGHT = 2;

	private final TextView tvTitle;
	private final TextView tvMessage;
	private final Button btnLeft;
	private final Button btnRight;

	public YCDialog(Context context) {
		super(context, R.style.YCDialogStyle);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);
		root.setPadding(dp(16), dp(16), dp(16), dp(8));

		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(0xFF333333);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setVisibility(View.GONE);
		root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tvMessage = new TextView(context);
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvMessage.setTextColor(0xFF555555);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setPadding(0, dp(12), 0, dp(16));
		root.addView(tvMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btnLeft = newButton(context, "取消", 0xFF666666);
		btnRight = newButton(context, "确定", 0xFF2A7FD4);
		buttons.addView(btnLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
		setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private Button newButton(Context context, String text, int color) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return button;
	}

	/**
	 * 标题，为 null 或空时隐藏标题
	 */
	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setTitleAndMessage(String title, String message) {
		setTitle(title);
		setMessage(message);
	}

	/**
	 * 只保留一个按钮
	 * 
	 * @param which
	 *            SINGLE_BUTTON_LEFT 或 SINGLE_BUTTON_RIGHT
	 */
	public void setSingleButton(int which) {
		btnLeft.setVisibility(which == SINGLE_BUTTON_RIGHT ? View.GONE : View.VISIBLE);
		btnRight.setVisibility(which == SINGLE_BUTTON_LEFT ? View.GONE : View.VISIBLE);
	}

	public void setLeftButtonText(String text) {
		btnLeft.setText(text);
	}

	public void setRightButtonText(String text) {
		btnRight.setText(text);
	}

	public void setLeftButtonClickListener(View.OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setRightButtonClickListener(View.OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
	}
}
