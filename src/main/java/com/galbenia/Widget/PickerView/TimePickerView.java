/*
 * Picker of one moment: one row of wheels laid out per Type. setTime presets it (null means now);
 * confirm hands the chosen Date to the OnTimeSelectListener and closes the picker, cancel only
 * closes it.
 */
package com.galbenia.Widget.PickerView;

import android.content.Context;

import com.galbenia.Widget.PickerView.view.BasePickerView;
import com.galbenia.Widget.PickerView.view.WheelTime;

import java.util.Date;

public class TimePickerView extends BasePickerView {

    /**
     * 转轮组合：ALL 与 YEAR_MONTH_DAY_HOUR_MIN 都是年月日时分
     */
    public enum Type {
        ALL, YEAR_MONTH_DAY_HOUR_MIN, YEAR_MONTH_DAY_HOUR, YEAR_MONTH_DAY, YEAR_MONTH, MONTH_DAY, HOURS_MINS
    }

    private final WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        wheelTime = addWheelTime(createPanel("选择时间"), null, type);
        setWheelDate(wheelTime, null);
    }

    /**
     * 设置选中时间
     */
    public void setTime(Date date) {
        setWheelDate(wheelTime, date);
    }

    @Override
    protected void onSubmit() {
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(this, getWheelDate(wheelTime));
        }
        dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePickerView view, Date date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }
}
