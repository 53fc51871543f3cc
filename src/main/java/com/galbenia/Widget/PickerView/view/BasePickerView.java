/*
 * Base of the pickers: a dimmed layer over the activity's content with a white panel
 * (contentContainer) at the bottom. show() adds the layer to the content view and slides the
 * panel in; dismiss() removes it at once; a tap on the dimmed part dismisses. Subclasses fill the
 * panel, either by inflating a layout into contentContainer or with createPanel, which puts the
 * cancel / title / confirm bar on top; the confirm button calls onSubmit.
 */
package com.galbenia.Widget.PickerView.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.PickerView.utils.PickerViewAnimateUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BasePickerView {

    protected final Context context;
    protected ViewGroup contentContainer;
    private final ViewGroup decorView;
    private final FrameLayout rootView;

    public BasePickerView(Context context) {
        this.context = context;
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        decorView = (ViewGroup) ((Activity) c).getWindow().getDecorView().findViewById(android.R.id.content);

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundColor(Color.WHITE);
        // 吃掉面板上的点击，免得落到背景上关掉选择器
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int anim = PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context, anim));
    }

    public void dismiss() {
        if (isShowing()) {
            contentContainer.clearAnimation();
            decorView.removeView(rootView);
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * 确定按钮，子类在此回调监听器
     */
    protected void onSubmit() {
        dismiss();
    }

    /**
     * 建立面板：上方是 取消 / 标题 / 确定，返回竖直排列的面板，子类往里加时间转轮
     */
    protected LinearLayout createPanel(String title) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(0xFF2A2A2A);
        Button btnSubmit = new Button(context);
        btnSubmit.setText("确定");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        bar.addView(btnCancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnSubmit);
        panel.addView(bar);
        contentContainer.addView(panel);
        return panel;
    }

    /**
     * 在面板里加一行时间转轮，label 非空时先加一行说明文字
     */
    protected WheelTime addWheelTime(LinearLayout panel, String label, TimePickerView.Type type) {
        if (label != null) {
            TextView tvLabel = new TextView(context);
            tvLabel.setText(label);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
            tvLabel.setPadding(pad * 2, pad, pad, 0);
            panel.addView(tvLabel);
        }
        LinearLayout row = new LinearLayout(context);
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new WheelTime(row, type);
    }

    /**
     * 把日期放到转轮上，null 取当前时间
     */
    protected static void setWheelDate(WheelTime wheelTime, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    protected static Date getWheelDate(WheelTime wheelTime) {
        try {
            return WheelTime.dateFormat.parse(wheelTime.getTime());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
