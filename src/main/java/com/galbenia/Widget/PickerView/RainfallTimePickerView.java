/*
 * Range picker of the rainfall map: a start row and an end row of wheels laid out per
 * TimePickerView.Type, preset by setTimeStart / setTimeEnd (null means now). Confirm hands both
 * Dates to the listener and leaves the picker open: the listener checks the span allowed for its
 * map and dismisses the picker itself when it accepts the range. Cancel closes it.
 */
package com.galbenia.Widget.PickerView;

import android.content.Context;
import android.widget.LinearLayout;

import com.galbenia.Widget.PickerView.view.BasePickerView;
import com.galbenia.Widget.PickerView.view.WheelTime;

import java.util.Date;

public class RainfallTimePickerView extends BasePickerView {

    private final WheelTime wheelTimeStart, wheelTimeEnd;
    private OnDoubleTimeSelectListener timeSelectListener;

    public RainfallTimePickerView(Context context, TimePickerView.Type type) {
        super(context);
        LinearLayout panel = createPanel("选择时间段");
        wheelTimeStart = addWheelTime(panel, "开始时间", type);
        wheelTimeEnd = addWheelTime(panel, "结束时间", type);
        setWheelDate(wheelTimeStart, null);
        setWheelDate(wheelTimeEnd, null);
    }

    public void setTimeStart(Date date) {
        setWheelDate(wheelTimeStart, date);
    }

    public void setTimeEnd(Date date) {
        setWheelDate(wheelTimeEnd, date);
    }

    @Override
    protected void onSubmit() {
        if (timeSelectListener != null) {
            timeSelectListener.onDoubleTimeSelect(this, getWheelDate(wheelTimeStart), getWheelDate(wheelTimeEnd));
        }
    }

    public interface OnDoubleTimeSelectListener {
        void onDoubleTimeSelect(RainfallTimePickerView v, Date dateStart, Date dateEnd);
    }

    public void setOnTimeSelectListener(OnDoubleTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }
}
