/*
 * Shows one station's historical values for up to four chosen years side by side over one
 * month-day range, as a multi-line chart and a table. onCreate sets the range to the current year
 * in GMT+8, selects only that year, and asks StationHistoricalManager to load it. Every later
 * change updates the manager and then calls fillUI, which rebuilds the titles, list adapter, chart
 * and x-axis labels from the manager's state: the range from the double picker, years from the
 * filter dialog, value kind from the action sheet. Chart touches come back through markCallback,
 * which reads the per-year node lists cached by the last fillUI.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.IntervalCompareAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationHistorical.DateValueNode;
import com.dalbevex.hydrology.Manager.StationHistorical.LineNode;
import com.dalbevex.hydrology.Manager.StationHistorical.StationHistoricalManager;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.StationHistoricalChartUtil;
import com.dalbevex.hydrology.Widget.IntervalCompareDialog;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.YCActionSheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class StationIntervalCompareActivity extends BaseActivity implements View.OnClickListener, IntervalCompareDialog.IntervalCompareDialogCallback, YCActionSheet.YCActionSheetCallBack, DoubleTimePickerView.OnDoubleTimeSelectListener {
	StationIntervalCompareActivity activity;
	Resources res;
	
	public String stationCode = "";
	public String stationName = "";
	/**
	 * Defaults to 1 when the intent has no stationType extra; it is compared with
	 * StationModel.STATION_TYPE_RIVER to choose between the two-item and three-item mode lists.
	 */
	int stationType = 1;
	
	StationHistoricalManager manager;
	/**
	 * Four colours indexed by a selected year's position, the same index used for the four title,
	 * key and value slots.
	 */
	int[] lineColors;
	
	LinearLayout llChartContainer, llSelectTime, llFilter;
	Button btnMode;
	TextView tvTimeStart, tvTimeEnd;
	ListView lvData;

	TextView[] tvListViewTitle;
	TextView[] tvChartKey, tvChartValue;
	
	DoubleTimePickerView timePickerView;
	IntervalCompareDialog filterDialog;
	IntervalCompareAdapter adapter;
	
	StationHistoricalChartUtil chartUtil;
	GraphicalView gv;

	/**
	 * 0 shows water level, 1 flow (inflow for non-river stations), 2 outflow; kept in step with
	 * manager.setDisplayMode and read by the adapter and markCallback.
	 */
	int mode = 0;
	
	Date dateStart, dateEnd;
	/**
	 * Overwritten by initTime with the year in GMT+8 before anything reads it.
	 */
	int curYear = 2016;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_interval_compare);
		
		// initTime must run before initUI, which prints dateStart and dateEnd into the range
		// labels.
		initTime();
		
		activity = this;
		res = activity.getResources();
		
		Intent i = getIntent();
		stationCode = i.getStringExtra("stationCode");
		stationName = i.getStringExtra("stationName");
		stationType = i.getIntExtra("stationType", 1);
		
		initTitlebar(stationName, true);
		
		manager = new StationHistoricalManager(activity.stationCode, stationType);
		
		initUI();
		
		initData();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Dismissing and dropping the dialog here makes showFilterDialog build a new one, with
		// curYear, the next time the filter is opened.
		if (filterDialog != null){
			filterDialog.dismiss();
			filterDialog = null;
		}
	}
	
	private void initUI(){
		lineColors = new int[]{res.getColor(R.color.theme_red), res.getColor(R.color.theme_blue), res.getColor(R.color.orange), res.getColor(R.color.darkgreen)};
		
		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_IntervalCompareFragment_chartContainer);
		
		llSelectTime = (LinearLayout) findViewById(R.id.LinearLayout_IntervalCompareFragment_selectTime);
		llSelectTime.setOnClickListener(this);
		
		tvTimeStart = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_timeStart);
		tvTimeEnd = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_timeEnd);
		
		tvTimeStart.setText(DateTimeUtil.getShortDateString(dateStart));
		tvTimeEnd.setText(DateTimeUtil.getShortDateString(dateEnd));
		
		llFilter = (LinearLayout) findViewById(R.id.LinearLayout_IntervalCompareFragment_filter);
		llFilter.setOnClickListener(this);
		
		timePickerView = new DoubleTimePickerView(activity, TimePickerView.Type.MONTH_DAY);
		timePickerView.setOnTimeSelectListener(this);
		
		btnMode = (Button) findViewById(R.id.Button_IntervalCompareFragment_mode);
		btnMode.setOnClickListener(this);
		
		lvData = (ListView) findViewById(R.id.ListView_IntervalCompareFragment_data);
		
		tvListViewTitle = new TextView[4];
		tvListViewTitle[0] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_title0);
		tvListViewTitle[1] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_title1);
		tvListViewTitle[2] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_title2);
		tvListViewTitle[3] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_title3);
		
		tvChartKey = new TextView[4];
		tvChartKey[0] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_key0);
		tvChartKey[1] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_key1);
		tvChartKey[2] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_key2);
		tvChartKey[3] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_key3);
		
		tvChartValue = new TextView[4];
		tvChartValue[0] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_value0);
		tvChartValue[1] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_value1);
		tvChartValue[2] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_value2);
		tvChartValue[3] = (TextView) findViewById(R.id.TextView_IntervalCompareFragment_value3);
	}
	
	private void initData(){
		// The comparison starts with only the current year; the filter dialog adds or removes
		// others later.
		manager.selectedYear.clear();
		manager.selectedYear.add(curYear + "");
		
		requestData();
	}
	
	private void requestData(){
		progressShow("加载中", true);
		
		// On failure an error is shown and fillUI redraws from the manager, which already holds
		// the new range without data, so the view matches the range shown.
		manager.setStartEndDate(dateStart, dateEnd, new ViewCallBack() { 
			@Override
			public void onSuccess(){
				progressHide();
				
				fillUI();
			}
			@Override
			public void onFailure(String error){	
				progressHide();
				makeToast(error);
				fillUI();
			}
		});
	}
	
	private void fillUI(){
		int k;
		// All four slots are blanked first so a year removed since the last call leaves no stale
		// title, key or value.
		for (k=0;k<tvListViewTitle.length;k++){
			tvListViewTitle[k].setText("");
			tvChartKey[k].setText("");
			tvChartValue[k].setText("");
		}
		
		for (k=0;k<manager.selectedYear.size() && k<tvListViewTitle.length;k++){
			String year = manager.selectedYear.get(k);
			// Any entry containing 30年 is shown under the single label 30年均值 (the 30-year mean);
			// other years show as stored.
			if (year.contains("30年")){
				year = "30年均值";
			} else if (year.contains(curYear + "")){
			}
			tvListViewTitle[k].setText(year);
			tvChartKey[k].setText("  " + year + "：");	
		}
		
		// A new adapter is built on every call so it picks up the current mode, date list and year
		// list.
		adapter = new IntervalCompareAdapter(activity, mode, manager.dateValueList, manager.selectedYear);
		lvData.setAdapter(adapter);
		
		llChartContainer.removeAllViews();
		
		// With no years selected the chart container stays empty and no x-axis labels are built.
		if (manager.selectedYear.size() > 0){
			chartUtil = new StationHistoricalChartUtil(activity, manager.selectedYear.size());
			
			for (k=0;k<manager.selectedYear.size();k++){
				String year = manager.selectedYear.get(k);
				
				List<LineNode> mList = manager.getLineNodeList(year);
				// Line k uses lineColors[k], so series order, colour, and the key and value slot
				// all share index k.
				chartUtil.addSingleLine(k, year, lineColors[k], mList);
			}
			
			gv = chartUtil.getMultiLineChart("", "", "");
			gv.setOnClickListener(onChartClick);
			gv.setGraphicalViewCallback(markCallback);
			llChartContainer.addView(gv);
			
			int interval = 0;
			// Cached per year in the same order as the chart lines, so markCallback can write line
			// i's value into tvChartValue[i] without asking the manager again.
			lineNodeList = new ArrayList<List<LineNode>>();
			for (k=0;k<manager.selectedYear.size();k++){
				String year = manager.selectedYear.get(k);
				List<LineNode> mList = manager.getLineNodeList(year);
				
				lineNodeList.add(mList);
			}
			
			interval = getInterval();
				
			YCDebug.Print(this, "labelInterval:" + interval);
			// Labels every interval-th entry of dateValueList, starting at entry 0. For the
			// default full-year range days is 364 and interval is 91, so entries 0, 91, 182 and
			// 273 get labels. When interval is 0 the counter resets on every pass, so every entry
			// gets a label.
			int i, labelIntervalCounter = 0;
			for (i=0;i<manager.dateValueList.size();i++){
				DateValueNode mNode = manager.dateValueList.get(i);
				
				if (labelIntervalCounter >= interval){
					labelIntervalCounter = 0;
				}
				
				if (labelIntervalCounter == 0){
					chartUtil.addXAxisLabel(i, mNode.getDate());
				}
				
				labelIntervalCounter++;
			}
		}
	}
	
	@Override
	public void onClick(View v){
		if (v == llFilter){
			showFilterDialog();
		} else if (v == btnMode){
			showChangeModeDialog();
		} else if (v == llSelectTime){
			// The picker is seeded with the current range each time so it opens on what is shown.
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
		}
	}
	
	
	//筛选
	private void showFilterDialog(){
		if (filterDialog == null){
			filterDialog = new IntervalCompareDialog(activity, curYear);
			filterDialog.setIntervalCompareDialogCallback(this);
		}
		filterDialog.show();
	}

	@Override
	public void onIntervalCompareDialogSelected(final CompoundButton buttonView, int buttonId, boolean isChecked) {
		String checkType = "";
		// buttonId 1 means the current year and 2 the 30-year mean; any other id is used directly
		// as the year text, the same string form the manager keeps in selectedYear.
		if (buttonId == 1){
			checkType = curYear + "";
		} else if (buttonId == 2){
			checkType = "30年均值";
		} else{
			checkType = buttonId + "";
		}
		
		if (isChecked){
			progressShow("加载中", true);
			
			// A false return means the year was not added, and the toast below says at most four
			// years can be added; it is handled here at once, while a load failure arrives in
			// onFailure. Both paths strip the "√ " prefix and uncheck the button.
			boolean success = manager.addYear(checkType, new ViewCallBack() {
				@Override
				public void onSuccess(){
					progressHide();
					fillUI();
				}
				@Override
				public void onFailure(String error){
					progressHide();
					
					String text = buttonView.getText().toString();
					buttonView.setText(text.replace("√ ", ""));
					buttonView.setChecked(false);
				}
			});
			
			if (!success){
				buttonView.setText(buttonView.getText().toString().replace("√ ", ""));
				buttonView.setChecked(false);
				progressHide();
				makeToast("最多添加四个年份数据");
			}
		} else{
			// Removal shows no spinner and ignores failure; the view is rebuilt only on success.
			manager.removeYear(checkType, new ViewCallBack() {
				@Override
				public void onSuccess(){
					fillUI();
				}
				@Override
				public void onFailure(String error){			
				}
			});
		}
	}
	
	//水位、流量
	private void showChangeModeDialog(){
		ArrayList<String> text = new ArrayList<String>();
		
		// River stations offer level and flow; other stations offer level, inflow and outflow,
		// matching mode values 0, 1 and 2.
		if (stationType == StationModel.STATION_TYPE_RIVER){
			text.add("水位(m)");
			text.add("流量(m³/s)");
		} else{
			text.add("水位(m)");
			text.add("入库流量(m³/s)");
			text.add("出库流量(m³/s)");
		}
		
		YCActionSheet actionSheet = new YCActionSheet(activity);
		actionSheet.addItems(text);
		actionSheet.setYCActionSheetCallBack(this);
		actionSheet.show();
	}

	@Override
	public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
		// Each branch sets the button text, this activity's mode and the manager's display mode
		// before fillUI, because the adapter takes mode from this field while the chart lines come
		// from the manager.
		if (index == 0){
			btnMode.setText("水位(m)▼");
			mode = StationHistoricalManager.DISPLAY_MODE_Z;
			manager.setDisplayMode(StationHistoricalManager.DISPLAY_MODE_Z);
			fillUI();
		} else if (index == 1){
			if (stationType == StationModel.STATION_TYPE_RIVER){
				btnMode.setText("流量(m³/s)▼");
			} else{
				btnMode.setText("入库流量(m³/s)▼");
			}
			mode = StationHistoricalManager.DISPLAY_MODE_Q;
			manager.setDisplayMode(StationHistoricalManager.DISPLAY_MODE_Q);
			fillUI();
		} else{
			btnMode.setText("出库流量(m³/s)▼");
			mode = StationHistoricalManager.DISPLAY_MODE_Q_OUT;
			manager.setDisplayMode(StationHistoricalManager.DISPLAY_MODE_Q_OUT);
			fillUI();
		}
	}
	
	private void initTime(){
		Calendar c = Calendar.getInstance();
		// The year and both range ends are taken in GMT+8. Hour and millisecond keep the current
		// time, so both ends share one time of day and their difference is a whole number of days.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		curYear = c.get(Calendar.YEAR);
		
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		
		// The end date is read before month and day are moved back to 1 January for the start.
		c.set(Calendar.MONTH, 11);
		c.set(Calendar.DAY_OF_MONTH, 31);
		dateEnd = c.getTime();
		
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		dateStart = c.getTime();
	}

	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
		// Equal start and end is accepted; getInterval then sees 0 days and fillUI labels every
		// entry.
		if (dateStart.after(dateEnd)){
			makeToast("开始时间不能晚于结束时间");
			return;
		}
		
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
		
		tvTimeStart.setText(DateTimeUtil.getShortDateString(dateStart));
		tvTimeEnd.setText(DateTimeUtil.getShortDateString(dateEnd));
		
		requestData();
	}
	
	List<List<LineNode>> lineNodeList;
	//用于chart显示交互处理
	GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback(){
		@Override
		public void onXYChartMarkUp(int index) {
			// The list scrolls to the touched index and the adapter redraws with that row marked.
			lvData.setSelection(index);
			adapter.setSelectItem(index);
			adapter.notifyDataSetInvalidated();
		}
		@Override
		public void onXYChartMarkMove(int indexInMap){
			// Reads the lists cached by the last fillUI, indexing each year's list by indexInMap.
			// A null node shows as a dash. Level is formatted with BaseData.getZ; flow, inflow and
			// outflow all use getQ.
			for (int i=0;i<manager.selectedYear.size(); i++){
				List<LineNode> muList = lineNodeList.get(i);
				
				LineNode node = muList.get(indexInMap);
				String value = "-";
				if (node != null){
					if (mode == StationHistoricalManager.DISPLAY_MODE_Z){
						value = BaseData.getZ(node.getValue());
					} else if (mode == StationHistoricalManager.DISPLAY_MODE_Q){
						value = BaseData.getQ(node.getValue());
					} else if (mode == StationHistoricalManager.DISPLAY_MODE_Q_OUT){
						value = BaseData.getQ(node.getValue());
					}
				}
				tvChartValue[i].setText(value + "  ");
			}
		}
	};

	//响应图表被点击
	View.OnClickListener onChartClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			GraphicalView chart = (GraphicalView) v;
			SeriesSelection seriesSelection = chart.getCurrentSeriesAndPoint();
			if (seriesSelection != null){
				int seriesIndex = seriesSelection.getSeriesIndex();
				int pointIndex = (int) seriesSelection.getXValue();
				double yValue = seriesSelection.getValue();
			}
		}
	};
	
	private int getInterval(){
		long eTime = dateEnd.getTime();
		long sTime = dateStart.getTime();
		
		// Whole days between the range ends, truncated. Below 5 days the result is 0, which makes
		// fillUI label every entry. Otherwise it is days divided by 4, rounded up: 10 days gives
		// (9/4)+1 = 3, labelling entries 0, 3, 6 and 9.
		int days = (int) ((eTime - sTime) / (1000L * 60 * 60 * 24));
		int intervalDays = 0;
		
		if (days < 5){
			intervalDays = 0;
		} else{
			intervalDays = ((days - 1) / 4) + 1;
		}
		
		YCDebug.Print(this, "days = " + days + ",intervalDays = " + intervalDays);
		
		return intervalDays;
	}
}
