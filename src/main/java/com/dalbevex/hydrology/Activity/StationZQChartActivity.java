/*
 * Shows one station's water level (Z) and flow (Q) over a chosen time range, both as a multi-line
 * chart and as a newest-first list, with separate layouts for river/ZZ stations and for
 * reservoirs. onCreate sets a default range and goes through onDoubleTimeSelect to initData.
 * initData queries the station record and requests observed data at low or high density.
 * requestZQCallback then chains to requestForecast. On success that calls forecastProcess, then
 * riverDataProcess or reservoirDataProcess, which build every chart series, the axis labels, the
 * list adapter and the min/max texts. markCallback and the filter dialog callbacks use the state
 * those methods leave behind: lengthData, fromXAxisPosition, forecastModels, indexProjection and
 * adapter. So the chart must be built before any indicator or filter event is handled.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.WaterlevelAndFlowAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.ForecastModel;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.MultiLineChartUtil;
import com.dalbevex.hydrology.Widget.FilterDialog;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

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
import org.achartengine.model.SeriesSelection;

/**
 * 站点水位流量详情页面中使用
 */
public class StationZQChartActivity extends BaseActivity implements
		View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener,
		FilterDialog.FilterDialogCallback {

	/**
	 * Self reference set in onCreate; the anonymous callbacks and the manager calls reach the
	 * activity's fields through it.
	 */
	StationZQChartActivity activity;
	private final String timeFormat = "yyyy-MM-dd HH:mm";

	Button btnTimeStart;
	Button btnTimeEnd;
	LinearLayout llFilter;
	LinearLayout llReservoirListViewTitle;
	LinearLayout llRiverListViewTitle;
	ListView lvData;
	TextView tvZ;
	TextView tvQ1;
	TextView tvQ2;
	TextView tvTM;
	TextView tvMaxZ;
	TextView tvMinZ;
	TextView tvMaxQ;
	TextView tvMaxQLabel;
	TextView tvMinQ;
	TextView tvMinQLabel;
	TextView tvQLabel1;
	TextView tvQLabel2;

	/**
	 * Current query range. It is replaced only by a valid pick in onDoubleTimeSelect and is passed
	 * to every data request and to the full-screen screen.
	 */
	Date dateStart;
	Date dateEnd;

	LinearLayout llChartContainer;

	/**
	 * Rebuilt on every data load. River charts use series 0-8 and reservoir charts use series
	 * 0-10, so series indexes used elsewhere depend on stationType.
	 */
	MultiLineChartUtil multiLineChartUtil;

	FilterDialog filterDialog;
	DoubleTimePickerView timePickerView;

	/**
	 * Overwritten in onCreate from the "stationType" extra, which defaults to 1 when absent.
	 */
	int stationType = StationModel.STATION_TYPE_RIVER;
	/**
	 * Set true during data processing as soon as one observed value is positive; they drive
	 * initial series visibility and which filter items are enabled.
	 */
	boolean hasZ = false;
	boolean hasQ = false;
	boolean hasQ1 = false;
	/**
	 * Observed rows taken from the manager, in chart x order: row i is drawn at x = i.
	 */
	List<StationDetailRiverZQModel> riverZQModels;
	List<StationDetailRiverZQModel> riverZQModelsForListView; // 列表数据，用于设置列表适配器使用
	List<StationDetailRiverZQModel> riverZQModelsForecastForListView; // 预报数据，用于设置列表适配器使用
	List<StationDetailReservoirZQModel> reservoirZQModels;
	List<StationDetailReservoirZQModel> reservoirZQModelsForListView; // 列表数据，用于设置列表适配器使用
	List<StationDetailReservoirZQModel> reservoirZQModelsForecastForListView; // 预报数据，用于设置列表适配器使用
	String stationCode;
	String stationName;
	DisplayUtil displayUtil;
	/**
	 * Number of observed rows; any chart index at or above it lies in the forecast region.
	 */
	int lengthData;
	/**
	 * Shared by initData and onDataDensity. Success does not draw anything; it chains to the
	 * forecast request, so the chart is built only after both observed and forecast data are
	 * loaded.
	 */
	ViewCallBack requestZQCallback = new ViewCallBack() {

		@Override
		public void onSuccess() {
			progressHide();
			// 请求预报数据
			requestForecast();

		}

		@Override
		public void onFailure(String errorMsg) {
			progressHide();
			makeToast(errorMsg);
		}
	};

	/**
	 * Holds the results of each request (observed lists, forecast list, line offsets); they are
	 * read only inside the success callbacks.
	 */
	public StationDetailManager manager;

	StationModel stationModel;
	StationManager stationManager;

	// 预报相关
	boolean hasForecastZ = false;
	boolean hasForecastQ = false;
	/**
	 * Read from the manager after the forecast request succeeds; null counts as 0 when
	 * fromXAxisPosition is computed.
	 */
	Integer lineOffset;
	LinearLayout llFullScreen;
	/**
	 * 主视图
	 */
	GraphicalView gv;
	WaterlevelAndFlowAdapter adapter;
	/**
	 * Turns the chart indicator's x index into the readout texts and a highlighted, scrolled-to
	 * list row. It relies on the list layout built in the data-processing methods: real forecasts
	 * first, newest first, then observed rows, newest first.
	 */
	GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback() {

		@Override
		public void onXYChartMarkMove(int index) {
			YCDebug.println("指示线-移动Index: " + index);
			// 判断是否移动到了预报数据阶段
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {
				StationDetailRiverZQModel model;
				// Forecast region: the forecast series starts at fromXAxisPosition, so point k
				// sits at x = fromXAxisPosition + k. Example: lengthData 10, lineOffset 2 gives
				// fromXAxisPosition 7; index 12 gives k = 5; with only 4 forecast rows k is
				// clamped to 3.
				if (index >= lengthData) {
					// 预报数据阶段
					int indexForecast = index - fromXAxisPosition;
					if (indexForecast < forecastModels.size()) {
						indexForecast = index - fromXAxisPosition;
					} else {
						indexForecast = forecastModels.size() - 1;
					}
					model = forecastModels.get(indexForecast);

					// 判断Model是否有效
					Boolean isReal = model.getIsReal();
					if (isReal != null && isReal) {
						// indexProjection stores lengthData + n for the n-th real forecast. With F
						// real forecasts in the list, count = F + N, so the highlight row is F + N
						// - 1 - (N + n) = F - 1 - n. That is the row where forecast n sits after
						// being prepended in reverse.
						int pos = indexProjection.get(model);
						highlightIndex = adapter.getCount() - 1 - pos;
					}

				} else {

					// Observed index i sits at row F + (N - 1 - i) of the reversed list, which
					// equals count - i - 1. Example: 3 forecasts and 10 observed rows give count
					// 13, and index 0 (oldest) maps to row 12, the bottom.
					model = riverZQModels.get(index);

					highlightIndex = adapter.getCount() - index - 1;
				}

				Boolean isReal = model.getIsReal();
				// 判断Model是否有效
				if (isReal != null && isReal) {

					tvZ.setText(BaseData.getZ(model.getZ()) + "m");
					tvQ1.setText(BaseData.getQ(model.getQ()) + "m³/s");
					// The time is shown only when TM is longer than 16 characters; substring(5,
					// 16) turns a "yyyy-MM-dd HH:mm:ss" string into "MM-dd HH:mm".
					String strTM = "";
					if (!YCTool.isStringNull(model.getTM())
							&& model.getTM().length() >= 3
							&& model.getTM().length() > 16) {
						strTM = model.getTM().substring(5, 16);
					}
					// Points in the forecast region get the "-预" suffix so they can be told apart
					// from observed readings.
					tvTM.setText((index >= lengthData) ? strTM + "-预" : strTM);

					lvData.setSelection(highlightIndex);
					adapter.setSelectItem(highlightIndex);
					// Invalidating the data set makes the list redraw every visible row, so the
					// new selected item is painted.
					adapter.notifyDataSetInvalidated();
				}
			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				StationDetailReservoirZQModel model;

				if (index >= lengthData) {
					int indexForecast = index - fromXAxisPosition;
					if (indexForecast < forecastModels.size()) {
						indexForecast = index - fromXAxisPosition;
					} else {
						indexForecast = forecastModels.size() - 1;
					}
					StationDetailRiverZQModel modelRiver = forecastModels
							.get(indexForecast);
					// Forecast rows are river-shaped models, so a temporary reservoir model is
					// built from them: Z becomes RZ, Q becomes INQ and YMDH becomes TM. OTQ is
					// left unset.
					model = new StationDetailReservoirZQModel();
					model.setRZ(modelRiver.getZ());
					model.setINQ(modelRiver.getQ());
					model.setTM(modelRiver.getYMDH());
					model.setIsReal(modelRiver.getIsReal());

					// 判断Model是否有效
					Boolean isReal = model.getIsReal();
					if (isReal != null && isReal) {
						// The lookup key is the original forecast object, the same key
						// reservoirDataProcess uses when filling indexProjection.
						int pos = indexProjection.get(modelRiver);
						highlightIndex = adapter.getCount() - 1 - pos;
					}
				} else {
					model = reservoirZQModels.get(index);
					highlightIndex = adapter.getCount() - index - 1;
				}

				Boolean isReal = model.getIsReal();
				// 判断Model是否有效
				if (isReal != null && isReal) {

					tvZ.setText(BaseData.getZ(model.getRZ()) + "m");
					tvQ1.setText(BaseData.getQ(model.getINQ()) + "m³/s");
					tvQ2.setText(BaseData.getQ(model.getOTQ()) + "m³/s");
					String strTM = "";
					if (!YCTool.isStringNull(model.getTM())
							&& model.getTM().length() >= 3
							&& model.getTM().length() > 16) {
						strTM = model.getTM().substring(5, 16);
					}
					tvTM.setText((index >= lengthData) ? strTM + "-预" : strTM);

					lvData.setSelection(highlightIndex);

					adapter.setSelectItem(highlightIndex);
					adapter.notifyDataSetInvalidated();
				}
			}

		}

		@Override
		public void onXYChartMarkUp(int index) {
		}
	};

	/**
	 * Row of the list last highlighted by the chart indicator.
	 */
	int highlightIndex;
	/**
	 * Set on the chart in both data-processing methods; it reads the series index, x index and
	 * value of the touched point.
	 */
	View.OnClickListener onChartClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GraphicalView gv = (GraphicalView) v;
			SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
			if (seriesSelection != null) {
				int seriesIndex = seriesSelection.getSeriesIndex();
				int index = (int) seriesSelection.getXValue();
				double v2 = seriesSelection.getValue();
			}
		}

	};
	// 汛限水位
	Double floodZ;
	// 坝顶高程
	Double DAMEL;
	// 设计洪水位
	Double DSFLZ;
	// 校核洪水位
	Double CKFLZ;
	// 历史最高库水位
	Double HHRZ;
	// ---------------------

	// 保证水位
	Double GRZ;
	// 警戒水位
	Double WRZ;
	// 历史最高水位
	Double OBHTZ;
	// 历史最低水位
	Double HLZ;

	/**
	 * Rebuilt on every data load; it maps each real forecast model to lengthData plus its order
	 * among the real forecasts, for markCallback.
	 */
	Map<Object, Integer> indexProjection;
	/**
	 * Chart x position of the first forecast point, lengthData - 1 - lineOffset. When lineOffset
	 * is null, the first forecast point shares x with the last observed point.
	 */
	int fromXAxisPosition;
	RiverFCCHB riverFCCHB;
	ReservoirFCCHB reservoirFCCHB;

	/**
	 * Whether the forecast-Z (item 8) and forecast-Q (item 9) filter items are checked. Both share
	 * one set of list rows, so the rows are added when the first of the two is turned on and
	 * removed only while the other is off.
	 */
	boolean select8;
	boolean select9;

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Opens the picker preloaded with the current range; the result comes back through
		// onDoubleTimeSelect.
		if (v == btnTimeStart || v == btnTimeEnd) {
			// 点击时间选择按钮
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
		} else if (v == llFilter) {
			// 点击过滤按钮
			showFilterDialog();
		} else if (v == llFullScreen) {
			// 全屏按钮
			Intent intent = new Intent(activity, StationZQActivity.class);
			intent.putExtra("stationCode", activity.stationCode);
			intent.putExtra("stationName", activity.stationName);
			intent.putExtra("stationType", activity.stationType);
			intent.putExtra("dateStart", dateStart);
			intent.putExtra("dateEnd", dateEnd);
			intent.putExtra("stationModel", this.stationModel);
			startActivity(intent);
		}
	}

	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date timeStart,
			Date timeEnd) {
		// Only a start strictly after the end is rejected; an equal start and end is accepted and
		// reloads.
		if (timeStart.after(timeEnd)) {
			makeToast("开始时间不能晚于结束时间");
		} else {
			dateStart = timeStart;
			dateEnd = timeEnd;

			SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// Button labels show only month, day, hour and minute; the new range is then reloaded
			// through initData.
			String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
			String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
			btnTimeStart.setText(strStart);
			btnTimeEnd.setText(strEnd);
			initData();
		}
	}

	/**
	 * One enable flag per filter dialog item (10 items), created in initUI and refreshed from the
	 * loaded data each time the dialog is shown.
	 */
	boolean[] filterButtonEnable;

	/**
	 * 显示过滤弹窗
	 */
	private void showFilterDialog() {

		// Created lazily. onPause and forecastProcess set it back to null, so the next show builds
		// a fresh dialog for the current station type.
		if (filterDialog == null) {

			filterDialog = new FilterDialog(activity, stationType);
			filterDialog.setFilterDialogCallback(this);
		}

		// River layout: item 2 keeps its initial value and item 5 is always disabled. Items 3, 4,
		// 6 and 7 depend on which thresholds the station record supplied. ZZ-type stations are
		// charted like river stations, so they share the river layout.
		if (stationType == StationModel.STATION_TYPE_RIVER
				|| stationType == StationModel.STATION_TYPE_ZZ) {
			filterButtonEnable[0] = (hasZ);
			filterButtonEnable[1] = (hasQ);
			filterButtonEnable[3] = (WRZ != null);
			filterButtonEnable[4] = (GRZ != null);
			filterButtonEnable[5] = false;
			filterButtonEnable[6] = (OBHTZ != null);
			filterButtonEnable[7] = (HLZ != null);
			filterButtonEnable[8] = (hasForecastZ);
			filterButtonEnable[9] = (hasForecastQ);
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			filterButtonEnable[0] = (hasZ);
			filterButtonEnable[1] = (hasQ);
			filterButtonEnable[2] = (hasQ1);
			filterButtonEnable[3] = (floodZ != null);
			filterButtonEnable[4] = (DAMEL != null);
			filterButtonEnable[5] = (DSFLZ != null);
			filterButtonEnable[6] = (HHRZ != null);
			filterButtonEnable[7] = (CKFLZ != null);
			filterButtonEnable[8] = (hasForecastZ);
			filterButtonEnable[9] = (hasForecastQ);
		}
		// Passes the current density tag so the dialog can mark the matching density option.
		filterDialog.setButtonEnable(filterButtonEnable);
		filterDialog.setbtnBackground(tag);
		filterDialog.show();
	}

	@Override
	public void onBackPressed() {

		// Back closes an open time picker first and leaves the activity only when no picker is
		// showing.
		if (timePickerView.isShowing()) {
			timePickerView.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 过滤弹窗回调方法
	 */
	@Override
	public void onFilterDialogOKPressed(ArrayList<Boolean> filteredItems) {

	}

	@Override
	public void onFilterDialogCheckedChanged(int index, boolean isChecked) {
		if (multiLineChartUtil == null || gv == null) {
			return;
		}
		// River charts number their series differently from the dialog. Items 0 and 1 map straight
		// to the Z and Q series; items 3, 4, 6 and 7 map to baseline series 2 to 5; items 8 and 9
		// map to forecast series 6 and 7. Item 5 has no series.
		if (stationType == StationModel.STATION_TYPE_RIVER
				|| stationType == StationModel.STATION_TYPE_ZZ) {
			switch (index) {
			case 0:
			case 1:
				multiLineChartUtil.setVisible(index, isChecked);
				break;
			case 3:
				multiLineChartUtil.setVisible(2, isChecked);
				// Passing null as the baseline value when unchecking clears the baseline together
				// with hiding its series.
				multiLineChartUtil.displayBaseline(2, isChecked ? WRZ : null);
				break;
			case 4:
				multiLineChartUtil.setVisible(3, isChecked);
				multiLineChartUtil.displayBaseline(3, isChecked ? GRZ : null);
				break;
			case 5:
				break;
			case 6:
				multiLineChartUtil.setVisible(4, isChecked);
				multiLineChartUtil.displayBaseline(4, isChecked ? OBHTZ : null);
				break;
			case 7:
				multiLineChartUtil.setVisible(5, isChecked);
				multiLineChartUtil.displayBaseline(5, isChecked ? HLZ : null);
				break;
			case 8:
				// Forecast rows are prepended only when neither forecast item was checked before,
				// so turning on the second one does not add them twice.
				if (!select8 && !select9 & isChecked) {
					riverZQModelsForListView
							.addAll(0, riverZQModelsForecastForListView);
				}
				if (select8 && !isChecked & !select9) {
					riverZQModelsForListView
							.removeAll(riverZQModelsForecastForListView);

				}
				// A new adapter is built over the changed list, so any row highlighted earlier by
				// markCallback is no longer marked.
				adapter = new WaterlevelAndFlowAdapter(this, stationType,
						riverZQModelsForListView, lengthData);
				lvData.setAdapter(adapter);
				multiLineChartUtil.setVisible(6, isChecked);
				multiLineChartUtil.displayForecastLine(isChecked, null);
				select8 = isChecked;
				break;
			case 9:
				if (!select8 && !select9 & isChecked) {
					riverZQModelsForListView
							.addAll(0, riverZQModelsForecastForListView);
				}
				if (!select8 && !isChecked & select9) {
					riverZQModelsForListView
							.removeAll(riverZQModelsForecastForListView);

				}
				adapter = new WaterlevelAndFlowAdapter(this, stationType,
						riverZQModelsForListView, lengthData);
				lvData.setAdapter(adapter);
				multiLineChartUtil.setVisible(7, isChecked);
				multiLineChartUtil.displayForecastLine(null, isChecked);
				select9 = isChecked;
				break;

			default:
				break;
			}
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			// For reservoirs, dialog item numbers equal chart series numbers 0 to 9, so visibility
			// is set before the switch. The cases only add baselines and list changes.
			multiLineChartUtil.setVisible(index, isChecked);
			switch (index) {
			case 0:
			case 1:
			case 2:
				break;
			case 3:
				multiLineChartUtil.displayBaseline(index, isChecked ? floodZ
						: null);
				break;
			case 4:
				multiLineChartUtil.displayBaseline(index, isChecked ? DAMEL
						: null);
				break;
			case 5:
				multiLineChartUtil.displayBaseline(index, isChecked ? DSFLZ
						: null);
				break;
			case 6:
				multiLineChartUtil.displayBaseline(index, isChecked ? HHRZ
						: null);
				break;
			case 7:
				multiLineChartUtil.displayBaseline(index, isChecked ? CKFLZ
						: null);
				break;
			case 8:
				if (!select8 && !select9 & isChecked) {
					reservoirZQModelsForListView
							.addAll(0, reservoirZQModelsForecastForListView);
				}
				if (select8 && !isChecked & !select9) {
					reservoirZQModelsForListView
							.removeAll(reservoirZQModelsForecastForListView);

				}
				adapter = new WaterlevelAndFlowAdapter(this, stationType,
						reservoirZQModelsForListView, lengthData);
				lvData.setAdapter(adapter);
				multiLineChartUtil.setVisible(8, isChecked);
				multiLineChartUtil.displayForecastLine(isChecked, null);
				select8 = isChecked;

				break;
			case 9:
				if (!select8 && !select9 & isChecked) {
					reservoirZQModelsForListView
							.addAll(0, reservoirZQModelsForecastForListView);

				}
				if (!select8 && !isChecked & select9) {
					reservoirZQModelsForListView
							.removeAll(reservoirZQModelsForecastForListView);

				}
				adapter = new WaterlevelAndFlowAdapter(this, stationType,
						reservoirZQModelsForListView, lengthData);
				lvData.setAdapter(adapter);
				multiLineChartUtil.setVisible(9, isChecked);
				multiLineChartUtil.displayForecastLine(null, isChecked);
				select9 = isChecked;
				break;

			default:
				break;
			}
		}

		// Redraws the chart once after any visibility or baseline change.
		gv.invalidate();
	}

	/**
	 * Data density: 0 requests the low-density endpoints, 1 (the default) the high-density
	 * getDataFnm endpoint; initData and the filter dialog read it.
	 */
	int tag = 1;

	/**
	 * 改变数据密度之后，需要重新请求原始数据
	 */
	@Override
	public void onDataDensity(int tag) {
		switch (tag) {
		case 0:
			this.tag = tag;
			// 低密度
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {
				activity.manager.getRiverStationZQ(activity.stationCode,
						dateStart, dateEnd, requestZQCallback);
			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				activity.manager.getReservoirtationZQ(activity.stationCode,
						dateStart, dateEnd, requestZQCallback);
			}
			break;
		case 1:
			// 高密度
			this.tag = tag;
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {
				activity.manager.getDataFnm(StationDetailManager.RIVER_INTERFACE,
						StationDetailManager.HIGH_DENSITY,
						activity.stationCode, dateStart, dateEnd,requestZQCallback);
			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				activity.manager.getDataFnm(
						StationDetailManager.RESERVOIR_INTERFACE,
						StationDetailManager.HIGH_DENSITY,
						activity.stationCode, dateStart, dateEnd,requestZQCallback);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onForecasts(ForecastModel fm, int postion) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI binds its views.
		setContentView(R.layout.fragment_station_zq);
		activity = this;
		manager = new StationDetailManager();

		Intent intent = getIntent();
		stationType = intent.getIntExtra("stationType", 1);
		stationName = intent.getStringExtra("stationName");
		stationCode = intent.getStringExtra("stationCode");

		displayUtil = new DisplayUtil(activity);
		stationManager = new StationManager();
		// Views must exist before onDoubleTimeSelect writes the button labels and initData starts
		// the first load.
		initUI();

		// 默认时间段：结束为下一个整点，开始为十天前的8点
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Example: at 14:37 the minutes and seconds become 0 and one hour is added, giving an end
		// at 15:00. Ten days are then subtracted and the hour is set to 8, giving a start at 08:00
		// ten days earlier.
		c.add(Calendar.HOUR_OF_DAY, 1);
		dateEnd = c.getTime();
		c.add(Calendar.DATE, -10);
		c.set(Calendar.HOUR_OF_DAY, 8);
		dateStart = c.getTime();
		// Reuses the picker path (check, labels, initData) to start the first load; the view
		// argument is never read, so null is accepted.
		onDoubleTimeSelect(null, dateStart, dateEnd);

		// The flags are cleared after the load has started; the requests are asynchronous, so data
		// processing sets them later.
		hasQ1 = false;
		hasQ = false;
		hasZ = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed and dropped on pause and rebuilt on the next filter tap.
		if (filterDialog != null) {
			filterDialog.dismiss();
			filterDialog = null;
		}
	}

	/**
	 * Binds views and listeners, creates the time picker and switches table headers and flow
	 * labels between the river/ZZ and reservoir layouts.
	 */
	private void initUI() {
		findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
		initTitlebar("水位流量", true);

		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_chartContainer);

		btnTimeStart = (Button) findViewById(R.id.Button_StationZQFragment_timeStart);

		btnTimeStart.setOnClickListener(this);
		btnTimeEnd = (Button) findViewById(R.id.Button_StationZQFragment_timeEnd);
		btnTimeEnd.setOnClickListener(this);

		llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_filter);
		llFilter.setOnClickListener(this);

		timePickerView = new DoubleTimePickerView(activity, TimePickerView.Type.ALL);
		timePickerView.setOnTimeSelectListener(this);

		// 河道站下表格和库站不同
		llRiverListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_riverListViewTitleLayout);
		llRiverListViewTitle
				.setVisibility((stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) ? View.VISIBLE
						: View.GONE);
		llReservoirListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_reservoirListViewTitleLayout);
		llReservoirListViewTitle
				.setVisibility((stationType == StationModel.STATION_TYPE_RESERVOIR) ? View.VISIBLE
						: View.GONE);

		lvData = (ListView) findViewById(R.id.ListView_StationZQFragment_data);

		// Until showFilterDialog refreshes it, only the first three items are enabled.
		filterButtonEnable = new boolean[] { true, true, true, false, false,
				false, false, false, false, false };
		//
		tvZ = (TextView) findViewById(R.id.TextView_StationZQFragment_Z);
		tvQ1 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q1);
		tvQ2 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q2);
		tvQLabel1 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel1);
		tvQLabel2 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel2);
		tvTM = (TextView) findViewById(R.id.TextView_StationZQFragment_TM);

		// 如果是水库站，显示流量标题

		if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
			// 河道站
			tvQLabel1.setText("流量:");
			tvQLabel2.setVisibility(View.GONE);
			tvQ2.setVisibility(View.GONE);
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			// 库站
			tvQLabel1.setText("入库流量:");
			tvQLabel2.setText("出库流量:");
		}

		tvMaxZ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxZ);
		tvMinZ = (TextView) findViewById(R.id.TextView_StationZQFragment_minZ);

		//
		tvMaxQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQlabel);
		tvMaxQ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQ);
		tvMinQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_minQlabel);
		tvMinQ = (TextView) findViewById(R.id.TextView_StationZQFragment_minQ);

		if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
			// 河道站
			tvMaxQLabel.setText("最大流量:");
			tvMinQLabel.setText("最小流量:");
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			// 库站
			tvMaxQLabel.setText("最大入库流量:");
			tvMinQLabel.setText("最小入库流量:");
		}

		llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_fullScreen);
		llFullScreen.setOnClickListener(this);
	}

	/**
	 * 初始化网络数据
	 */
	private void initData() {
		// The station record request runs alongside the data request. Data processing reads
		// stationModel for threshold levels, so a chart built before this reply arrives is rebuilt
		// here.
		stationManager.queryOneStation(activity.stationCode,
				new ViewCallBack() {

					@Override
					public void onSuccess() {
						progressHide();
						stationModel = stationManager.oneStationModel;
						if (forecastModels != null) {
							if (stationType == StationModel.STATION_TYPE_RIVER
									|| stationType == StationModel.STATION_TYPE_ZZ) {
								riverDataProcess();
							} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
								reservoirDataProcess();
							}
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						progressHide();
						makeToast(errorMsg);
					}
				});
		// With no station code, no data request is sent and the user only sees a toast.
		if (YCTool.isStringNull(activity.stationCode)) {
			makeToast("站点资料获取失败，请稍后重试。");
		} else {
			progressShow("加载中", true);

			// Density decides the endpoint: the low-density calls are per station type, while high
			// density uses getDataFnm with an interface constant per type.
			if (tag == 0) {

				// 低密度数据
				if (stationType == StationModel.STATION_TYPE_RIVER
						|| stationType == StationModel.STATION_TYPE_ZZ) {
					activity.manager.getRiverStationZQ(stationCode, dateStart,
							dateEnd, requestZQCallback);

				} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
					activity.manager.getReservoirtationZQ(stationCode,
							dateStart, dateEnd, requestZQCallback);
				}
			} else if (tag == 1) {
				// 高密度数据
				if (stationType == StationModel.STATION_TYPE_RIVER
						|| stationType == StationModel.STATION_TYPE_ZZ) {

					activity.manager.getDataFnm(
							StationDetailManager.RIVER_INTERFACE,
							StationDetailManager.HIGH_DENSITY,
							activity.stationCode, dateStart, dateEnd,requestZQCallback);

				} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
					activity.manager.getDataFnm(
							StationDetailManager.RESERVOIR_INTERFACE,
							StationDetailManager.HIGH_DENSITY,
							activity.stationCode, dateStart, dateEnd,requestZQCallback);
				}
			}
			
		}
	}

	/**
	 * 请求预报数据
	 */
	private void requestForecast() {
		// 请求对应stationCode的所有预报数据，不用区分类型
		progressShow("正在加载预报数据", true);

		// Asks for every forecast of the station over the same range. forecastProcess runs before
		// the data processing so that forecastModels and the reset flags are ready when the chart
		// is built.
		activity.manager.getForecast(activity.stationCode, dateStart, dateEnd,
				new ViewCallBack() {

					@Override
					public void onSuccess() {
						progressHide();
						forecastProcess();
						if (stationType == StationModel.STATION_TYPE_RIVER
								|| stationType == StationModel.STATION_TYPE_ZZ) {
							lineOffset = activity.manager
									.getRiverStationLineOffset();
							riverDataProcess();
						} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
							lineOffset = activity.manager
									.getReservoirStationLineOffset();
							reservoirDataProcess();
						}
						YCDebug.Print(this, "lineOffset = " + lineOffset);
					}

					@Override
					public void onFailure(String errorMsg) {
						progressHide();
						makeToast(errorMsg);
					}
				});

	}

	/**
	 * 将筛选对话框的预报数据相关的属性初始化
	 */
	private void forecastProcess() {
		hasForecastQ = false;
		hasForecastZ = false;

		// Dropping the dialog makes it rebuild with the new data's enable flags on the next show.
		filterDialog = null;

		// Forecast rows are taken from the manager's last reply, with dateEnd passed in.
		forecastModels = activity.manager.getForeCastZQList(dateEnd);
	}

	/**
	 * 分析时间间隔
	 * 
	 * @return X 轴标签间隔
	 */
	private int getInterval() {
		// The span runs from dateStart to the last forecast time, or to dateEnd when there are no
		// forecasts, in whole days truncated toward zero.
		int days = 0;
		if (forecastModels != null && forecastModels.size() > 0) {
			long lastForecastDate = forecastModels.get(forecastModels.size() - 1)
					.getYMDHDate().getTime();
			days = (int) ((lastForecastDate - dateStart.getTime()) / (24 * 3600 * 1000));
		} else {
			long lastForecastDate = dateEnd.getTime();
			days = (int) ((lastForecastDate - dateStart.getTime()) / (24 * 3600 * 1000));
		}

		int intervalDays = 0;
		// Spans under 5 days return 0, meaning every eligible point gets a label. Otherwise (days
		// - 1) / 4 + 1 is returned: 10 days gives 3, so only every third eligible point is
		// labelled.
		if (days < 5) {
			intervalDays = 0;
		} else {
			intervalDays = (days - 1) / 4 + 1;
		}

		YCDebug.Print(this, "days = " + days + ",intervalDays = " + intervalDays);
		return intervalDays;
	}

	List<StationDetailRiverZQModel> forecastModels;

	/**
	 * 处理河道站水位流量数据
	 */
	private void riverDataProcess() {
		// Only runs when at least one observed row exists; with none, the previous chart and list
		// stay on screen.
		riverZQModels = activity.manager.riverZQModels;
		if (riverZQModels != null && riverZQModels.size() >= 1) {
			// 如果有数据，则处理将数据,填充列表和折线图
			lengthData = riverZQModels.size();
			hasZ = false;
			hasQ = false;

			riverZQModelsForListView = new ArrayList<>();
			riverZQModelsForecastForListView = new ArrayList<>();
			multiLineChartUtil = new MultiLineChartUtil(activity, 8,
					stationType);
			ArrayList<Double> dataSetZ = new ArrayList<Double>();
			ArrayList<Double> dataSetQ = new ArrayList<Double>();
			ArrayList<Double> baselineWRZ = new ArrayList<Double>();
			ArrayList<Double> baselineGRZ = new ArrayList<Double>();
			ArrayList<Double> baselineOBHTZ = new ArrayList<Double>();
			ArrayList<Double> baselineHLZ = new ArrayList<Double>();

			ArrayList<Double> dataSetForecastZ = new ArrayList<Double>();
			ArrayList<Double> dataSetForecastQ = new ArrayList<Double>();

			ArrayList<Double> virtualLine = new ArrayList<Double>();
			// Thresholds come from the station record; if it or its river block is missing, the
			// values from an earlier load stay in place.
			if (stationModel != null) {
				riverFCCHB = stationModel.getRiverFcchb();
				if (riverFCCHB != null) {
					WRZ = riverFCCHB.getWRZ();
					GRZ = riverFCCHB.getGRZ();
					OBHTZ = riverFCCHB.getOBHTZ();
					HLZ = riverFCCHB.getHLZ();

				}
			}

			// -----------------本地
			// 计算 X 轴上坐标的间隔

			int labelInterval = getInterval();

			YCDebug.Print(this, "labelInterval:" + labelInterval);
			int labelIntervalCounter = 0;
			// Every array built here is indexed by x, so each entry must be added exactly once per
			// row, observed rows first and forecast rows after.
			for (int i = 0; i < lengthData; i++) {
				StationDetailRiverZQModel model = riverZQModels.get(i);
				// 原始数据，添加到列表适配器所用的列表数据中。 因为ListView是倒序显示的，所以每添加一个到列表，索引都要为0，则让添加的都在最前面。这样就形成了倒叙列表
				riverZQModelsForListView.add(0, model);

				// 筛选出整点
				if (DateTimeUtil.isOnTime(model.getTM(), 8)) {
					YCDebug.Print(this, "LabelIntervalCount = "
							+ labelIntervalCounter);
					// The counter cycles 0 to labelInterval - 1 across eligible points, and only
					// count 0 gets a label. With interval 0 it resets every time, so every
					// eligible point is labelled.
					if (labelIntervalCounter >= labelInterval) {
						labelIntervalCounter = 0;
					}

					if (labelIntervalCounter == 0) {
						multiLineChartUtil.addXAxisLabel(i,
								model.getTM().substring(5, 16));
						YCDebug.Print(this, "Draw Time: " + model.getTM());
					}
					labelIntervalCounter++;
				}

				Double Z = model.getZ();
				if (Z == null) {
					// A missing level repeats the previous value, or 0 for the first row, so the
					// line has no gap. Example: [null, 3.2, null] becomes [0, 3.2, 3.2]. Only real
					// positive readings set hasZ.
					Z = i > 0 ? dataSetZ.get(i - 1) : new Double(0);
				} else if (Z > 0) {
					hasZ = true;
				}
				dataSetZ.add(Z);

				Double Q = model.getQ();
				if (Q == null) {
					Q = i > 0 ? dataSetQ.get(i - 1) : new Double(0);
				} else if (Q > 0) {
					hasQ = true;
				}
				dataSetQ.add(Q);

				// A missing threshold makes its baseline follow the data itself, so every baseline
				// has the same length as the x range.
				baselineWRZ.add(WRZ == null ? Z : WRZ);
				baselineGRZ.add(GRZ == null ? Z : GRZ);
				baselineOBHTZ.add(OBHTZ == null ? Z : OBHTZ);
				baselineHLZ.add(HLZ == null ? Z : HLZ);
				// virtualLine gathers every level, observed and forecast, for the transparent
				// series that starts at x 0, so the chart covers the whole observed plus forecast
				// range.
				virtualLine.add(Z);

			}

			// ------------预报数据

			indexProjection = new HashMap<Object, Integer>();
			// Example: lengthData 10 and lineOffset 2 put the first forecast point at x 7,
			// overlapping the last two observed points.
			fromXAxisPosition = lengthData - 1 - (lineOffset == null ? 0 : lineOffset);
			int realForecastDataPositionInList = 0;

			// Model数据转化成图表上的数据
			if (forecastModels != null) {
				for (int i = 0; i < forecastModels.size(); i++) {
					StationDetailRiverZQModel model = forecastModels.get(i);
					// TM is copied from YMDH because the list and markCallback read TM for
					// forecast rows as well.
					model.setTM(model.getYMDH());
					Double Z = model.getZ();
					// Missing values and -99999 are both stored as -99999 and do not count toward
					// the hasForecast flags.
					if (Z == null || Z == -99999) {
						Z = new Double(-99999);
					} else {
						hasForecastZ = true;
					}
					dataSetForecastZ.add(Z);

					Double Q = model.getQ();
					if (Q == null || Q == -99999) {
						Q = new Double(-99999);
					} else {
						hasForecastQ = true;

					}
					dataSetForecastQ.add(Q);

					baselineWRZ.add(WRZ == null ? Z : WRZ);
					baselineGRZ.add(GRZ == null ? Z : GRZ);
					baselineOBHTZ.add(OBHTZ == null ? Z : OBHTZ);
					baselineHLZ.add(HLZ == null ? Z : HLZ);
					virtualLine.add(Z);


					// 预报数据有效，才需要添加到ListView的数据列表中
					Boolean isReal = model.getIsReal();
					// Only real forecasts are numbered in indexProjection and added to the list;
					// prepending keeps them newest first.
					if (isReal != null && isReal) {
						// 放到集合中
						indexProjection.put(model, lengthData
								+ realForecastDataPositionInList);
						realForecastDataPositionInList++;
						riverZQModelsForecastForListView.add(0, model);
					}
					// 筛选预报数据的整点
					if (i != 0 && isReal != null && isReal
							&& DateTimeUtil.isOnTime(model.getYMDH(), 8)) {
						YCDebug.Print(this, "LabelIntervalCount = "
								+ labelIntervalCounter);
						if (labelIntervalCounter >= labelInterval) {
							labelIntervalCounter = 0;
						}
						if (labelIntervalCounter == 0) {
							multiLineChartUtil.addXAxisLabel(fromXAxisPosition
									+ i, model.getYMDH().substring(5, 16));
							YCDebug.Print(this, "Draw Time: " + model.getTM());
						}

						labelIntervalCounter++;
					}

				}

			}

			// ------------------创建Series
			multiLineChartUtil.addSingleLine(0, 0, "水位", res.getColor(R.color.text_red),
					dataSetZ);
			// 河道只有一个Q
			multiLineChartUtil.addSingleLine(1, 1, "流量",
					res.getColor(R.color.deepskyblue), dataSetQ);
			// 水位基线
			multiLineChartUtil.addBaseLine(2, 0, "警戒水位",
					res.getColor(R.color.orange), baselineWRZ);
			multiLineChartUtil.addBaseLine(3, 0, "保证水位",
					res.getColor(R.color.theme_green), baselineGRZ);
			multiLineChartUtil.addBaseLine(4, 0, "历史最高水位",
					res.getColor(R.color.pink), baselineOBHTZ);
			multiLineChartUtil.addBaseLine(5, 0, "历史最低水位",
					res.getColor(R.color.purple), baselineHLZ);

			// 预报-Z
			multiLineChartUtil.addForecastLine(6, 0, "水位预报",
					res.getColor(R.color.text_red), fromXAxisPosition,
					dataSetForecastZ, hasForecastZ);
			multiLineChartUtil.addForecastLine(7, 1, "流量预报",
					res.getColor(R.color.deepskyblue), fromXAxisPosition,
					dataSetForecastQ, hasForecastQ);

			// 透明辅助线
			multiLineChartUtil.addForecastLine(8, 0, "",
					res.getColor(R.color.transparent), 0, virtualLine, false);

			// Thresholds start hidden; observed and forecast lines start visible only when they
			// hold data. The transparent series is always shown.
			multiLineChartUtil.setVisible(0, hasZ);
			multiLineChartUtil.setVisible(1, hasQ);
			multiLineChartUtil.setVisible(2, false);
			multiLineChartUtil.setVisible(3, false);
			multiLineChartUtil.setVisible(4, false);
			multiLineChartUtil.setVisible(5, false);
			multiLineChartUtil.setVisible(6, hasForecastZ);
			multiLineChartUtil.setVisible(7, hasForecastQ);
			multiLineChartUtil.setVisible(8, true);
			select8 = hasForecastZ;
			select9 = hasForecastQ;

			multiLineChartUtil.setDescription(2, "警戒水位" + BaseData.getZ(WRZ),
					WRZ);
			multiLineChartUtil.setDescription(3, "保证水位" + BaseData.getZ(GRZ),
					GRZ);
			multiLineChartUtil.setDescription(4, "历史最高水位"
					+ BaseData.getZ(OBHTZ), OBHTZ);
			multiLineChartUtil.setDescription(5,
					"历史最低水位" + BaseData.getZ(HLZ), HLZ);

			// 返回图表
			gv = multiLineChartUtil.getMultiLineChart("河道站水位流量", "时间",
					"水位");
			multiLineChartUtil.displayForecastLine(hasForecastZ, hasForecastQ);

			gv.setOnClickListener(onChartClick);

			// 设置指示线
			gv.setGraphicalViewCallback(markCallback);

			// 图表添加容器
			llChartContainer.removeAllViews();
			llChartContainer.addView(gv);

			// 为ListView设置倒叙数据
			// -----预报数据特殊处理------//
			riverZQModelsForListView.addAll(0, riverZQModelsForecastForListView);
			//
			adapter = new WaterlevelAndFlowAdapter(
					activity, stationType, riverZQModelsForListView, lengthData);
			lvData.setAdapter(adapter);
			lvData.setSelection(riverZQModelsForecastForListView.size());

			//
			int maxZIndex = multiLineChartUtil.getZMaxIndex();
			if (maxZIndex != -1) {
				StationDetailRiverZQModel model = riverZQModels.get(maxZIndex);
				String strZ = BaseData.getZ(model.getZ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMaxZ.setText(strZ + "m(" + strTime + ")");
			}
			int minZIndex = multiLineChartUtil.getZMinIndex();
			if (minZIndex != -1) {
				StationDetailRiverZQModel model = riverZQModels.get(minZIndex);
				String strZ = BaseData.getZ(model.getZ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMinZ.setText(strZ + "m(" + strTime + ")");
			}
			//
			int maxQIndex = multiLineChartUtil.getQMaxIndex();
			if (maxQIndex != -1) {
				StationDetailRiverZQModel model = riverZQModels.get(maxQIndex);
				String strZ = BaseData.getQ(model.getQ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMaxQ.setText(strZ + "m³/s(" + strTime + ")");
			}
			int msxQIndex = multiLineChartUtil.getQMinIndex();
			if (msxQIndex != -1) {
				StationDetailRiverZQModel model = riverZQModels.get(msxQIndex);
				String strZ = BaseData.getQ(model.getQ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMinQ.setText(strZ + "m³/s(" + strTime + ")");
			}

		}
	}

	/**
	 * 处理水库站水位流量数据
	 */
	private void reservoirDataProcess() {
		// Same pipeline as the river version, but with three data series (level, inflow, outflow),
		// five thresholds and chart series 0 to 10 numbered the same as the filter items.
		reservoirZQModels = activity.manager.reservoirZQModels;
		if (reservoirZQModels != null && reservoirZQModels.size() >= 1) {
			// 如果有数据，则处理将数据,填充列表和折线图
			lengthData = reservoirZQModels.size();
			hasZ = false;
			hasQ = false;
			hasQ1 = false;
			// 填充 列表数据和原始数据
			reservoirZQModelsForListView = new ArrayList<>();
			reservoirZQModelsForecastForListView = new ArrayList<>();
			multiLineChartUtil = new MultiLineChartUtil(activity, 10,
					stationType);

			ArrayList<Double> dataSetZ = new ArrayList<Double>();
			ArrayList<Double> dataSetINQ = new ArrayList<Double>();
			ArrayList<Double> dataSetOTQ = new ArrayList<Double>();

			ArrayList<Double> baselineFloodZ = new ArrayList<Double>();
			ArrayList<Double> baselineDAMEL = new ArrayList<Double>();
			ArrayList<Double> baselineDSFLZ = new ArrayList<Double>();
			ArrayList<Double> baselineCKFLZ = new ArrayList<Double>();
			ArrayList<Double> baselineHHRZ = new ArrayList<Double>();

			ArrayList<Double> dataSetForecastZ = new ArrayList<Double>();
			ArrayList<Double> dataSetForecastQ = new ArrayList<Double>();

			ArrayList<Double> virtualLine = new ArrayList<Double>();

			int labelInterval = getInterval();
			int labelIntervalCounter = 0;

			if (stationModel != null) {
				reservoirFCCHB = stationModel.getRsvrFcchb();
				if (reservoirFCCHB != null) {
					// 汛限水位取自站点当前值
					floodZ = stationModel.getCurrentFSLTDZvalue();

					DAMEL = reservoirFCCHB.getDAMEL();
					DSFLZ = reservoirFCCHB.getDSFLZ();
					CKFLZ = reservoirFCCHB.getCKFLZ();
					HHRZ = reservoirFCCHB.getHHRZ();

				}
			}

			for (int i = 0; i < lengthData; i++) {
				StationDetailReservoirZQModel model = reservoirZQModels.get(i);
				// 原始数据，添加到列表适配器所用的列表数据中。 因为ListView是倒序显示的，所以每添加一个到列表，索引都要为0，则让添加的都在最前面。这样就形成了倒叙列表
				reservoirZQModelsForListView.add(0, model);

				if (DateTimeUtil.isOnTime(model.getTM(), 8)) {

					if (labelIntervalCounter >= labelInterval) {
						labelIntervalCounter = 0;
					}

					if (labelIntervalCounter == 0) {
						multiLineChartUtil.addXAxisLabel(i,
								model.getTM().substring(5, 16));
					}
					labelIntervalCounter++;
				}

				Double RZ = model.getRZ();
				if (RZ == null) {
					RZ = i > 0 ? dataSetZ.get(i - 1) : new Double(0);
				} else if (RZ > 0) {
					hasZ = true;
				}
				dataSetZ.add(RZ);

				Double INQ = model.getINQ();
				if (INQ == null) {
					// Inflow and outflow gaps are filled the same way as level; positive outflow
					// is what sets hasQ1.
					INQ = i > 0 ? dataSetINQ.get(i - 1) : new Double(0);
				} else if (INQ > 0) {
					hasQ = true;
				}
				dataSetINQ.add(INQ);

				Double OTQ = model.getOTQ();
				if (OTQ == null) {
					OTQ = i > 0 ? dataSetOTQ.get(i - 1) : new Double(0);
				} else if (OTQ > 0) {
					hasQ1 = true;
				}
				dataSetOTQ.add(OTQ);

				// 水位基线数据
				baselineFloodZ.add(floodZ == null ? RZ : floodZ);
				baselineDAMEL.add(DAMEL == null ? RZ : DAMEL);
				baselineDSFLZ.add(DSFLZ == null ? RZ : DSFLZ);
				baselineCKFLZ.add(CKFLZ == null ? RZ : CKFLZ);
				baselineHHRZ.add(HHRZ == null ? RZ : HHRZ);

				virtualLine.add(RZ);

			}

			// ----------预报数据

			indexProjection = new HashMap<Object, Integer>();
			// Same start formula as for rivers, using the reservoir line offset.
			fromXAxisPosition = lengthData - 1 - (lineOffset == null ? 0 : lineOffset);
			int realForecastDataPositionInList = 0;

			if (forecastModels != null) {
				for (int i = 0; i < forecastModels.size(); i++) {
					StationDetailRiverZQModel modelRiver = forecastModels
							.get(i);
					modelRiver.setTM(modelRiver.getYMDH());
					Double Z = modelRiver.getZ();
					if (Z == null || Z == -99999) {
						Z = new Double(-99999);
					} else {
						hasForecastZ = true;
					}
					dataSetForecastZ.add(Z);

					Double Q = modelRiver.getQ();
					if (Q == null || Q == -99999) {
						Q = new Double(-99999);
					} else {
						hasForecastQ = true;
					}
					dataSetForecastQ.add(Q);

					baselineFloodZ.add(floodZ == null ? Z : floodZ);
					baselineDAMEL.add(DAMEL == null ? Z : DAMEL);
					baselineDSFLZ.add(DSFLZ == null ? Z : DSFLZ);
					baselineCKFLZ.add(CKFLZ == null ? Z : CKFLZ);
					baselineHHRZ.add(HHRZ == null ? Z : HHRZ);

					virtualLine.add(Z);

					//
					StationDetailReservoirZQModel model = new StationDetailReservoirZQModel();
					model.setRZ(modelRiver.getZ());
					model.setINQ(modelRiver.getQ());
					model.setYMDH(modelRiver.getYMDH());
					model.setTM(modelRiver.getYMDH());
					model.setIsReal(modelRiver.getIsReal());
					// 预报数据有效，才需要添加到ListView的数据列表中
					Boolean isReal = model.getIsReal();
					if (isReal != null && isReal) {
						// 放到集合中
						indexProjection.put(modelRiver, lengthData
								+ realForecastDataPositionInList);
						realForecastDataPositionInList++;
						reservoirZQModelsForecastForListView.add(0, model);
					}
					//
					if (i != 0 && isReal != null && isReal
							&& DateTimeUtil.isOnTime(modelRiver.getYMDH(), 8)) {
						YCDebug.Print(this, "LabelIntervalCount = "
								+ labelIntervalCounter);
						if (labelIntervalCounter >= labelInterval) {
							labelIntervalCounter = 0;
						}
						if (labelIntervalCounter == 0) {
							multiLineChartUtil.addXAxisLabel(fromXAxisPosition
									+ i, modelRiver.getYMDH()
									.substring(5, 16));
							YCDebug.Print(this, "Draw Time: "
									+ modelRiver.getTM());
						}
						labelIntervalCounter++;
					}
				}
			}

			// ------------------创建Series
			multiLineChartUtil.addSingleLine(0, 0, "水位", res.getColor(R.color.text_red),
					dataSetZ);
			// 入库流量、出库流量
			multiLineChartUtil.addSingleLine(1, 1, "入库流量",
					res.getColor(R.color.deepskyblue), dataSetINQ);
			multiLineChartUtil.addSingleLine(2, 1, "出库流量",
					res.getColor(R.color.text_blue), dataSetOTQ);

			// 水位基线
			multiLineChartUtil.addBaseLine(3, 0, "汛限水位",
					res.getColor(R.color.orange), baselineFloodZ);
			multiLineChartUtil.addBaseLine(4, 0, "坝顶高程",
					res.getColor(R.color.theme_green), baselineDAMEL);
			multiLineChartUtil.addBaseLine(5, 0, "设计洪水位",
					res.getColor(R.color.darkgreen), baselineDSFLZ);
			multiLineChartUtil.addBaseLine(6, 0, "历史最高库水位",
					res.getColor(R.color.pink), baselineHHRZ);
			multiLineChartUtil.addBaseLine(7, 0, "校核洪水位",
					res.getColor(R.color.purple), baselineCKFLZ);

			// 预报-Z
			multiLineChartUtil.addForecastLine(8, 0, "水位预报",
					res.getColor(R.color.text_red), fromXAxisPosition,
					dataSetForecastZ, hasForecastZ);
			multiLineChartUtil.addForecastLine(9, 1, "流量预报",
					res.getColor(R.color.deepskyblue), fromXAxisPosition,
					dataSetForecastQ, hasForecastQ);

			multiLineChartUtil.addForecastLine(10, 0, "",
					res.getColor(R.color.transparent), 0, virtualLine, false);

			// Outflow (series 2) is shown only when some outflow was positive; the five thresholds
			// start hidden.
			multiLineChartUtil.setVisible(0, hasZ);
			multiLineChartUtil.setVisible(1, hasQ);
			multiLineChartUtil.setVisible(2, hasQ1);

			multiLineChartUtil.setVisible(3, false);
			multiLineChartUtil.setVisible(4, false);
			multiLineChartUtil.setVisible(5, false);
			multiLineChartUtil.setVisible(6, false);
			multiLineChartUtil.setVisible(7, false);
			multiLineChartUtil.setVisible(8, hasForecastZ);
			multiLineChartUtil.setVisible(9, hasForecastQ);
			multiLineChartUtil.setVisible(10, true);
			select8 = hasForecastZ;
			select9 = hasForecastQ;

			multiLineChartUtil.setDescription(3, "汛限水位"
					+ BaseData.getZ(floodZ), floodZ);
			multiLineChartUtil.setDescription(4, "坝顶高程"
					+ BaseData.getZ(DAMEL), DAMEL);
			multiLineChartUtil.setDescription(5, "设计洪水位"
					+ BaseData.getZ(DSFLZ), DSFLZ);
			multiLineChartUtil.setDescription(6, "历史最高库水位"
					+ BaseData.getZ(HHRZ), HHRZ);
			multiLineChartUtil.setDescription(7, "校核洪水位"
					+ BaseData.getZ(CKFLZ), CKFLZ);

			// 返回图表
			gv = multiLineChartUtil.getMultiLineChart("水库站水位流量", "时间",
					"水位");

			multiLineChartUtil.displayForecastLine(hasForecastZ, hasForecastQ);

			gv.setOnClickListener(onChartClick);

			// 设置指示线
			gv.setGraphicalViewCallback(markCallback);

			// 图表添加容器
			llChartContainer.removeAllViews();
			llChartContainer.addView(gv);

			// 为ListView设置倒叙数据
			reservoirZQModelsForListView
					.addAll(0, reservoirZQModelsForecastForListView);

			adapter = new WaterlevelAndFlowAdapter(this, stationType,
					reservoirZQModelsForListView, lengthData);
			lvData.setAdapter(adapter);
			// Scrolls past the prepended forecast rows to the newest observed reading.
			lvData.setSelection(reservoirZQModelsForecastForListView.size());

			// 最大最小
			int maxZIndex = multiLineChartUtil.getZMaxIndex();
			if (maxZIndex != -1) {
				StationDetailReservoirZQModel model = reservoirZQModels
						.get(maxZIndex);
				String strZ = BaseData.getZ(model.getRZ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMaxZ.setText(strZ + "m(" + strTime + ")");
			}
			int minZIndex = multiLineChartUtil.getZMinIndex();
			if (minZIndex != -1) {
				StationDetailReservoirZQModel model = reservoirZQModels
						.get(minZIndex);
				String strZ = BaseData.getZ(model.getRZ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMinZ.setText(strZ + "m(" + strTime + ")");
			}
			//
			int maxQIndex = multiLineChartUtil.getQMaxIndex();
			// Flow extremes for reservoirs are read from inflow (INQ), matching the "max/min
			// inflow" labels set in initUI.
			if (maxQIndex != -1) {
				StationDetailReservoirZQModel model = reservoirZQModels
						.get(maxQIndex);
				String strZ = BaseData.getQ(model.getINQ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMaxQ.setText(strZ + "m³/s(" + strTime + ")");
			}
			int msxQIndex = multiLineChartUtil.getQMinIndex();
			if (msxQIndex != -1) {
				StationDetailReservoirZQModel model = reservoirZQModels
						.get(msxQIndex);
				String strZ = BaseData.getQ(model.getINQ());
				String strTime = model.getTM();
				strTime = YCTool.isStringNull(strTime) ? "-" : strTime
						.substring(5, strTime.length() - 3);
				tvMinQ.setText(strZ + "m³/s(" + strTime + ")");
			}

		}
	}

	/**
	 * 填充UI
	 */
	private void fillUI() {

	}

	/**
	 * Builds a three-series chart from 67 random points with plain numeric x labels and adds it to
	 * the chart container without clearing it first.
	 */
	private void testData() {
		int dataCount = 67;
		Random r = new Random(System.currentTimeMillis());
		ArrayList<String> xTtielLabel = new ArrayList<String>();
		for (int i = 0; i < dataCount; i++) {
			xTtielLabel.add("" + i);
		}
		multiLineChartUtil.addXAxisLabel(xTtielLabel);

		ArrayList<Double> dataSet1 = new ArrayList<Double>();
		for (int i = 0; i < dataCount; i++) {
			dataSet1.add(new Double((r.nextInt(499) + r.nextDouble())));
		}
		multiLineChartUtil.addSingleLine(0, 0, "水位", res.getColor(R.color.text_red),
				dataSet1);
		//
		ArrayList<Double> dataSet2 = new ArrayList<Double>();
		for (int i = 0; i < dataCount; i++) {
			dataSet2.add(new Double((r.nextInt(499) + 499)));
		}
		multiLineChartUtil.addSingleLine(1, 1, "流量1",
				res.getColor(R.color.text_blue), dataSet2);
		//
		ArrayList<Double> dataSet3 = new ArrayList<Double>();
		for (int i = 0; i < dataCount; i++) {
			dataSet3.add(new Double((r.nextInt(499) + 499)));
		}
		multiLineChartUtil.addSingleLine(2, 1, "流量2", res.getColor(R.color.blue),
				dataSet3);

		GraphicalView gv = multiLineChartUtil.getMultiLineChart("图表测试标题",
				"时间", "水位");

		gv.setOnClickListener(onChartClick);
		llChartContainer.addView(gv);

		fillUI();
	}

	public StationZQChartActivity() {
	}
}
