/*
 * Builds a dialog picker that chooses a year and month on a WheelTime and one of three ten-day
 * periods on a separate WheelView. The constructor inflates the layout into the base dialog's
 * content container, seeds the time wheel with the current moment and fills the period wheel.
 * Setters then adjust the range, the selection, cycling and the title. On submit, onClick reads
 * both wheels, hands a Date plus a 1-based period number to the registered listener, then
 * dismisses.
 */
package com.galbenia.Widget.PickerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalbevex.hydrology.R;
import com.galbenia.Widget.PickerView.adapter.ArrayWheelAdapter;
import com.galbenia.Widget.PickerView.lib.WheelView;
import com.galbenia.Widget.PickerView.view.BasePickerView;
import com.galbenia.Widget.PickerView.view.WheelTime;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TenDaysPickerView extends BasePickerView implements  View.OnClickListener {
    /**
     * Optional; when it is null, submit still dismisses the dialog without reporting anything.
     */
    private OnTenDaysSelectListener timeSelectListener;
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    private View btnSubmit, btnCancel;
    private TextView tvTitle;
    WheelTime wheelTimeStart;
    WheelView wheelViewTenDays;
    ArrayList<String> listTenDays;
    ArrayWheelAdapter<String> adapter;


    public TenDaysPickerView(Context context  ) {
        super(context   );
        LayoutInflater.from(context).inflate(R.layout.pickerview_ten_days, contentContainer);

//         -----确定和取消按钮

        btnSubmit = findViewById(R.id.btnSubmit);
        // Tags let the shared onClick tell the two buttons apart; only the cancel tag is checked,
        // so any other tagged view counts as submit.
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

//         ----时间转轮
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        View timepickerviewstart = findViewById(R.id.timepicker);
        wheelTimeStart = new WheelTime(timepickerviewstart, TimePickerView.Type.YEAR_MONTH);

        wheelViewTenDays = (WheelView)findViewById(R.id.tendays);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed to setPicker unchanged, as it
        // is in setTimeStart.
        int month =calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute =calendar.get(Calendar.MINUTE);
        wheelTimeStart.setPicker(year, month,day, hours, minute);
        listTenDays = new ArrayList<String>();
        // List order fixes the wheel index: 0 is the early period, 1 the middle and 2 the late
        // one; setTenDays and onClick convert between this index and the 1-based number.
        listTenDays.add("上旬");
        listTenDays.add("中旬");
        listTenDays.add("下旬");
        adapter = new ArrayWheelAdapter<>(listTenDays);
        wheelViewTenDays.setAdapter(adapter);
        wheelViewTenDays.setCyclic(false);
    }

    /**
     * 设置可以选择的时间范围
     */
    public void setRange(int startYear, int endYear) {
        wheelTimeStart.setStartYear(startYear);
        wheelTimeStart.setEndYear(endYear);
    }


    /**
     * 设置选中时间
     */
    public void setTimeStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date falls back to the current time, matching the constructor's initial
        // selection.
        if (date == null)
            calendar.setTimeInMillis(System.currentTimeMillis());
        else
            calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month =calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute =calendar.get(Calendar.MINUTE);
        wheelTimeStart.setPicker(year, month,day, hours, minute);
    }

    /**
     *  1 上旬 ； 2 中旬 3 下旬；
     */
    public void setTenDays(int tendays) {
        // Maps the 1-based value to the wheel index, e.g. 3 selects item 2, the third entry.
        wheelViewTenDays.setCurrentItem(tendays - 1);
    }
    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        wheelTimeStart.setCyclic(cyclic);
        wheelViewTenDays.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
        } else {
//            转化为 头部时间格式
            if (timeSelectListener != null) {
                try {
                    // The wheel's text is parsed back with the same WheelTime.dateFormat; if
                    // parsing fails, the stack trace is printed, the listener is skipped and the
                    // dialog still closes.
                    Date dateStart = WheelTime.dateFormat.parse(wheelTimeStart
                            .getTime());

                    // Converts the zero-based wheel index back to the range 1..3.
                    int tendays = wheelViewTenDays.getCurrentItem() + 1;
                    timeSelectListener.onTenDaysSelect(this, dateStart, tendays);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }
            dismiss();
        }
    }

    public interface OnTenDaysSelectListener {
        // 第二个参数 返回数据Start
        void onTenDaysSelect(TenDaysPickerView tenDaysPickerView,Date timeStart, int tendays );
    }

    public void setOnTimeSelectListener(OnTenDaysSelectListener listener) {
        this.timeSelectListener = listener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
