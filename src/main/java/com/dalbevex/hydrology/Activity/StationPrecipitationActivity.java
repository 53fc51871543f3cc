/*
 * Shows a landscape bar chart of one station's rainfall between two times handed over in the
 * Intent. onCreate reads the station and range, snaps the end to the whole hour in GMT+8, and
 * routes it through onDoubleTimeSelect. The time picker uses the same path: it checks the range,
 * updates the buttons and calls initData. initData asks StationDetailManager for samples at the
 * durationTime step, and on success dataProcess rebuilds the chart from the manager's
 * precipitationList. The filter dialog changes durationTime and reloads, and moving the chart
 * marker reads the same list by bar index to show one value.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.BarChartUtil;
import com.dalbevex.hydrology.Widget.PrecipitationDialog;
import com.galbenia.Base.BaseActivity;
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
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.GraphicalView;

public class StationPrecipitationActivity
	extends BaseActivity
	implements View.OnClickListener,
	DoubleTimePickerView.OnDoubleTimeSelectListener,
	PrecipitationDialog.PrecipitationDialogCallback,
	GraphicalView.GraphicalViewCallback
{
	
	/**
	 * Pattern for the times sent in each request; the formatter built from it is pinned to GMT+8
	 * in onCreate, so requests do not depend on the device zone.
	 */
	private final String timeFormat = "yyyy-MM-dd HH:mm";
	/**
	 * Minutes per hour, used to turn a picked hour count into the minute step stored in
	 * durationTime.
	 */
	private final int HOUR = 60;
	/**
	 * Step in minutes sent with every request; 60 matches the "1小时" label set in initUI.
	 */
	int durationTime = 60;
	/**
	 * Hour choices, indexed by the position the filter dialog reports; index 3 gives 12 * 60 = 720
	 * minutes.
	 */
	int[] interval = {1, 3, 6, 12, 24};
	
	StationDetailManager stationDetailManager;
	String stationCode;
	String stationName;
	DisplayUtil displayUtil;
	DoubleTimePickerView timePickerView;
	Date dateStart;
	Date dateEnd;
	BarChartUtil barChartUtil;
	/**
	 * Last list taken from the manager; bar indices from the chart callbacks index straight into
	 * it.
	 */
	List<Map<String, Object>> precipitationList;
	SimpleDateFormat simpleDateFormat;
	
	//头部
	Button btnTimeStart;
	Button btnTimeEnd;
	LinearLayout llFilter;
	
	//尾部
	TextView tvInterval;
	TextView tvPrecipitation;
	PrecipitationDialog dialog;
	
	//中部
	LinearLayout llChartContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.activity_station_precipitation);
		
		Intent intent = getIntent();
		stationName = intent.getStringExtra("stationName");
		stationCode = intent.getStringExtra("stationCode");
		
		stationDetailManager = new StationDetailManager();
		simpleDateFormat = new SimpleDateFormat(timeFormat);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		initTitlebar(stationName, true);
		initUI();
		
		// The end time must be present in the extras, since Calendar.setTime throws on null.
		dateStart = (Date) intent.getSerializableExtra("dateStart");
		dateEnd = (Date) intent.getSerializableExtra("dateEnd");
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8")); //无视本地时区，统一使用GMT+8时区
		c.setTime(dateEnd);
		// Zeroing minutes and seconds in GMT+8 turns an end of 14:37:20 into 14:00:00;
		// milliseconds are left as they were.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		dateEnd = c.getTime();
		
		// No picker is involved here, so null is passed; this call also starts the first load.
		onDoubleTimeSelect(null, dateStart, dateEnd);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the filter dialog so it does not outlive the paused window; clearing the field
		// makes the next tap build a fresh one.
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	private void initUI()
	{
		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_chartContainer);
		
		btnTimeStart = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeStart);
		btnTimeStart.setOnClickListener(this);
		btnTimeEnd = (Button) findViewById(R.id.Button_StationPrecipitationFragment_timeEnd);
		btnTimeEnd.setOnClickListener(this);
		llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_filter);
		llFilter.setOnClickListener(this);
		
		timePickerView = new DoubleTimePickerView(this, TimePickerView.Type.ALL);
		timePickerView.setOnTimeSelectListener(this);
		
		tvInterval = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_interval);
		tvInterval.setText("1小时");
		tvPrecipitation = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_P);
	}
	
	private void initData()
	{
		// Without a station code no request is made, and the chart keeps whatever it showed
		// before.
		if (YCTool.isStringNull(stationCode))
		{
			makeToast("站点资料获取失败，请稍后重试。");
		}
		else
		{
			progressShow("加载中", true);
			
			// Nothing is returned directly: the manager fills its precipitationList field, which
			// dataProcess reads after onSuccess. On failure the progress is hidden, the error
			// logged and a toast shown.
			stationDetailManager.getStationPrecipitation(
				stationCode,
				simpleDateFormat.format(dateStart),
				simpleDateFormat.format(dateEnd),
				durationTime,
				new ViewCallBack()
				{
					@Override
					public void onSuccess()
					{
						progressHide();
						dataProcess();
					}
					
					@Override
					public void onFailure(String errorMsg)
					{
						progressHide();
						YCDebug.Print(this, errorMsg);
						makeToast("数据获取失败，请稍后重试。");
					}
				}
			);
		}
	}
	
	/**
	 * 根据所选时间段的天数计算图表上显示时间刻度的间隔
	 * @return 刻度间隔
	 */
	private int getInterval()
	{
		// Integer division drops partial days, so a span of 4.9 days counts as 4.
		int days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (1000 * 60 * 60 * 24));
		YCDebug.Print(this, "days = "+days);
		int interval;
		if(days < 5)
		{
			interval = 0;
		}
		else
		{
			// A 12-day span gives 12 / 5 + 1 = 3. Below 5 days the result 0 makes the caller label
			// every 08:00 bar.
			interval = days / 5 + 1;
		}
		
		return interval;
	}
	
	private void dataProcess()
	{
		precipitationList = stationDetailManager.precipitationList;
		// 数据为空，返回
		if (precipitationList == null || precipitationList.size() < 1)
		{
			llChartContainer.removeAllViews();
			return;
		}
		
		
		ArrayList<String> xTitelLabel = new ArrayList<>(); //X轴刻度
		ArrayList<Double> dataSet = new ArrayList<>(); //数据集
		barChartUtil = new BarChartUtil(this);
		
		//每隔labelInterval显示X轴刻度值
		int labelInterval = getInterval();
		int labelIntervalCounter = 0;
		for (int i = 0; i < precipitationList.size(); i++)
		{
			Map<String, Object> data = precipitationList.get(i);
			// The casts assume the manager stores P as Double and TM as String; any other type
			// throws ClassCastException.
			Double P = (Double) data.get("P");
			String TM = (String) data.get("TM");
			xTitelLabel.add(TM);
			dataSet.add(P);
			
			// 在8点整的时刻中，每隔labelInterval个显示一个刻度
			if (DateTimeUtil.isOnTime(TM.replace('/', '-'), 8))
			{
				// The counter counts only 08:00 samples. With labelInterval 3, the 08:00 samples
				// numbered 0, 3, 6 are labelled; with 0 the reset fires every time and each one is
				// labelled.
				if (labelIntervalCounter >= labelInterval) {labelIntervalCounter = 0;}
				if (labelIntervalCounter == 0)
				{
					// The label sits at the bar index i; its text drops the first five and the
					// last three characters of TM.
					barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
				}
				labelIntervalCounter++;
			}
		}
		GraphicalView gv = barChartUtil.getMultiLineChart(dataSet);
		gv.setGraphicalViewCallback(this);
		// Old charts are removed first so that reloads replace the chart instead of stacking it.
		llChartContainer.removeAllViews();
		llChartContainer.addView(gv);
	}
	
	private void fillUI()
	{
		
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == btnTimeStart || v == btnTimeEnd)
		{
			// The picker is built once; seeding it with the current range on each open keeps it in
			// step with the last accepted choice.
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
		}
		else if (v == llFilter)
		{
			showFilterDialog();
		}
	}
	
	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd)
	{
		// Equal times pass. A later start only shows a toast and keeps the old range without
		// reloading.
		if(dateStart.after(dateEnd))
		{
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
	
	private void showFilterDialog()
	{
		dialog = new PrecipitationDialog(this);
		dialog.setPrecipitationDialogCallback(this);
		dialog.show();
	}
	
	//返回键相关
	@Override
	public void onBackPressed()
	{
		if(timePickerView.isShowing())
		{
			timePickerView.dismiss();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onPrecipitationDialogOKPressed(int index)
	{
		// Dialog index 2 gives 6 * 60 = 360 minutes, and the label reads "6小时".
		this.durationTime = interval[index] * HOUR;
		tvInterval.setText(interval[index] + "小时");
		initData();
	}
	
	@Override
	public void onXYChartMarkMove(int index)
	{
		// The chart index is assumed to be within precipitationList, which was last filled by
		// dataProcess.
		Map<String, Object> data = precipitationList.get(index);
		if(data != null)
		{
			Double P = (Double) data.get("P");
			String TM = (String) data.get("TM");
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d H:mm");
			try
			{
				Date de = df.parse(TM);
				Calendar tempc = Calendar.getInstance();
				tempc.setTimeZone(TimeZone.getTimeZone("GMT+8")); //无视本地时区，统一使用GMT+8时区
				tempc.setTime(de);
				// The text shows a window of durationTime minutes ending at TM, with TM's last three
				// characters cut off.
				tempc.add(Calendar.MINUTE, -durationTime);
				Date ds = tempc.getTime();
				
				String TM2 = df.format(ds);
				tvPrecipitation.setText(P + "mm" + " (" + TM2 + " - " + TM.substring(0, TM.length() - 3) + ")");
			}
			catch (ParseException e)
			{
				// If TM does not match the pattern, only the value and the trimmed time are shown.
				tvPrecipitation.setText(P + "mm" + " (" + TM.substring(0, TM.length() - 3) + ")");
				e.printStackTrace();
			}
		}
		else
		{
			tvPrecipitation.setText(" - ");
		}
	}
	
	@Override
	public void onXYChartMarkUp(int index)
	{
		
	}
	
}
