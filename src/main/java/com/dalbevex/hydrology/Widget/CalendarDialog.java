/*
 * Month calendar in a dialog, built in code. A header row holds "<", the month as yyyy年MM月 and
 * ">", then a row of weekday names (Sunday first) and six rows of seven day cells. Days listed by
 * setEventDay (the days that have data) are drawn bold on a blue ground; the last picked day is
 * outlined. Tapping a day of the shown month reports it through onCalendarDaySelected and closes
 * the dialog. "<" and ">" switch the shown month and report it as yyyyMM through
 * onCalendarLastMonth / onCalendarNextMonth, so the caller can load that month's marks and hand
 * them back with setEventDay, which redraws in place.
 */
package com.dalbevex.hydrology.Widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarDialog extends Dialog {

    /**
     * Month callbacks fire only after the grid has been redrawn for the new month;
     * onCalendarDaySelected fires only after the dialog is dismissed.
     */
    public interface CalendarDialogCallback {
        void onCalendarDaySelected(Date date);

        void onCalendarNextMonth(String yyyyMM);

        void onCalendarLastMonth(String yyyyMM);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    CalendarDialogCallback callback;
    /** 当前显示的月份（1号 0时） */
    Calendar month;
    /** 有数据的日期，yyyyMMdd */
    Set<String> eventDays = new HashSet<String>();
    /** 上次选中的日期，yyyyMMdd */
    String selectedDay;
    /**
     * Day keys use the default time zone, like the Calendar and the Dates built from it, so an
     * event Date at any time of day matches the cell of that day.
     */
    SimpleDateFormat fmtDay = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat fmtMonth = new SimpleDateFormat("yyyyMM");
    TextView tvMonth;
    List<TextView> cells = new ArrayList<TextView>();
    float density;

    public CalendarDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        density = context.getResources().getDisplayMetrics().density;
        // The month starts on day 1 of the current month at midnight; refresh relies on day 1 to
        // find the weekday offset of the grid.
        month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(month);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(8), dp(8), dp(8), dp(8));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvLast = cell(context, "<", 1);
        // Weight 5 against 1 for each arrow gives the month title five sevenths of the header
        // width.
        tvMonth = cell(context, "", 5);
        tvMonth.setTypeface(Typeface.DEFAULT_BOLD);
        TextView tvNext = cell(context, ">", 1);
        header.addView(tvLast);
        header.addView(tvMonth);
        header.addView(tvNext);
        root.addView(header);
        tvLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        LinearLayout week = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = cell(context, w, 1);
            tv.setTextColor(Color.GRAY);
            week.addView(tv);
        }
        root.addView(week);

        // Six rows of seven cells cover any month: the worst case, a 31-day month starting on
        // Saturday, uses offset 6 plus 31 days, 37 cells.
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final TextView tv = cell(context, "", 1);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the cell's Date, or null for a blank cell, which onDayClick
                        // ignores.
                        onDayClick((Date) v.getTag());
                    }
                });
                cells.add(tv);
                row.addView(tv);
            }
            root.addView(row);
        }
        setContentView(root);
        // Closing by an outside touch reports nothing to the callback.
        setCanceledOnTouchOutside(true);
        refresh();
    }

    public void setCalendarDialogCallback(CalendarDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置有数据的日期（只比较年月日），并重绘当前月份
     */
    public void setEventDay(List<Date> days) {
        // The new list replaces all marks. Keys carry year and month, so marks of another month
        // never show in the current grid.
        eventDays.clear();
        if (days != null) {
            for (Date d : days) {
                if (d != null) {
                    eventDays.add(fmtDay.format(d));
                }
            }
        }
        refresh();
    }

    private void changeMonth(int delta) {
        // Calendar.add rolls over the year boundary, and day 1 stays valid in every month.
        month.add(Calendar.MONTH, delta);
        refresh();
        // Until the caller answers with setEventDay, the new month shows no marks, since the old
        // keys belong to another month.
        if (callback != null) {
            String yyyyMM = fmtMonth.format(month.getTime());
            if (delta > 0) {
                callback.onCalendarNextMonth(yyyyMM);
            } else {
                callback.onCalendarLastMonth(yyyyMM);
            }
        }
    }

    private void onDayClick(Date date) {
        if (date == null) {
            return;
        }
        // selectedDay is kept and drawn before dismiss, so showing the same dialog again outlines
        // the last pick.
        selectedDay = fmtDay.format(date);
        refresh();
        dismiss();
        if (callback != null) {
            callback.onCalendarDaySelected(date);
        }
    }

    /**
     * 按当前月份重新填写 42 个格子；不属于本月的格子留空且不可点
     */
    private void refresh() {
        tvMonth.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
        Calendar c = (Calendar) month.clone();
        // If day 1 is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so offset is 3: cells 0 to 2
        // stay blank and cell 3 shows 1.
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String today = fmtDay.format(new Date());
        for (int i = 0; i < cells.size(); i++) {
            TextView tv = cells.get(i);
            int day = i - offset + 1;
            // Cells are reused across months, so colour and weight from the previous month are
            // cleared first.
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setTypeface(Typeface.DEFAULT);
            if (day < 1 || day > days) {
                tv.setText("");
                tv.setTag(null);
                tv.setClickable(false);
                continue;
            }
            // c is a clone still on the shown month, and day lies within 1..days, so the month
            // never shifts.
            c.set(Calendar.DAY_OF_MONTH, day);
            Date date = c.getTime();
            String key = fmtDay.format(date);
            tv.setText(String.valueOf(day));
            tv.setTag(date);
            tv.setClickable(true);
            boolean hasEvent = eventDays.contains(key);
            // A marked day is white on blue; otherwise today is red and other days dark grey.
            tv.setTextColor(hasEvent ? Color.WHITE : (key.equals(today) ? Color.RED : Color.DKGRAY));
            if (hasEvent) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // A selected day without data gets a transparent fill with only the orange outline.
            if (hasEvent || key.equals(selectedDay)) {
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dp(4));
                bg.setColor(hasEvent ? Color.parseColor("#3F88D8") : Color.TRANSPARENT);
                if (key.equals(selectedDay)) {
                    bg.setStroke(dp(2), Color.parseColor("#F5A623"));
                }
                tv.setBackgroundDrawable(bg);
            }
        }
    }

    private TextView cell(Context context, String text, float weight) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        tv.setTextColor(Color.DKGRAY);
        // Zero width plus weight splits the row evenly between its cells.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(36), weight);
        lp.setMargins(dp(1), dp(1), dp(1), dp(1));
        tv.setLayoutParams(lp);
        return tv;
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private int dp(float v) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 gives (int) 12.5 = 12.
        return (int) (v * density + 0.5f);
    }
}
