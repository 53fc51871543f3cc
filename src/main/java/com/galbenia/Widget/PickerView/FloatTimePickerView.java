/*
 * Picker of one moment used by the report forms: one row of wheels laid out per
 * TimePickerView.Type, preset by setTimeStart (null means now). Confirm hands the chosen Date to
 * the listener and closes the picker; the listener judges the value itself (a report time after
 * now, for example, is refused there). Cancel only closes it.
 */
package com.galbenia.Widget.PickerView;

import android.content.Context;

import com.galbenia.Widget.PickerView.view.BasePickerView;
import com.galbenia.Widget.PickerView.view.WheelTime;

import java.util.Date;

public class FloatTimePickerView extends BasePickerView {

    private final WheelTime wheelTimeStart;
    private OnDoubleTimeSelectListener timeSelectListener;

    public FloatTimePickerView(Context context, TimePickerView.Type type) {
        super(context);
        wheelTimeStart = addWheelTime(createPanel("选择时间"), null, type);
        setWheelDate(wheelTimeStart, null);
    }

    /**
     * 设置选中时间
     */
    public void setTimeStart(Date date) {
        setWheelDate(wheelTimeStart, date);
    }

    @Override
    protected void onSubmit() {
        if (timeSelectListener != null) {
            timeSelectListener.onDoubleTimeSelect(this, getWheelDate(wheelTimeStart));
        }
        dismiss();
    }

    public interface OnDoubleTimeSelectListener {
        void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart);
    }

    public void setOnTimeSelectListener(OnDoubleTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }
}
