/*
 * Shows a station's precipitation for a chosen time range as a bar chart and as a list with the
 * newest entry first, and lets the user change the range, change the aggregation interval or open
 * a full-screen view. onActivityCreated works out start and end dates from the hosting activity
 * and passes them to onDoubleTimeSelect, which labels the buttons and calls initData. initData
 * asks StationDetailManager for data, and on success fillUI reads the manager's precipitationList
 * to build the list adapter and the chart. The picker and the interval dialog both re-enter this
 * same path. The chart's touch callbacks index precipitationList and the adapter, so they rely on
 * fillUI having run first.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Activity.StationPrecipitationActivity;
import com.dalbevex.hydrology.Adapter.StationPrecipitationAdapter;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.BarChartUtil;
import com.dalbevex.hydrology.Widget.PrecipitationDialog;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.achartengine.GraphicalView;

/** 
 * 降雨数据界面
 *
 */
public class StationDetailPPFragment extends BaseFragment implements View.OnClickListener,
		DoubleTimePickerView.OnDoubleTimeSelectListener, PrecipitationDialog.PrecipitationDialogCallback,
		GraphicalView.GraphicalViewCallback {
	DisplayUtil displayUtil;
	StationDetailPPActivity activity;

	Button btnTimeStart;
	Button btnTimeEnd;
	DoubleTimePickerView timePickerView;
	LinearLayout llFilter;
	LinearLayout llFullScreen;

	ListView lvData;
	TextView tvInterval;
	TextView tvPrecipitation;
	LinearLayout llChartContainer;

	StationDetailManager stationDetailManager;

	/**
	 * Pattern for the dates sent to the manager; onActivityCreated sets its time zone to GMT+8.
	 */
	private final String timeFormat = "yyyy-MM-dd HH:mm";
	SimpleDateFormat simpleDateFormat;
	/**
	 * Minutes per hour. durationTime is in minutes, so 1 hour gives 60 and 24 hours give 1440.
	 */
	private final int HOUR = 60;

	Date dateStart;
	Date dateEnd;

	StationPrecipitationAdapter adapter;

	PrecipitationDialog dialog;

	BarChartUtil barChartUtil;
	List<Map<String, Object>> precipitationList;
	List<Map<String, Object>> precipitationListForList;

	/**
	 * Hour choices for the filter dialog, picked by the index it returns; index 2 gives 6 hours,
	 * which is a durationTime of 360.
	 */
	int[] interval = { 1, 3, 6, 12, 24 };
	/**
	 * The aggregation length sent with each query, in minutes; durationInterval holds the same
	 * length in hours for the tooltip range.
	 */
	int durationTime = 1 * HOUR;
	int durationInterval = 1;

	@Override
	protected int setContentView() {
		return R.layout.fragment_station_precipitation;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (StationDetailPPActivity) getActivity();
		stationDetailManager = new StationDetailManager();

		simpleDateFormat = new SimpleDateFormat(timeFormat);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		initUI();

		// timeSystem 1 means hourly data and shows the filter; 24 means daily data and hides the
		// filter but keeps its space. Any other value leaves durationTime at 60.
		if (activity.timeSystem == 1) { // 小时数据
			durationTime = activity.timeSystem * HOUR;
			llFilter.setVisibility(android.view.View.VISIBLE);
		} else if (activity.timeSystem == 24) { // 日数据
			durationTime = activity.timeSystem * HOUR;
			llFilter.setVisibility(android.view.View.INVISIBLE);
		}

		// For a range passed in by the activity, the end is cut to the top of its hour and the
		// start is kept as given.
		if ((activity.byPassStartTime != null) && (activity.byPassEndTime != null)) { // 自定义时间
			dateStart = activity.byPassStartTime;
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			c.setTime(activity.byPassEndTime);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			dateEnd = c.getTime();
		} else { // 默认时间,最近10天零八点数据
			// The default range ends at the next full hour and starts ten days earlier at 08:00;
			// at 14:37 the end is 15:00 today and the start is 08:00 ten days before.
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, 1);
			dateEnd = c.getTime();
			c.add(Calendar.DAY_OF_MONTH, -10);
			c.set(Calendar.HOUR_OF_DAY, 8);
			dateStart = c.getTime();
		}

		// Uses the same path as a picker selection so the buttons get labelled and the first load
		// starts; the picker argument is null because no view triggered it.
		onDoubleTimeSelect(null, dateStart, dateEnd);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the filter dialog when the fragment pauses and clears the field, so the next
		// filter click builds a new dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void initUI() {
		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_chartContainer);

		btnTimeStart = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeStart);
		btnTimeStart.setOnClickListener(this);
		btnTimeEnd = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeEnd);
		btnTimeEnd.setOnClickListener(this);
		llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_filter);
		llFilter.setOnClickListener(this);

		timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
		timePickerView.setOnTimeSelectListener(this);

		lvData = (ListView) findViewById(R.id.ListView_StationPrecipitationFragment_data);

		tvInterval = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_interval);
		tvInterval.setText("1小时");

		tvPrecipitation = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_P);

		llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_fullScreen);
		llFullScreen.setOnClickListener(this);
	}

	private void initData() {
		// Without a station code only a toast is shown; otherwise a progress indicator stays up
		// until the callback arrives.
		if (YCTool.isStringNull(activity.stationCode)) {
			makeToast("站点资料获取失败，请稍后重试。");
			return;
		} else {
			progressShow("加载中", true);
			stationDetailManager.getStationPrecipitation(activity.stationCode, simpleDateFormat.format(dateStart), simpleDateFormat.format(dateEnd),
					durationTime, new ViewCallBack() {

						@Override
						public void onSuccess() {
							// fillUI runs only on success; on failure the message is logged and
							// a toast is shown, and the previous chart and list stay on screen.
							progressHide();
							fillUI();
						}

						@Override
						public void onFailure(String errorMsg) {
							progressHide();
							YCDebug.Print(this, errorMsg);
							makeToast("数据加载失败，请稍后重试。");
						}
					});
		}
	}

	/**
	 * 计算X轴标签的间隔
	 * @return X轴标签间隔
	 */
	private int getInterval() {
		// Counts whole days in the range, rounded down, so 10 days and 7 hours gives 10.
		int days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (24 * 3600 * 1000));
		YCDebug.Print(this, "days = " + days);
		int interval = 0;
		// Under 5 days every label candidate is drawn. Otherwise every (days/5+1)-th candidate is
		// drawn, so 10 days gives 3 and every third candidate gets a label.
		if (days < 5) { // 时间小于5天,间隔0天
			interval = 0;
		} else {
			interval = days / 5 + 1;
		}
		return interval;
	}

	private void fillUI() {
		List<Map<String, Object>> newList = stationDetailManager.precipitationList;
		// A null or empty result clears the previous chart and list.
		if ((newList != null) && (newList.size() >= 1)) {
			precipitationList = new ArrayList<Map<String, Object>>(newList);
			try {
				// The last record's slash-format TM becomes the new dateEnd, so a later
				// full-screen launch uses the real last data time. Characters 5 to 16 of the dash
				// format give "MM-dd HH:mm" for the end button. A parse failure is only logged,
				// and the button keeps the picker text.
				Map<String, Object> lastPrecipitation = precipitationList.get(precipitationList.size() - 1);
				String lastTM = (String) lastPrecipitation.get("TM");
				String format = "yyyy/MM/dd HH:mm:ss";
				String format2 = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat sdf1 = new SimpleDateFormat(format);
				SimpleDateFormat sdf2 = new SimpleDateFormat(format2);
				sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				Date lastDate = sdf1.parse(lastTM);
				dateEnd = lastDate;
				lastTM = sdf2.format(lastDate);
				lastTM = lastTM.substring(5, 16);
				String strEnd = "结束：" + lastTM;
				btnTimeEnd.setText(strEnd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A fresh backing list is made on every load; the adapter binds the TM and P keys to
			// the two text views of each row.
			precipitationListForList = new ArrayList<Map<String, Object>>();
			adapter = new StationPrecipitationAdapter(getActivity(), precipitationListForList, R.layout.item_stationprecipitationfragment, new String[] {
					"TM", "P" }, new int[] { R.id.TextView_StationPrecipitationFragment_list_time,
					R.id.TextView_StationPrecipitationFragment_list_precipitation });
			lvData.setAdapter(adapter);

			ArrayList<String> xTitelLabel = new ArrayList<String>();
			ArrayList<Double> dataSet = new ArrayList<Double>();
			barChartUtil = new BarChartUtil(getActivity());
			int labelInterval = getInterval();
			int labelIntervalCounter = 0;
			for (int i = 0; i < precipitationList.size(); i++) {
				Map<String, Object> data = precipitationList.get(i);
				Double P = (Double) data.get("P");
				String TM = (String) data.get("TM");
				// 填充List
				Map<String, Object> dataForList = new HashMap<String, Object>();
				// P is stored as text, and TM loses its last three characters, which are the ":ss"
				// seconds. Inserting at index 0 reverses the order, so the list shows the newest
				// entry first while the chart stays chronological; onXYChartMarkUp depends on this
				// reversal.
				dataForList.put("P", "" + P);
				dataForList.put("TM", TM.substring(0, TM.length() - 3));
				precipitationListForList.add(0, dataForList);
				// 填充Chart
				xTitelLabel.add(TM);
				dataSet.add(P);
				// 填充X轴标签
				if (DateTimeUtil.isOnTime(TM.replace('/', '-'), 8)) {
					// The counter cycles from 0 to labelInterval-1, and a label is added only at
					// 0; with an interval of 0 the reset fires every time, so every candidate is
					// labelled.
					if (labelIntervalCounter >= labelInterval) {
						labelIntervalCounter = 0;
					}
					if (labelIntervalCounter == 0) {
						barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
					}
					labelIntervalCounter++;
				}
			}
			GraphicalView gv = barChartUtil.getMultiLineChart(dataSet);
			gv.setGraphicalViewCallback(this);
			// Clears the old chart so that a reload replaces it instead of stacking a second one.
			llChartContainer.removeAllViews();
			llChartContainer.addView(gv);
		} else {
			llChartContainer.removeAllViews();
			lvData.setAdapter(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Both date buttons open the same two-date picker, preloaded with the current range.
		if (v == btnTimeStart || v == btnTimeEnd) {
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
		} else if (v == llFilter) {
			showFilterDialog();
		} else if (v == llFullScreen) {
			Intent intent = new Intent(getActivity(), StationPrecipitationActivity.class);
			intent.putExtra("stationCode", activity.stationCode);
			intent.putExtra("stationName", activity.stationName);
			// The Date values go in as Serializable extras and carry the current range, including
			// any end date that fillUI moved.
			intent.putExtra("dateStart", dateStart);
			intent.putExtra("dateEnd", dateEnd);
			startActivity(intent);
		}
	}

	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
		// A start after the end is rejected and the old range stays; equal dates are accepted.
		if (dateStart.after(dateEnd)) {
			makeToast("开始时间不能晚于结束时间");
			return;
		}
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;

		String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
		String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);

		btnTimeStart.setText(strStart);
		btnTimeEnd.setText(strEnd);

		initData();
	}

	private void showFilterDialog() {
		dialog = new PrecipitationDialog(getActivity());
		dialog.setPrecipitationDialogCallback(this);
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when the back press was used to close the picker.
		boolean result = false;
		if (timePickerView.isShowing()) {
			timePickerView.dismiss();
			result = true;
		}
		return result;
	}

	@Override
	public void onPrecipitationDialogOKPressed(int index) {
		// Sets both duration fields from the same choice, then reloads with the unchanged date
		// range.
		durationTime = HOUR * interval[index];
		durationInterval = interval[index];
		tvInterval.setText(interval[index] + "小时");
		initData();
	}

	@Override
	public void onXYChartMarkMove(int index) {
		Map<String, Object> data = precipitationList.get(index);
		if (data != null) {
			Double P = (Double) data.get("P");
			String TM = (String) data.get("TM");

			// Single-letter fields parse both padded and unpadded times. Going back
			// durationInterval-1 hours gives the first hour of the bucket, so a 6-hour bar at
			// 14:00 shows "9:00 - 14:00". If parsing fails, only the end time is shown.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d H:mm");
			Date de;
			try {
				de = df.parse(TM);
				Calendar tempc = Calendar.getInstance();
				tempc.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				tempc.setTime(de);
				tempc.add(Calendar.HOUR_OF_DAY, 1 - durationInterval);
				Date ds = tempc.getTime();
				String TM2 = df.format(ds);

				if (durationInterval == 1) {
					tvPrecipitation.setText(P + "mm" + " (" + TM.substring(0, TM.length() - 3) + ")");
				} else {
					tvPrecipitation.setText(P + "mm" + " (" + TM2 + " - " + TM.substring(0, TM.length() - 3) + ")");
				}
			} catch (ParseException e) {
				tvPrecipitation.setText(P + "mm" + " (" + TM.substring(0, TM.length() - 3) + ")");
				e.printStackTrace();
			}
		} else {
			tvPrecipitation.setText(" - ");
		}
	}

	@Override
	public void onXYChartMarkUp(int index) {
		// Chart index i maps to list position count-1-i because the list is reversed; with 10
		// records, index 0 selects row 9.
		int highlightIndex = adapter.getCount() - index - 1;
		lvData.setSelection(highlightIndex);
		adapter.setSelectItem(highlightIndex);
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Builds a chart of 67 random values, each from 0 up to below 10, with labels "0" to "66", and
	 * appends it to the container without clearing it first.
	 */
	private void testData() {
		int dataCount = 67;

		Random random = new Random(System.currentTimeMillis());

		ArrayList<String> xTtielLabel = new ArrayList<String>();
		for (int i = 0; i < dataCount; i++) {
			xTtielLabel.add(i + "");
		}
		barChartUtil.addXAxisLabel(xTtielLabel);
		ArrayList<Double> dataSet = new ArrayList<Double>();
		for (int i = 0; i < dataCount; i++) {
			dataSet.add(random.nextInt(10) + random.nextDouble());
		}
		GraphicalView gv = barChartUtil.getMultiLineChart(dataSet);
		llChartContainer.addView(gv);
	}

}
