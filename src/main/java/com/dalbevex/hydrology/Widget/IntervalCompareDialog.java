/*
 * Shows a dialog, docked to the right, for choosing years to compare. It holds a base-year toggle
 * labelled with the given curYear, a second toggle, and a generated column of checkboxes for every
 * year from the year before the current one (GMT+8) down to 1900. Every control reports through
 * one onCheckedChanged. That method adds or removes the check prefix on the label and passes the
 * button, its tag and its state to IntervalCompareDialogCallback. Tags tell the controls apart: 1
 * for the base toggle, 2 for the second toggle, and the year itself (always 1900 or more) for each
 * checkbox.
 */
package com.dalbevex.hydrology.Widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dalbevex.hydrology.R;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class IntervalCompareDialog extends Dialog implements
    CompoundButton.OnCheckedChangeListener {
    Context mContext;

    LayoutInflater inflater;

    Window win;

    View layout;

    DisplayUtil displayUtil;

    /** 回调 */
    IntervalCompareDialogCallback callback;

    /** 基准年按钮 */
    ToggleButton tbtnBase;

    /** 最近30年对比按钮 */
    ToggleButton tbtn30ys;

    /** 年份按钮容器 */
    LinearLayout llButtonLayout;

    /** 当前年份 */
    int curYear = 2016;

    /** 选中标识 */
    String selectedString = "√ ";

    ArrayList<Boolean> isToggleButtonChecked;

    /**
     * curYear is stored before initButtons because the base toggle's labels are built from it.
     */
    public IntervalCompareDialog(Context context, int curYear) {
        super(context, R.style.YCDialogStyle);
        mContext = context;

        inflater = LayoutInflater.from(context);
        win = getWindow();

        layout = inflater.inflate(R.layout.dialog_interval_compare, null);
        displayUtil = new DisplayUtil(context);

        this.curYear = curYear;

        initButtons();
        setContentView(layout);
        setCanceledOnTouchOutside(true);

        win.setGravity(Gravity.RIGHT);
        win.setWindowAnimations(R.style.dialogWindowAnimRight);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 设置高度
        win.setAttributes(lp);

        InputMethodManager imm = (InputMethodManager) mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View inputView = ((Activity) mContext).getCurrentFocus();
            if (inputView != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    public void setIntervalCompareDialogCallback(
        IntervalCompareDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every control sending this event was given an Integer tag in initButtons, so the cast
        // holds.
        int tag = (Integer) buttonView.getTag();
        String buttonTxt = buttonView.getText().toString();

        // The label is derived from its current text: checking a year label Y gives the prefix
        // plus Y, and unchecking removes every occurrence of the prefix to give Y again.
        buttonView.setText(isChecked ? selectedString + buttonTxt : buttonTxt
            .replace(selectedString, ""));

        if (callback != null) {
            callback.onIntervalCompareDialogSelected(buttonView, tag, isChecked);
        }
    }

    private void initButtons() {
        tbtnBase = (ToggleButton) layout
            .findViewById(R.id.ToggleButton_IntervalCompareDialog_00);
        // The base toggle's on-text carries the prefix and its off-text is the bare year.
        tbtnBase.setText(selectedString + curYear);
        tbtnBase.setTextOn(selectedString + curYear);
        tbtnBase.setTextOff("" + curYear);
        tbtnBase.setOnCheckedChangeListener(this);
        tbtnBase.setTag(1);

        tbtn30ys = (ToggleButton) layout
            .findViewById(R.id.ToggleButton_IntervalCompareDialog_01);
        tbtn30ys.setOnCheckedChangeListener(this);
        tbtn30ys.setTag(2);

        llButtonLayout = (LinearLayout) layout
            .findViewById(R.id.LinearLayout_IntervalCompareFilter_buttons);
        llButtonLayout.removeAllViews();

        // The current year is read in GMT+8, so the list starts one year before the current year
        // in that zone.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // One LayoutParams object is shared by all checkboxes: full width, 30 dp tall, 5 dp bottom
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            displayUtil.dip2px(30));
        params.setMargins(0, 0, 0, displayUtil.dip2px(5));

        int year = c.get(Calendar.YEAR);
        // Newest year first, down to 1900 inclusive. If the current year is Y, the first box is
        // Y−1 and there are Y−1900 boxes in all.
        for (int i = year - 1; i >= 1900; i--) {
            CheckBox checkBox = new CheckBox(mContext);
            // Removing the check mark leaves the background selector as the only sign of state.
            checkBox.setButtonDrawable(null);
            checkBox.setBackgroundResource(R.drawable.tgbtn_blue_selector);
            checkBox.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            checkBox.setTextSize(12);
            checkBox.setTag(i);
			checkBox.setGravity(Gravity.CENTER);
            checkBox.setLayoutParams(params);

            // A new CheckBox is already unchecked, so setChecked(false) changes nothing and does
            // not fire the listener; labels start without the prefix.
            checkBox.setOnCheckedChangeListener(this);

            checkBox.setText(i + "");
            checkBox.setChecked(false);

            llButtonLayout.addView(checkBox);
        }
    }

    /**
     * position is the control's tag: 1, 2 or a year.
     */
    public interface IntervalCompareDialogCallback {

        void onIntervalCompareDialogSelected(CompoundButton button, int position, boolean isChecked);
    }
}
