/*
 * Puts five WheelViews (year, month, day, hour, minute) into the given container and shows the
 * ones the TimePickerView.Type names; the hidden ones keep the values setPicker gave them, so the
 * time read back still carries them. The day wheel follows the chosen year and month (28 to 31
 * days). getTime returns the chosen moment as text in dateFormat.
 */
package com.galbenia.Widget.PickerView.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.PickerView.adapter.ArrayWheelAdapter;
import com.galbenia.Widget.PickerView.lib.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WheelTime {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private static final int DEFAULT_START_YEAR = 1990;
    private static final int DEFAULT_END_YEAR = 2100;

    private final WheelView wvYear, wvMonth, wvDay, wvHours, wvMins;
    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;

    public WheelTime(View view, TimePickerView.Type type) {
        ViewGroup container = (ViewGroup) view;
        wvYear = addWheel(container, "年");
        wvMonth = addWheel(container, "月");
        wvDay = addWheel(container, "日");
        wvHours = addWheel(container, "时");
        wvMins = addWheel(container, "分");
        boolean date = type != TimePickerView.Type.HOURS_MINS;
        wvYear.setVisibility(date && type != TimePickerView.Type.MONTH_DAY ? View.VISIBLE : View.GONE);
        wvMonth.setVisibility(date ? View.VISIBLE : View.GONE);
        wvDay.setVisibility(date && type != TimePickerView.Type.YEAR_MONTH ? View.VISIBLE : View.GONE);
        boolean hours = type == TimePickerView.Type.ALL || type == TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN
                || type == TimePickerView.Type.YEAR_MONTH_DAY_HOUR || type == TimePickerView.Type.HOURS_MINS;
        wvHours.setVisibility(hours ? View.VISIBLE : View.GONE);
        wvMins.setVisibility(hours && type != TimePickerView.Type.YEAR_MONTH_DAY_HOUR ? View.VISIBLE : View.GONE);

        wvMonth.setAdapter(new ArrayWheelAdapter<>(numbers(1, 12)));
        wvHours.setAdapter(new ArrayWheelAdapter<>(numbers(0, 23)));
        wvMins.setAdapter(new ArrayWheelAdapter<>(numbers(0, 59)));
        wvYear.setAdapter(new ArrayWheelAdapter<>(numbers(startYear, endYear)));
        WheelView.OnItemSelectedListener dayUpdater = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        wvYear.setOnItemSelectedListener(dayUpdater);
        wvMonth.setOnItemSelectedListener(dayUpdater);
    }

    private static WheelView addWheel(ViewGroup container, String label) {
        WheelView wheel = new WheelView(container.getContext());
        wheel.setLabel(label);
        container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static ArrayList<Integer> numbers(int from, int to) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * 月份从0开始（同Calendar.MONTH）
     */
    public void setPicker(int year, int month, int day, int h, int m) {
        if (year < startYear || year > endYear) {
            startYear = Math.min(startYear, year);
            endYear = Math.max(endYear, year);
            wvYear.setAdapter(new ArrayWheelAdapter<>(numbers(startYear, endYear)));
        }
        wvYear.setCurrentItem(year - startYear);
        wvMonth.setCurrentItem(month);
        updateDays();
        wvDay.setCurrentItem(day - 1);
        wvHours.setCurrentItem(h);
        wvMins.setCurrentItem(m);
    }

    public void setStartYear(int startYear) {
        setYearRange(startYear, endYear);
    }

    public void setEndYear(int endYear) {
        setYearRange(startYear, endYear);
    }

    private void setYearRange(int from, int to) {
        int year = getYear();
        startYear = from;
        endYear = Math.max(from, to);
        wvYear.setAdapter(new ArrayWheelAdapter<>(numbers(startYear, endYear)));
        wvYear.setCurrentItem(Math.min(Math.max(year, startYear), endYear) - startYear);
        updateDays();
    }

    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
        wvMins.setCyclic(cyclic);
    }

    private int getYear() {
        return startYear + wvYear.getCurrentItem();
    }

    /**
     * 按所选年月重建日轮，原选中日超出当月天数时取当月最后一天
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), wvMonth.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = wvDay.getCurrentItem();
        wvDay.setAdapter(new ArrayWheelAdapter<>(numbers(1, days)));
        wvDay.setCurrentItem(Math.min(day, days - 1));
    }

    public String getTime() {
        return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", getYear(), wvMonth.getCurrentItem() + 1,
                wvDay.getCurrentItem() + 1, wvHours.getCurrentItem(), wvMins.getCurrentItem());
    }
}
