/*
 * Range picker of the rainfall map: the double time picker's start and end rows, but confirm hands
 * both Dates to the listener and leaves the picker open: the listener checks the span allowed for
 * its map and dismisses the picker itself when it accepts the range. Cancel closes it.
 */
package com.galbenia.Widget.PickerView;

import android.content.Context;

import java.util.Date;

public class RainfallTimePickerView extends DoubleTimePickerView {

    private OnDoubleTimeSelectListener timeSelectListener;

    public RainfallTimePickerView(Context context, TimePickerView.Type type) {
        super(context, type);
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
