/*
 * Picker of a time range: a start row and an end row of wheels laid out per TimePickerView.Type,
 * preset by setTimeStart / setTimeEnd (null means now). Confirm always hands both Dates to the
 * listener, which tells the user when the start is after the end; the picker closes only for a
 * range in order (equal times pass), so a refused range stays open to be corrected. Cancel only
 * closes it.
 */
package com.galbenia.Widget.PickerView;

import android.content.Context;
import android.widget.LinearLayout;

import com.galbenia.Widget.PickerView.view.BasePickerView;
import com.galbenia.Widget.PickerView.view.WheelTime;

import java.util.Date;

public class DoubleTimePickerView extends BasePickerView {

    protected final WheelTime wheelTimeStart, wheelTimeEnd;
    private OnDoubleTimeSelectListener timeSelectListener;

    public DoubleTimePickerView(Context context, TimePickerView.Type type) {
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
        Date dateStart = getWheelDate(wheelTimeStart);
        Date dateEnd = getWheelDate(wheelTimeEnd);
        if (timeSelectListener != null) {
            timeSelectListener.onDoubleTimeSelect(this, dateStart, dateEnd);
        }
        if (!dateStart.after(dateEnd)) {
            dismiss();
        }
    }

    public interface OnDoubleTimeSelectListener {
        void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd);
    }

    public void setOnTimeSelectListener(OnDoubleTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }
}
