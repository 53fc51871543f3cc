/*
 * Shows a station's rainfall as a bar chart with a newest-first list below it. The time range
 * comes from the byPassStartTime/byPassEndTime extras, or defaults to the last ten days starting
 * at 08:00. Every range or step change goes through onDoubleTimeSelect or
 * onPrecipitationDialogOKPressed to initData, which asks StationDetailManager for data. On success
 * fillUI builds both the list adapter and the chart from the manager's precipitationList, so row
 * and bar positions mirror each other. Chart marker callbacks show the picked value and select the
 * matching row. The full-screen control hands the current station and range to
 * StationPrecipitationActivity.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.StationPrecipitationAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.achartengine.GraphicalView;

public class StationPrecipitationChartActivity
	extends BaseActivity
	implements View.OnClickListener,
	DoubleTimePickerView.OnDoubleTimeSelectListener,
	PrecipitationDialog.PrecipitationDialogCallback,
	GraphicalView.GraphicalViewCallback
{
	
	/**
	 * Request time pattern; the formatter built from it is pinned to GMT+8 in onCreate.
	 */
	private final String timeFormat = "yyyy-MM-dd HH:mm";
	private final int HOUR = 60;
	/**
	 * Step in minutes sent with each request, changed only through the filter dialog; 60 matches
	 * the initial "1小时" label.
	 */
	int durationTime = 60;
	/**
	 * Hour choices indexed by the dialog's reported position.
	 */
	int[] interval = {1, 3, 6, 12, 24};
	
	StationDetailManager stationDetailManager;
	/**
	 * The "" defaults are replaced by getStringExtra, which can yield null; initData's
	 * isStringNull check keeps requests from going out without a code.
	 */
	public String stationCode = "";
	public String stationName = "";
	DisplayUtil displayUtil;
	DoubleTimePickerView timePickerView;
	Date dateStart;
	Date dateEnd;
	BarChartUtil barChartUtil;
	/**
	 * Chart-order data from the manager; marker indices refer to it directly.
	 */
	List<Map<String, Object>> precipitationList;
	/**
	 * List rows built by fillUI: P as text and TM without its last three characters, stored newest
	 * first.
	 */
	List<Map<String, Object>> precipitationListForList;
	
	SimpleDateFormat simpleDateFormat;
	/**
	 * Self reference used as the context for the picker, dialog, adapter and chart; it is set in
	 * onCreate before initUI, which would otherwise hand the picker a null context.
	 */
	StationPrecipitationChartActivity activity;
	
	//头部
	Button btnTimeStart;
	Button btnTimeEnd;
	LinearLayout llFilter;
	
	//尾部
	TextView tvInterval;
	TextView tvPrecipitation;
	PrecipitationDialog dialog;
	LinearLayout llFullScreen;
	
	//中部
	LinearLayout llChartContainer;
	ListView lvData;
	StationPrecipitationAdapter adapter;
	
	//外部传入时间
	public Date byPassStartTime; //外部传递的历史数据开始时间
	/**
	 * Both extras must be present for a passed-in range to be used; if either is missing the
	 * default range applies.
	 */
	public Date byPassEndTime; //外部传递的历史数据结束时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_station_precipitation_chart);
		activity = this;
		
		Intent intent = getIntent();
		stationCode = intent.getStringExtra("stationCode");
		stationName = intent.getStringExtra("stationName");
		byPassStartTime = (Date) intent.getSerializableExtra("byPassStartTime");
		byPassEndTime = (Date) intent.getSerializableExtra("byPassEndTime");
		
		
		initTitlebar(stationName, true);
		stationDetailManager = new StationDetailManager();
		simpleDateFormat = new SimpleDateFormat(timeFormat);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		
		initUI();
		
		if(activity.byPassStartTime!=null && activity.byPassEndTime!=null)
		{
			dateStart = activity.byPassStartTime;
			dateEnd = activity.byPassEndTime;
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("GMT+8")); //无视本地时区，统一使用GMT+8时区
			// The passed end is snapped down to the whole hour in GMT+8, so 14:37 becomes 14:00.
			c.setTime(activity.byPassEndTime);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			dateEnd = c.getTime();
		}
		else
		{
			Calendar c = Calendar.getInstance();
			c.setTimeZone(TimeZone.getTimeZone("GMT+8")); //无视本地时区，统一使用GMT+8时区
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			// Default end: with the time at 14:37, minutes and seconds are cleared and one hour
			// added, giving 15:00 so the running hour is included.
			c.add(Calendar.HOUR_OF_DAY,+1); //延后1小时，包含当前这一小时
			dateEnd = c.getTime();
			// The start is taken ten days before that end, with the hour then set to 8, so it
			// falls at 08:00 in GMT+8.
			c.add(Calendar.DATE, -10);//如果没有传入时间数据，统计日期默认从10天前的8点开始
			c.set(Calendar.HOUR_OF_DAY,8);
			dateStart = c.getTime();
		}
		// This also runs the range check and the first load.
		onDoubleTimeSelect(null,dateStart,dateEnd);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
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
		
		timePickerView = new DoubleTimePickerView(activity, TimePickerView.Type.ALL);
		timePickerView.setOnTimeSelectListener(this);
		
		lvData = (ListView) findViewById(R.id.ListView_StationPrecipitationFragment_data);
		
		tvInterval = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_interval);
		tvInterval.setText("1小时");
		tvPrecipitation = (TextView) findViewById(R.id.TextView_StationPrecipitationFragment_P);
		
		llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationPrecipitationFragment_fullScreen);
		llFullScreen.setOnClickListener(this);
	}
	
	private void initData()
	{
		// A missing code gives a toast and no request, leaving the list and chart as they were.
		if (YCTool.isStringNull(activity.stationCode))
		{
			makeToast("站点资料获取失败，请稍后重试。");
		}
		else
		{
			progressShow("加载中", true);
			
			// On success fillUI reads the manager's precipitationList field. On failure the error
			// is logged, a toast is shown and the old chart and list are cleared.
			stationDetailManager.getStationPrecipitation(
				activity.stationCode, simpleDateFormat.format(dateStart), simpleDateFormat.format(dateEnd),
				durationTime,
				new ViewCallBack()
				{
					@Override
					public void onSuccess()
					{
						progressHide();
						fillUI();
					}
					
					@Override
					public void onFailure(String errorMsg)
					{
						progressHide();
						YCDebug.Print(this, errorMsg);
						llChartContainer.removeAllViews();
						lvData.setAdapter(null);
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
		// Partial days are truncated; for example, 12 days gives 12 / 5 + 1 = 3, and fewer than 5
		// days gives 0.
		int days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (1000 * 60 * 60 * 24));
		YCDebug.Print(this, "days = "+days);
		int interval;
		if(days < 5)
		{
			interval = 0;
		}
		else
		{
			interval = days / 5 + 1;
		}
		
		return interval;
	}
	
	private void fillUI()
	{
		List<Map<String, Object>> newList = stationDetailManager.precipitationList;
		// 数据为空，返回
		if (newList == null || newList.size() < 1)
		{
			// An empty result clears the previous list and chart, as a failed load does.
			llChartContainer.removeAllViews();
			lvData.setAdapter(null);
			return;
		}
		precipitationList = newList;
		
		//listView
		precipitationListForList = new ArrayList<>();
		adapter = new StationPrecipitationAdapter(activity,
			precipitationListForList,
			R.layout.item_stationprecipitationfragment,
			new String[]{"TM", "P"},
			new int[]{R.id.TextView_StationPrecipitationFragment_list_time, R.id.TextView_StationPrecipitationFragment_list_precipitation}
		);
		lvData.setAdapter(adapter);
		
		
		ArrayList<String> xTitelLabel = new ArrayList<>(); //X轴刻度
		ArrayList<Double> dataSet = new ArrayList<>(); //数据集
		barChartUtil = new BarChartUtil(activity);
		
		//每隔labelInterval显示X轴刻度值
		int labelInterval = getInterval();
		int labelIntervalCounter = 0;
		for (int i = 0; i < precipitationList.size(); i++)
		{
			Map<String, Object> data = precipitationList.get(i);
			// The casts assume P is a Double and TM a String; other types throw
			// ClassCastException.
			Double P = (Double) data.get("P");
			String TM = (String) data.get("TM");
			
			
			// 降水柱状图和列表
			Map<String, Object> dataForList = new HashMap<>();
			dataForList.put("P", P + "");
			dataForList.put("TM", TM.substring(0, TM.length() - 3)); //去掉秒钟
			// Inserting at the head reverses the order: with n samples, sample i ends up at row n
			// - 1 - i, the mapping onXYChartMarkUp relies on.
			precipitationListForList.add(0, dataForList); //在list头部加数据
			
			xTitelLabel.add(TM);
			dataSet.add(P);
			
			
			// 在8点整的时刻中，每隔labelInterval个显示一个刻度
			if (DateTimeUtil.isOnTime(TM.replace('/', '-'), 8))
			{
				// Counts only 08:00 samples and labels the first and then every labelInterval-th
				// one; an interval of 0 labels them all.
				if (labelIntervalCounter >= labelInterval) {labelIntervalCounter = 0;}
				if (labelIntervalCounter == 0)
				{
					// The label position is the bar index; its text drops the first five and last
					// three characters of TM.
					barChartUtil.addXAxisLabel(i, TM.substring(5, TM.length() - 3));
				}
				labelIntervalCounter++;
			}

			
		}
		GraphicalView gv = barChartUtil.getMultiLineChart(dataSet);
		gv.setGraphicalViewCallback(this);
		// Clears the old chart so that reloads do not stack charts.
		llChartContainer.removeAllViews();
		llChartContainer.addView(gv);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnTimeStart || v == btnTimeEnd)
		{
			// Both buttons open one shared picker, preset to the current range each time.
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
		}
		else if (v == llFilter)
		{
			showFilterDialog();
		}
		else if(v == llFullScreen)
		{
			// The range goes under the "dateStart"/"dateEnd" keys that
			// StationPrecipitationActivity reads; that screen snaps the end to the hour again.
			Intent intent = new Intent(activity, StationPrecipitationActivity.class);
			intent.putExtra("stationCode",activity.stationCode);
			intent.putExtra("stationName",activity.stationName);
			intent.putExtra("dateStart",dateStart);
			intent.putExtra("dateEnd",dateEnd);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd)
	{
		// An equal start and end is accepted. A later start shows a toast and keeps the old range
		// without reloading.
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
		dialog = new PrecipitationDialog(activity);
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
		// For example, dialog index 4 gives 24 * 60 = 1440 minutes.
		this.durationTime = interval[index] * HOUR;
		tvInterval.setText(interval[index] + "小时");
		initData();
	}
	
	@Override
	public void onXYChartMarkMove(int index)
	{
		// The index is assumed to be within precipitationList from the last fillUI.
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
				// The shown window runs from one hour before TM up to TM, with TM's last three
				// characters cut off.
				tempc.add(Calendar.HOUR_OF_DAY, -1);
				Date ds = tempc.getTime();
				
				String TM2 =df.format(ds);
				tvPrecipitation.setText(P + "mm" + " (" + TM2 + " - " + TM.substring(0, TM.length() - 3) + ")");
			}
			catch (ParseException e)
			{
				tvPrecipitation.setText(P + "mm" + " (" + TM.substring(0, TM.length() - 3) + ")");//显示原来的文本格式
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
		// 图中高亮的点改变后，列表中同步选中对应的项（列表为倒序）
		int highlightIndex = adapter.getCount() - index - 1;
		lvData.setSelection(highlightIndex);
		adapter.setSelectItem(highlightIndex);
		// Forces the rows to redraw so the adapter's new selected item shows.
		adapter.notifyDataSetInvalidated();
	}
	
	private void testData()
	{
		// Builds 67 random bars with values from 0 up to below 10, labelled "0" to "66", using an
		// existing barChartUtil.
		int dataCount = 67;
		Random random = new Random(System.currentTimeMillis());
		
		ArrayList<String> xTtielLabel = new ArrayList<>();
		for (int i = 0; i < dataCount; i++)
		{
			xTtielLabel.add("" + i);
		}
		barChartUtil.addXAxisLabel(xTtielLabel);
		
		ArrayList<Double> dataSet = new ArrayList<>();
		for (int i = 0; i < dataCount; i++)
		{
			dataSet.add((double) (random.nextInt(10)) + random.nextDouble());
		}
		
		GraphicalView gv = barChartUtil.getMultiLineChart(dataSet);
		// The container is not cleared here, so this chart is added after any chart already shown.
		llChartContainer.addView(gv);
	}
	
}
