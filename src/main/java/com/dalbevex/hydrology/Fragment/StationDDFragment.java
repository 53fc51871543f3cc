/*
 * Shows the water-level and flow history of one sluice-dam or tide-gauge station, choosing which
 * series to load and draw by the station type read from the hosting StationDetailActivity. A time
 * range, either defaulted at start or picked in a DoubleTimePickerView, goes through
 * onDoubleTimeSelect to initData, which asks StationDetailManager for low- or high-density data
 * according to the tag field. Results come back on requestCallback, which reads them from the
 * manager's fields and hands them to the matching process method. Each process method fills the
 * chart series and a newest-first list copy from the same records, then shows the max and min
 * readings. Dragging the chart marker moves the highlighted list row and the readout texts, and
 * the filter dialog toggles series and switches density. initUI must run before any range is
 * applied, because every later step writes into the views it looks up.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.ForecastModel;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailSluiceDamDDModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailTideGaugeTTModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.MultiLineChartUtil;
import com.dalbevex.hydrology.Widget.FilterDialog;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.achartengine.GraphicalView;

/**
 * Implements the picker and filter dialog callbacks itself, so the same instance receives the
 * chosen range and redraws; the anonymous requestCallback and markCallback fields carry the
 * network and chart-marker events.
 */
public class StationDDFragment extends BaseFragment implements View.OnClickListener,
		DoubleTimePickerView.OnDoubleTimeSelectListener, FilterDialog.FilterDialogCallback {

	LinearLayout llFullScreen;
	ListView lvData;
	/**
	 * The host activity, cast in onActivityCreated; it supplies stationType, stationCode and an
	 * optional preset range, and the cast fails for any other host.
	 */
	StationDetailActivity activity;
	LinearLayout llChartContainer;
	DoubleTimePickerView timePickerView;
	Button btnTimeStart, btnTimeEnd;
	/**
	 * The current query range, read by every request and by getInterval; set in onActivityCreated
	 * and then replaced only by onDoubleTimeSelect after its start-not-after-end check.
	 */
	Date dateStart, dateEnd;
	StationDetailManager stationDetailManager;
	StationManager stationManager;
	DisplayUtil displayUtil;
	/**
	 * stationType selects every branch in this class: STATION_TYPE_DD means sluice-dam data and
	 * STATION_TYPE_TT tide-gauge data; other values match no branch.
	 */
	int stationType, fromXAxisPosition;
	private final String timeFormat = "yyyy-MM-dd HH:mm";

	LinearLayout llTideGaugeListViewTitle, llReservoirListViewTitle,
			llSluiceDamListViewTitle, llRiverListViewTitle;

	/**
	 * One flag per filter dialog button; showFilterDialog overwrites index 0 (and 1 and 2 for
	 * sluice dams) from the data flags, and the other entries keep their initial values.
	 */
	boolean[] filterButtonEnable;
	LinearLayout llFilter;
	FilterDialog filterDialog;

	ReservoirFCCHB reservoirFCCHB;
	RiverFCCHB riverFCCHB;
	String stationCode;

	/**
	 * Tide-gauge records in the order the manager returned them, used for the chart and for marker
	 * lookups; the ListView copy holds the same objects reversed.
	 */
	List<StationDetailTideGaugeTTModel> tideGaugeTTModels,
			tideGaugeTTModelsListView;
	/**
	 * Sluice-dam records in manager order for the chart and marker lookups, plus the reversed copy
	 * shown in the list.
	 */
	List<StationDetailSluiceDamDDModel> sluiceDamStationDDModels,
			sluiceDamStationDDForListView;
	StationModel stationModel;
	TextView tvZ, tvQ1, tvQ2, tvQLabel0, tvQLabel1, tvQLabel2, tvTM;
	TextView tvMaxZ, tvMinZ, tvMaxQ, tvMinQ, tvMaxQLabel, tvMinQLabel;
	List<StationDetailRiverZQModel> forecastModels;

	MultiLineChartUtil multiLineChartUtil;

	GraphicalView gv;
	/**
	 * Both fields hold the same adapter class; only the one matching stationType is created, and
	 * the marker callback uses only that one.
	 */
	SluiceAdapter tideAdapter, sluiceAdapter;
	/**
	 * Point count of the last processed load; the marker callback marks chart indices at or beyond
	 * it with the 预 suffix.
	 */
	int lengthData;
	Map<Object, Integer> indexProjection;

	// switch visible
	boolean hasZ = false;
	/**
	 * These flags, together with hasZ above, record whether a loaded series had a qualifying value
	 * and feed the filter buttons; each load clears them before setting them from its own data.
	 */
	boolean hasZ1 = false;
	boolean hasQ = false;

	// station info
	Double DAMEL, HHRZ, GRZ, WRZ, HLZ, floodZ, OBHTZ;
	Double CKFLZ, DSFLZ;

	/**
	 * Data density for requests: 0 is low density and 1 is high density; onDataDensity changes it
	 * and the filter dialog displays it.
	 */
	int tag = 1;
	/**
	 * ListView row that matches the marker's chart index, counted from the top of the reversed
	 * list.
	 */
	int highlightIndex;
	Integer lineOffset;

	@Override
	protected int setContentView() {
		return R.layout.fragment_station_dd;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast and field reads come before initUI because initUI picks headers and labels by
		// stationType.
		activity = (StationDetailActivity) getActivity();
		stationType = activity.stationType;
		stationCode = activity.stationCode;
		// Each view creation starts at high density, whatever was chosen earlier.
		tag = 1;

		initUI();

		// Without a range preset by the activity, the default is the last ten days: the end is the
		// next whole hour and the start is 08:00 ten days before that; for example, at 14:37 the
		// end is 15:00 the same day and the start is 08:00 ten days earlier.
		if (activity.byPassStartTime == null
				|| activity.byPassEndTime == null) {
			Calendar c = Calendar.getInstance();
			// The zone is set before the field changes, so the hour arithmetic is done in GMT+8
			// rather than in the device zone.
			c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, 1);
			dateEnd = c.getTime();
			c.add(Calendar.DATE, -10);
			c.set(Calendar.HOUR_OF_DAY, 8);
			dateStart = c.getTime();

		} else {
			dateStart = activity.byPassStartTime;
			dateEnd = activity.byPassEndTime;
		}

		// Routed through the picker callback so the button texts are set and the first request is
		// sent with the current tag, exactly as for a user choice.
		onDoubleTimeSelect(null, dateStart, dateEnd);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dropping the reference makes showFilterDialog build a new dialog with its callback the
		// next time.
		if (filterDialog != null) {
			filterDialog.dismiss();
			filterDialog = null;
		}
	}

	private void initUI() {
		// A new manager per view creation; requestCallback reads its result fields, so requests
		// and reads must go through this same instance.
		stationDetailManager = new StationDetailManager();

		// 搜索控件
		btnTimeStart = (Button) findViewById(R.id.Button_StationDDFragment_timeStart);
		btnTimeStart.setOnClickListener(this);

		btnTimeEnd = (Button) findViewById(R.id.Button_StationDDFragment_timeEnd);
		btnTimeEnd.setOnClickListener(this);

		// The picker is created once and reused; onClick loads the current range into it each time
		// before showing it.
		timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
		timePickerView.setOnTimeSelectListener(this);

		llSluiceDamListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationDDFragment_SluiceDamListViewTitleLayout);
		llTideGaugeListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationTTFragment_TideGaugeListViewTitleLayout);
		lvData = (ListView) findViewById(R.id.ListView_StationDDFragment_data);

		// Only the list header matching the station type is shown; the row layouts in
		// SluiceAdapter follow the same split.
		if (stationType == StationModel.STATION_TYPE_DD) {
			// 闸坝
			llSluiceDamListViewTitle.setVisibility(View.VISIBLE);
			llTideGaugeListViewTitle.setVisibility(View.GONE);
		} else if (stationType == StationModel.STATION_TYPE_TT) {
			// 潮位
			llSluiceDamListViewTitle.setVisibility(View.GONE);
			llTideGaugeListViewTitle.setVisibility(View.VISIBLE);
		}

		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_chartContainer);

		llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationDDFragment_filter);
		llFilter.setOnClickListener(this);
		// Only the first button starts enabled; showFilterDialog updates entries from the data
		// flags before every display.
		filterButtonEnable = new boolean[] { true, false, false, false, false,
				false, false, false, false, false };

		tvZ = (TextView) findViewById(R.id.TextView_StationZQFragment_Z);
		tvQ1 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q1);
		tvQ2 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q2);
		tvQLabel0 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel0);
		tvQLabel1 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel1);
		tvQLabel2 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel2);
		tvTM = (TextView) findViewById(R.id.TextView_StationZQFragment_TM);

		// Tide gauges show a single level readout, so the two extra value slots are hidden; sluice
		// dams use all three for upstream level, downstream level and flow.
		if (stationType == StationModel.STATION_TYPE_TT) {
			tvQLabel1.setVisibility(View.GONE);
			tvQ1.setVisibility(View.GONE);
			tvQLabel2.setVisibility(View.GONE);
			tvQ2.setVisibility(View.GONE);

			tvQLabel0.setText("潮位:");
		} else if (stationType == StationModel.STATION_TYPE_DD) {
			tvQLabel0.setText("闸上水位:");
			tvQLabel1.setText("闸下水位:");
			tvQLabel1.setTextColor(getActivity().getResources().getColor(
					R.color.theme_orange));
			tvQLabel2.setText("过闸流量:");
		}

		tvMaxZ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxZ);
		tvMinZ = (TextView) findViewById(R.id.TextView_StationZQFragment_minZ);
		tvMaxQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQlabel);
		tvMaxQ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQ);
		tvMinQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_minQlabel);
		tvMinQ = (TextView) findViewById(R.id.TextView_StationZQFragment_minQ);

		llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_fullScreen);
		llFullScreen.setOnClickListener(this);

	}

	private void initData() {
		// Repeats the density dispatch of onDataDensity using the stored tag, so a new time range
		// keeps the density chosen last; low density uses the per-type manager methods and high
		// density uses getDataFnm.
		if (tag == 0) {
			if (stationType == StationModel.STATION_TYPE_DD) {
				// 获取低密度数据
				getSluiceDamDD();
			} else if (stationType == StationModel.STATION_TYPE_TT) {
				// 获取低密度数据
				getTideGaugeTT();
			}
		} else if (tag == 1) {
			if (stationType == StationModel.STATION_TYPE_DD) {
				// 获取高密度数据
				stationDetailManager.getDataFnm(
						StationDetailManager.STWASRAPI_INTERFACE,
						StationDetailManager.HIGH_DENSITY, activity.stationCode,
						dateStart, dateEnd, requestCallback);
			} else if (stationType == StationModel.STATION_TYPE_TT) {
				// 获取高密度数据
				stationDetailManager.getDataFnm(
						StationDetailManager.STTIDERAPI_INTERFACE,
						StationDetailManager.HIGH_DENSITY, activity.stationCode,
					dateStart, dateEnd, requestCallback);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both time buttons open the same two-field picker, preloaded with the current range.
		if (v == btnTimeStart || v == btnTimeEnd) {
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
		} else if (v == llFilter) {
			showFilterDialog();
		}
	}

	/**
	 * Shared by all requests; on success it takes the result list from the manager's fields rather
	 * than from the callback, and a null list skips redrawing, so the previous chart and list stay
	 * on screen.
	 */
	ViewCallBack requestCallback = new ViewCallBack() {
		@Override
		public void onSuccess() {
			progressHide();
			if (stationType == StationModel.STATION_TYPE_DD) {
				sluiceDamStationDDModels = stationDetailManager.sluiceDamStationDDModels;
				if (sluiceDamStationDDModels != null) {
					sluiceDamDDProcess();
				}
			} else if (stationType == StationModel.STATION_TYPE_TT) {
				tideGaugeTTModels = stationDetailManager.tideGaugeTTModels;
				if (tideGaugeTTModels != null) {
					tideGaugeTTProcess();
				}
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			progressHide();
			makeToast(errorMsg);
		}

	};

	private void getSluiceDamDD() {
		stationDetailManager.getSluiceDamDD(stationCode, dateStart, dateEnd,
				requestCallback);
	}

	private void getTideGaugeTT() {
		stationDetailManager.getTideGaugeTT(stationCode, dateStart, dateEnd,
				requestCallback);
	}

	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart,
			Date dateEnd) {
		// A start after the end is refused with a toast, and the previous range and data stay; an
		// equal start and end is accepted.
		if (dateStart.after(dateEnd)) {
			makeToast("开始时间不能晚于结束时间");
		} else {
			this.dateStart = dateStart;
			this.dateEnd = dateEnd;

			SimpleDateFormat timeFormat2 = new SimpleDateFormat(timeFormat);
			timeFormat2.setTimeZone(TimeZone.getTimeZone("GMT+8"));

			String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
			String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);

			btnTimeStart.setText(strStart);
			btnTimeEnd.setText(strEnd);

			// Every accepted range sends a fresh request, and its results arrive through
			// requestCallback.
			initData();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true, consuming the back press, only while the picker is open.
		if (timePickerView.isShowing()) {
			timePickerView.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 潮位站水位流量
	 */
	private void tideGaugeTTProcess() {
		// Empty or missing data leaves the old chart, list and min/max texts in place.
		if (tideGaugeTTModels != null && tideGaugeTTModels.size() >= 1) {
			lengthData = tideGaugeTTModels.size();
			hasZ = false;
			tideGaugeTTModelsListView = new ArrayList<StationDetailTideGaugeTTModel>();
			multiLineChartUtil = new MultiLineChartUtil(getActivity(), 2,
					stationType);
			List<Date> dataSetTime = new ArrayList<Date>();
			List<Double> dataSetZ = new ArrayList<Double>();
			List<Double> virtualLine = new ArrayList<Double>();

			int labelInterval = getInterval();
			int labelIntervalCounter = 0;
			// One pass builds both the chart series in record order and the list copy
			// newest-first, by inserting each record at index 0.
			for (int i = 0, size = lengthData; i < size; i++) {
				StationDetailTideGaugeTTModel element = tideGaugeTTModels.get(i);
				tideGaugeTTModelsListView.add(0, element);

				// X-axis labels go only on records that DateTimeUtil.isOnTime accepts for hour 8,
				// and among those only on every labelInterval-th one: with 0 the counter resets
				// each time, so all of them are labelled, and with 3 the 1st, 4th, 7th and so on
				// are labelled.
				if (DateTimeUtil.isOnTime(element.getTM(), 8)) {
					YCDebug.Print(this, "LabelIntervalCount = "
							+ labelIntervalCounter);
					if (labelIntervalCounter >= labelInterval) {
						labelIntervalCounter = 0;
					}
					if (labelIntervalCounter == 0) {
						// substring(5, 16) keeps MM-dd HH:mm from a TM in yyyy-MM-dd HH:mm:ss
						// form.
						multiLineChartUtil.addXAxisLabel(i, element.getTM()
								.substring(5, 16));
						YCDebug.Print(this, "Draw Time: " + element.getTM());
					}
					labelIntervalCounter++;
				}

				Double Z = element.getTDZ();

				// A missing reading repeats the previous point's value, and a missing first
				// reading becomes 0, so the series has exactly one value per record; for example,
				// readings 1.2, null, 1.5 plot as 1.2, 1.2, 1.5.
				Double lastZ = i > 0 ? dataSetZ.get(i - 1) : new Double(0);

				if (Z == null) {
					Z = lastZ;
				}

				// Only a positive value sets hasZ, so a series made only of zeros leaves the level
				// series hidden and its filter button disabled.
				if (Z > 0) {
					hasZ = true;
				}

				dataSetZ.add(Z);

				virtualLine.add(Z);
			}

			multiLineChartUtil.addSingleLine(0,
					0, "水位",
					res.getColor(R.color.text_red), dataSetZ);

			multiLineChartUtil.setVisible(0, hasZ);

			gv = multiLineChartUtil.getMultiLineChart("潮位站水位流量", "时间", "水位");
			gv.setOnClickListener(onChartClick);
			gv.setGraphicalViewCallback(markCallback);
			// The old chart view is removed before the new one is added, so the container always
			// holds a single chart.
			llChartContainer.removeAllViews();
			llChartContainer.addView(gv);

			tideAdapter = new SluiceAdapter(getActivity(),
					tideGaugeTTModelsListView);
			lvData.setAdapter(tideAdapter);

			// The chart's index is used to look up tideGaugeTTModels, which works because both
			// were filled in the same order; -1 skips the update and keeps the previous text.
			int maxZIndex = multiLineChartUtil.getZMaxIndex();
			if (maxZIndex != -1) {
				StationDetailTideGaugeTTModel maxZModel = tideGaugeTTModels
						.get(maxZIndex);

				String strZ = BaseData.getZ(maxZModel.getTDZ());

				String strTime = maxZModel.getTM();

				if (YCTool.isStringNull(strTime)) {
					strTime = "-";
				} else {
					// Drops the first five and last three characters, so yyyy-MM-dd HH:mm:ss
					// becomes MM-dd HH:mm; every min/max text below trims the same way.
					strTime = strTime.substring(5, strTime.length() - 3);
				}

				tvMaxZ.setText(strZ + "m" + "(" + strTime + ")");
			}

			int minZIndex = multiLineChartUtil.getZMinIndex();
			if (minZIndex != -1) {
				StationDetailTideGaugeTTModel minZModel = tideGaugeTTModels
						.get(minZIndex);

				String strZ = BaseData.getZ(minZModel.getTDZ());

				String strTime = minZModel.getTM();

				if (YCTool.isStringNull(strTime)) {
					strTime = "-";
				} else {
					strTime = strTime.substring(5, strTime.length() - 3);
				}

				tvMinZ.setText(strZ + "m" + "(" + strTime + ")");
			}
		}
	}

	/**
	 * 闸坝：闸上水位、闸下水位、过坝流量
	 */
	private void sluiceDamDDProcess() {
		// Follows tideGaugeTTProcess but builds three series from UPZ, DWZ and TGTQ, each carrying
		// its previous value forward when a reading is null.
		if (sluiceDamStationDDModels != null
				&& sluiceDamStationDDModels.size() >= 1) {

			lengthData = sluiceDamStationDDModels.size();
			hasZ = false;
			hasZ1 = false;
			hasQ = false;
			sluiceDamStationDDForListView = new ArrayList<StationDetailSluiceDamDDModel>();
			multiLineChartUtil = new MultiLineChartUtil(getActivity(), 3,
					stationType);
			List<Date> dataSetTime = new ArrayList<Date>();
			List<Double> dataSetZ = new ArrayList<Double>();
			List<Double> dataSetINQ = new ArrayList<Double>();
			List<Double> dataSetOTQ = new ArrayList<Double>();

			List<Double> virtualLine = new ArrayList<Double>();

			int labelInterval = getInterval();
			int labelIntervalCounter = 0;
			for (int i = 0, size = lengthData; i < size; i++) {
				StationDetailSluiceDamDDModel element = sluiceDamStationDDModels
						.get(i);
				sluiceDamStationDDForListView.add(0, element);

				if (DateTimeUtil.isOnTime(element.getTM(), 8)) {
					if (labelIntervalCounter >= labelInterval) {
						labelIntervalCounter = 0;
					}
					if (labelIntervalCounter == 0) {
						multiLineChartUtil.addXAxisLabel(i, element.getTM().substring(5, 16));
					}
					labelIntervalCounter++;
				}

				Double RZ = element.getUPZ();
				Double lastRZ = i > 0 ? dataSetZ.get(i - 1) : new Double(0);
				if (RZ == null) {
					RZ = lastRZ;
				}

				if (RZ > 0) {
					hasZ = true;
				}

				dataSetZ.add(RZ);

				Double INQ = element.getDWZ();
				Double lastINQ = i > 0 ? dataSetINQ.get(i - 1) : new Double(0);
				if (INQ == null) {
					INQ = lastINQ;
				}

				// hasZ1 tracks DWZ the way hasZ tracks UPZ: only a positive value sets it.
				if (INQ > 0) {
					hasZ1 = true;
				}

				dataSetINQ.add(INQ);

				Double OTQ = element.getTGTQ();

				Double lastOTQ = i > 0 ? dataSetOTQ.get(i - 1) : new Double(0);

				if (OTQ == null) {
					OTQ = lastOTQ;
				}

				if (element.getTGTQ() != null) {
					hasQ = true;
				}

				dataSetOTQ.add(OTQ);

				virtualLine.add(RZ);
			}

			// The series are added with first arguments 0, 2 and 1, the same numbers that are
			// passed to setVisible below and by onFilterDialogCheckedChanged.
			multiLineChartUtil.addSingleLine(0,
					0, "闸上水位",
					res.getColor(R.color.text_red), dataSetZ);

			multiLineChartUtil.addSingleLine(2,
					0, "闸下水位",
					res.getColor(R.color.theme_orange), dataSetINQ);

			multiLineChartUtil.addSingleLine(1,
					1, "过闸流量",
					res.getColor(R.color.text_blue), dataSetOTQ);

			// All three series start visible regardless of the data flags, unlike the tide-gauge
			// chart.
			multiLineChartUtil.setVisible(0, true);
			multiLineChartUtil.setVisible(2, true);
			multiLineChartUtil.setVisible(1, true);

			gv = multiLineChartUtil.getMultiLineChart("闸坝站水位流量", "时间", "水位");
			gv.setOnClickListener(onChartClick);
			gv.setGraphicalViewCallback(markCallback);
			llChartContainer.removeAllViews();
			llChartContainer.addView(gv);

			sluiceAdapter = new SluiceAdapter(getActivity(),
					sluiceDamStationDDForListView);
			lvData.setAdapter(sluiceAdapter);

			int maxZIndex = multiLineChartUtil.getZMaxIndex();
			if (maxZIndex != -1) {
				StationDetailSluiceDamDDModel maxZModel = sluiceDamStationDDModels
						.get(maxZIndex);

				String strZ = BaseData.getZ(maxZModel.getUPZ());

				String strTime = maxZModel.getTM();

				if (YCTool.isStringNull(strTime)) {
					strTime = "-";
				} else {
					strTime = strTime.substring(5, strTime.length() - 3);
				}

				tvMaxZ.setText(strZ + "m" + "(" + strTime + ")");
			}

			int minZIndex = multiLineChartUtil.getZMinIndex();
			if (minZIndex != -1) {
				StationDetailSluiceDamDDModel minZModel = sluiceDamStationDDModels
						.get(minZIndex);

				String strZ = BaseData.getZ(minZModel.getUPZ());

				String strTime = minZModel.getTM();

				if (YCTool.isStringNull(strTime)) {
					strTime = "-";
				} else {
					strTime = strTime.substring(5, strTime.length() - 3);
				}

				tvMinZ.setText(strZ + "m" + "(" + strTime + ")");
			}

			// The flow extremes come from the chart's Q indices and are looked up in the record
			// list by the same position, with m³/s in place of m.
			int maxQIndex = multiLineChartUtil.getQMaxIndex();
			if (maxQIndex != -1) {
				StationDetailSluiceDamDDModel maxQModel = sluiceDamStationDDModels
						.get(maxQIndex);

				String strZ = BaseData.getQ(maxQModel.getTGTQ());

				String strTime = maxQModel.getTM();

				if (YCTool.isStringNull(strTime)) {
					strTime = "-";
				} else {
					strTime = strTime.substring(5, strTime.length() - 3);
				}

				tvMaxQ.setText(strZ + "m³/s" + "(" + strTime + ")");
			}

			int minQIndex = multiLineChartUtil.getQMinIndex();
			if (minQIndex != -1) {
				StationDetailSluiceDamDDModel minQModel = sluiceDamStationDDModels
						.get(minQIndex);

				String strZ = BaseData.getQ(minQModel.getTGTQ());

				String strTime = minQModel.getTM();

				if (YCTool.isStringNull(strTime)) {
					strTime = "-";
				} else {
					strTime = strTime.substring(5, strTime.length() - 3);
				}

				tvMinQ.setText(strZ + "m³/s" + "(" + strTime + ")");
			}
		}
	}

	/**
	 * Returns how many qualifying labels to skip between drawn ones. The span in whole days runs
	 * from dateStart to the last forecast date when forecasts exist, otherwise to dateEnd. Under 5
	 * days every label is drawn; otherwise the result is (days - 1) / 4 + 1, so 10 days gives 3
	 * and 20 days gives 5.
	 */
	private int getInterval() {
		int days;
		if (forecastModels != null && forecastModels.size() > 0) {
			// Integer division drops partial days, so 9.5 days counts as 9.
			days = (int) ((forecastModels.get(forecastModels.size() - 1)
					.getYMDHDate().getTime() - dateStart.getTime()) / (24 * 3600 * 1000));
		} else {
			days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (24 * 3600 * 1000));
		}

		int intervalDays = 0;
		if (days < 5) {
			intervalDays = 0;
		} else {
			intervalDays = (days - 1) / 4 + 1;
		}

		YCDebug.Print(this, "days = " + days + ",intervalDays = " + intervalDays);

		return intervalDays;
	}

	View.OnClickListener onChartClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GraphicalView gv = (GraphicalView) v;
			gv.getCurrentSeriesAndPoint();
		}
	};

	GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback() {
		@Override
		public void onXYChartMarkMove(int index) {
			YCDebug.println("指示线-移动Index: " + index);
			if (stationType == StationModel.STATION_TYPE_TT) {
				StationDetailTideGaugeTTModel model = tideGaugeTTModels.get(index);
				highlightIndex = tideAdapter.getCount() - index - 1;
				tvZ.setText(BaseData.getZ(model.getTDZ()) + "m");

				String tm = "";
				if (!YCTool.isStringNull(model.getTM()) && model.getTM().length() >= 3) {
					if (model.getTM().length() > 16) {
						tm = model.getTM().substring(5, 16);
					}
				}

				if (index >= lengthData) {
					tm += "-预";
				}

				tvTM.setText(tm);
				lvData.setSelection(highlightIndex);
				tideAdapter.setSelectItem(highlightIndex);
				// Invalidating the adapter redraws its rows, so the new selectItem background
				// appears and the old one clears.
				tideAdapter.notifyDataSetInvalidated();
				YCDebug.println("河道站数据时间：" + model.getTM());
			} else if (stationType == StationModel.STATION_TYPE_DD) {
				// Same steps as the tide branch, with the three sluice-dam values shown in the
				// readouts.
				StationDetailSluiceDamDDModel model = sluiceDamStationDDModels.get(index);
				highlightIndex = sluiceAdapter.getCount() - index - 1;

				tvZ.setText(BaseData.getZ(model.getUPZ()) + "m");
				tvQ1.setText(BaseData.getZ(model.getDWZ()) + "m");
				tvQ2.setText(BaseData.getQ(model.getTGTQ()) + "m³/s");

				String tm = "";
				if (!YCTool.isStringNull(model.getTM())
						&& model.getTM().length() >= 3) {
					if (model.getTM().length() > 16) {
						tm = model.getTM().substring(5, 16);
					}
				}

				if (index >= lengthData) {
					tm += "-预";
				}

				tvTM.setText(tm);
				lvData.setSelection(highlightIndex);
				sluiceAdapter.setSelectItem(highlightIndex);
				sluiceAdapter.notifyDataSetInvalidated();
				YCDebug.println("河道站数据时间：" + model.getTM());
			}
		}

		@Override
		public void onXYChartMarkUp(int index) {

		}
	};

	/**
	 * Serves both station types: listData is cast per row to the model class that stationType
	 * selects, so it must hold the matching model list.
	 */
	class SluiceAdapter extends BaseAdapter {

		Activity mActivity;
		List<?> listData;
		/**
		 * -1 means no row is highlighted; the marker callback sets it.
		 */
		private int selectItem = -1;

		public SluiceAdapter(Activity mActivity, List<?> listData) {
			super();
			this.mActivity = mActivity;
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StationDetailSluiceDamDDModel sluiceDamDDModel;
			Double upz, dwz, tgtq;
			String tm, strTime;

			// A new row view is inflated on every call instead of reusing convertView, so each row
			// starts from the layout defaults.
			if (stationType == StationModel.STATION_TYPE_DD) {
				convertView = View.inflate(mActivity,
						R.layout.item_stationzqfragment_sluice_dam, null);
				sluiceDamDDModel = (StationDetailSluiceDamDDModel) listData.get(position);

				TextView tvTime = YCViewHolder.get(convertView,
						R.id.TextView_StationDDFragment_sluiceListView_time);
				TextView tvUpz = YCViewHolder.get(convertView,
						R.id.TextView_StationDDFragment_sluiceListView_UPZ);
				TextView tvDwz = YCViewHolder.get(convertView,
						R.id.TextView_StationDDFragment_sluiceListView_DWZ);
				TextView tvTgtq = YCViewHolder.get(convertView,
						R.id.TextView_StationDDFragment_sluiceListView_TGTQ);

				tm = sluiceDamDDModel.getTM();
				dwz = sluiceDamDDModel.getDWZ();
				upz = sluiceDamDDModel.getUPZ();
				tgtq = sluiceDamDDModel.getTGTQ();

				if (YCTool.isStringNull(tm)) {
					strTime = "-";
				} else {
					strTime = tm.substring(5, tm.length() - 3);
				}

				// Also turns an empty trimmed time into a dash, which happens for a TM exactly
				// eight characters long.
				if (TextUtils.isEmpty(strTime)) {
					strTime = "-";
				}

				tvTime.setText(strTime);
				tvUpz.setText(upz != null ? BaseData.getZ(upz) : "-");
				tvDwz.setText(dwz != null ? BaseData.getZ(dwz) : "-");
				tvTgtq.setText(tgtq != null ? BaseData.getQ(tgtq) : "-");
			} else if (stationType == StationModel.STATION_TYPE_TT) {
				StationDetailTideGaugeTTModel tideGaugeTTModel = (StationDetailTideGaugeTTModel) listData
						.get(position);

				convertView = View.inflate(mActivity,
						R.layout.item_stationzqfragment_tidegauge, null);

				TextView tvTime = YCViewHolder.get(convertView,
						R.id.TextView_StationTTFragment_sluiceListView_time);
				TextView tvTdz = YCViewHolder.get(convertView,
						R.id.TextView_StationTTFragment_sluiceListView_TDZ);
				TextView tvTdpin = YCViewHolder.get(convertView,
						R.id.TextView_StationTTFragment_sluiceListView_TDPIN);

				tm = tideGaugeTTModel.getTM();
				Double tdz = tideGaugeTTModel.getTDZ();
				tideGaugeTTModel.getTDPTN();
				String WPTN = tideGaugeTTModel.getWPTNString();
				if (YCTool.isStringNull(tm)) {
					strTime = "-";
				} else {
					strTime = tm.substring(5, tm.length() - 3);
				}

				if (TextUtils.isEmpty(strTime)) {
					strTime = "-";
				}

				tvTime.setText(strTime);
				tvTdz.setText(tdz != null ? BaseData.getTDZ(tdz) : "-");
				tvTdpin.setText(WPTN);
				// The tide direction text sets its colour: 涨 is red, 落 is green, and anything else
				// is black.
				if (WPTN.equals("涨")) {
					tvTdpin.setTextColor(mActivity.getResources().getColor(
							R.color.text_red));
				} else if (WPTN.equals("落")) {
					tvTdpin.setTextColor(mActivity.getResources().getColor(
							R.color.theme_green));
				} else {
					tvTdpin.setTextColor(mActivity.getResources().getColor(
							R.color.text_black));
				}
			}

			// Even rows get a faint translucent black (alpha 0x08) and odd rows are transparent,
			// giving stripes; the selected row's theme blue replaces either colour.
			int color = 0;
			if (position % 2 == 0) {
				color = Color.parseColor("#08000000");
			} else {
				color = Color.parseColor("#00000000");
			}

			if (position == selectItem) {
				convertView
						.setBackgroundColor(res.getColor(R.color.theme_blue));
			} else {
				convertView.setBackgroundColor(color);
			}

			return convertView;
		}

		public void setSelectItem(int pos) {
			this.selectItem = pos;
		}
	}

	@Override
	public void onFilterDialogOKPressed(ArrayList<Boolean> result) {
	}

	@Override
	public void onFilterDialogCheckedChanged(int tag, boolean isChecked) {
		// The dialog tag selects the series passed to setVisible (sluice dams map tags 1 and 2 to
		// series 2 and 1), and the chart view is then invalidated to redraw; tide gauges act on 0
		// only, sluice dams on 0 to 2, and other tags do nothing.
		if (stationType == StationModel.STATION_TYPE_TT) {
			switch (tag) {
			case 0: // 水位
				multiLineChartUtil.setVisible(tag, isChecked);
				gv.invalidate();
				break;
			default:
				break;
			}
		} else if (stationType == StationModel.STATION_TYPE_DD) {
			switch (tag) {
			case 0: // 闸上水位
			case 1: // 闸下水位
			case 2: // 过闸流量
				multiLineChartUtil.setVisible(tag == 0 ? 0 : 3 - tag, isChecked);
				gv.invalidate();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onDataDensity(int tag) {
		switch (tag) {
		case 0:
			this.tag = tag;
			if (stationType == StationModel.STATION_TYPE_DD) {
				// 获取低密度数据
				getSluiceDamDD();
			} else if (stationType == StationModel.STATION_TYPE_TT) {
				// 获取低密度数据
				getTideGaugeTT();
			}
			break;
		case 1:
			this.tag = tag;
			if (stationType == StationModel.STATION_TYPE_DD) {
				// 获取高密度数据
				stationDetailManager.getDataFnm(
						StationDetailManager.STWASRAPI_INTERFACE,
						StationDetailManager.HIGH_DENSITY, activity.stationCode,
						dateStart, dateEnd, requestCallback);
			} else if (stationType == StationModel.STATION_TYPE_TT) {
				// 获取高密度数据
				stationDetailManager.getDataFnm(
						StationDetailManager.STTIDERAPI_INTERFACE,
						StationDetailManager.HIGH_DENSITY, activity.stationCode,
						dateStart, dateEnd, requestCallback);
			}
			break;
		default:
			break;
		}

	}

	private void showFilterDialog() {
		// The dialog is built on first use and kept until onPause clears it.
		if (filterDialog == null) {
			filterDialog = new FilterDialog(getActivity(), stationType);
			filterDialog.setFilterDialogCallback(this);
		}

		// Buttons are enabled from the flags set by the last processing, so series without
		// qualifying values cannot be toggled.
		if (stationType == StationModel.STATION_TYPE_TT) {
			filterButtonEnable[0] = hasZ; // 水位
		} else if (stationType == StationModel.STATION_TYPE_DD) {
			filterButtonEnable[0] = hasZ; // 闸上水位
			filterButtonEnable[1] = hasZ1; // 闸下水位
			filterButtonEnable[2] = hasQ; // 流量
		}

		filterDialog.setButtonEnable(filterButtonEnable);
		// Passes the current density tag so the dialog marks the active density.
		filterDialog.setbtnBackground(tag);
		filterDialog.show();
	}

	@Override
	public void onForecasts(ForecastModel forecastModel, int postion) {
	}

}
