/*
 * Shows a pump station's upstream level, downstream level and pumping flow over a chosen time
 * range, as a multi-line chart above a list of readings. A range comes from the host activity or a
 * default window and goes through onDoubleTimeSelect, which stores it, labels the buttons and
 * calls initData. The manager request named by tag reports back through requestCallback, and
 * sluiceDamDDProcess then turns the manager's dPStationDDModels into chart series and a
 * newest-first list. Moving the chart's marker looks up the same model list to fill the readout
 * and highlight the matching row. The filter dialog toggles series and switches tag, which reloads
 * the data.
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
import com.dalbevex.hydrology.Model.ForecastModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailSluiceDamDDModel;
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
import java.util.TimeZone;

import org.achartengine.GraphicalView;

public class StationDPFragment extends BaseFragment implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, FilterDialog.FilterDialogCallback
{
    /**
     * Copied from the host StationDetailActivity in onActivityCreated; requestCallback only
     * processes results when this equals StationModel.STATION_TYPE_DP.
     */
    int stationType;
    String stationCode;

    StationDetailActivity activity;
    LinearLayout llChartContainer;
    LinearLayout llSluiceDamListViewTitle;
    LinearLayout llTideGaugeListViewTitle;
    Button btnTimeEnd;
    Button btnTimeStart;
    DoubleTimePickerView timePickerView;
    Date dateEnd;
    Date dateStart;
    ListView lvData;
    MultiLineChartUtil multiLineChartUtil;

    DisplayUtil displayUtil;
    LinearLayout llFilter;
    FilterDialog filterDialog;
    boolean[] filterButtonEnable;

    TextView tvZ;
    TextView tvQ1;
    TextView tvQ2;
    TextView tvQLabel0;
    TextView tvQLabel1;
    TextView tvQLabel2;
    TextView tvTM;

    TextView tvMaxZ;
    TextView tvMinZ;
    TextView tvMaxQLabel;
    TextView tvMaxQ;
    TextView tvMinQLabel;
    TextView tvMinQ;

    private final String timeFormat = "yyyy-MM-dd HH:mm";
    boolean hasZ = false;
    boolean hasZ1 = false;
    boolean hasQ = false;
    int lengthData;
    /**
     * Selects which request initData and onDataDensity send: 0 calls getSluiceDamDD, 1 calls
     * getDataFnm with HIGH_DENSITY. It is also passed to the filter dialog to mark the current
     * choice.
     */
    int tag = 1;

    StationDetailManager stationDetailManager;
    List<StationDetailSluiceDamDDModel> dPStationDDModels;

    List<StationDetailRiverZQModel> forecastModels;
    List<StationDetailSluiceDamDDModel> sluiceDamStationDDForListView;

    GraphicalView gv;
    SluiceAdapter sluiceAdapter;
    LinearLayout llFullScreen;
    /**
     * Row in the newest-first list that matches the chart point under the marker.
     */
    int highlightIndex;

    @Override
    protected int setContentView()
    {
        return R.layout.fragment_station_dd;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The cast ties this fragment to StationDetailActivity, which supplies the station type,
        // code and an optional preset time range.
        activity = (StationDetailActivity) getActivity();
        stationType = activity.stationType;
        stationCode = activity.stationCode;

        // Every new activity starts in high-density mode, whatever tag held before.
        tag = 1;
        // initUI must run before onDoubleTimeSelect below, because that call writes into the time
        // buttons and uses the manager that initUI creates.
        initUI();
        // A preset range is used only when both ends are set; with just one set, the default
        // window applies.
        if (activity.byPassStartTime != null && activity.byPassEndTime != null)
        {
            dateStart = activity.byPassStartTime;
            dateEnd = activity.byPassEndTime;
        } else
        {
            // Default window, in GMT+8: the end is the next full hour and the start is 08:00 ten
            // days earlier. For example, at 14:37 the end becomes 15:00 and the start 08:00 ten
            // days before that.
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

        // Passing null as the picker applies the range and sends the first request through the
        // same path the picker uses.
        onDoubleTimeSelect(null, dateStart, dateEnd);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The dialog is dropped as well as dismissed, so showFilterDialog builds a new one after
        // the fragment resumes.
        if (filterDialog != null)
        {
            filterDialog.dismiss();
            filterDialog = null;
        }
    }

    private void initUI()
    {
        stationDetailManager = new StationDetailManager();

        btnTimeStart = (Button) findViewById(R.id.Button_StationDDFragment_timeStart);
        btnTimeStart.setOnClickListener(this);

        btnTimeEnd = (Button) findViewById(R.id.Button_StationDDFragment_timeEnd);
        btnTimeEnd.setOnClickListener(this);

        // One picker edits both ends of the range and reports the result through
        // onDoubleTimeSelect.
        timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        llSluiceDamListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationDDFragment_SluiceDamListViewTitleLayout);
        llTideGaugeListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationTTFragment_TideGaugeListViewTitleLayout);

        lvData = (ListView) findViewById(R.id.ListView_StationDDFragment_data);

        llSluiceDamListViewTitle.setVisibility(View.VISIBLE);
        llTideGaugeListViewTitle.setVisibility(View.GONE);

        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_chartContainer);

        llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationDDFragment_filter);
        llFilter.setOnClickListener(this);
        llFilter.setVisibility(View.GONE);

        // Only the first three slots are later set from the data flags in showFilterDialog; the
        // rest stay as set here.
        filterButtonEnable = new boolean[]{true, false, false, false, false, false, false, false, false, false};

        tvZ = (TextView) findViewById(R.id.TextView_StationZQFragment_Z);
        tvQ1 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q1);
        tvQ2 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q2);
        tvQLabel0 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel0);
        tvQLabel1 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel1);
        tvQLabel2 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel2);
        tvTM = (TextView) findViewById(R.id.TextView_StationZQFragment_TM);

        TextView tvTopTitle1 = (TextView) findViewById(R.id.tv_top_title1);
        TextView tvTopTitle2 = (TextView) findViewById(R.id.tv_top_title2);
        TextView tvTopTitle3 = (TextView) findViewById(R.id.tv_top_title3);

        // These labels and headers name the readout and list columns for the pump station's three
        // values.
        tvQLabel0.setText("站上水位:");
        tvQLabel1.setText("站下水位:");
        tvQLabel1.setTextColor(getActivity().getResources().getColor(R.color.theme_orange));
        tvQLabel2.setText("抽水流量:");

        tvTopTitle1.setText("站上水位\n(m)");
        tvTopTitle2.setText("站下水位\n(m)");
        tvTopTitle3.setText("抽水流量\n(m³/s)");

        tvMaxZ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxZ);
        tvMinZ = (TextView) findViewById(R.id.TextView_StationZQFragment_minZ);

        tvMaxQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQlabel);
        tvMaxQ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQ);
        tvMinQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_minQlabel);
        tvMinQ = (TextView) findViewById(R.id.TextView_StationZQFragment_minQ);

        llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_fullScreen);
        llFullScreen.setOnClickListener(this);

    }

    /**
     * Sends the request chosen by tag; any value other than 0 or 1 sends nothing.
     */
    private void initData()
    {
        if (tag == 0)
        {
            getSluiceDamDD();
        } else if (tag == 1)
        {
            stationDetailManager.getDataFnm(StationDetailManager.TPUMPR_DP, StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestCallback);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnTimeStart || v == btnTimeEnd)
        {
            // Both buttons open the same picker, pre-filled with the whole current range.
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == llFilter)
        {
            showFilterDialog();
        }
    }

    /**
     * Shared by every request this fragment sends. On success the result is read from the
     * manager's dPStationDDModels field rather than passed in, and it is processed only for
     * pump-station types.
     */
    ViewCallBack requestCallback = new ViewCallBack()
    {
        @Override
        public void onSuccess()
        {
            progressHide();
            if (stationType == StationModel.STATION_TYPE_DP)
            {
                dPStationDDModels = stationDetailManager.dPStationDDModels;
                if (dPStationDDModels != null)
                {
                    sluiceDamDDProcess();
                }
            }
        }

        @Override
        public void onFailure(String errorMsg)
        {
            progressHide();
            makeToast(errorMsg);
        }
    };

    private void getSluiceDamDD()
    {
        stationDetailManager.getSluiceDamDD(stationCode, dateStart, dateEnd, requestCallback);
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd)
    {
        // Uses a strict after() test, so equal start and end times are accepted. A rejected range
        // leaves the stored dates and button labels unchanged.
        if (dateStart.after(dateEnd))
        {
            makeToast("开始时间不能晚于结束时间");
        } else
        {
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;

            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);

            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);

            // Every accepted range sends a new request, including the first call from
            // onActivityCreated.
            initData();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true only when it closed the time picker, so the back press counts as handled.
        boolean result = false;

        if (timePickerView.isShowing())
        {
            timePickerView.dismiss();

            result = true;
        }

        return result;
    }

    /**
     * Builds the chart and list from dPStationDDModels; with a null or empty list nothing is
     * rebuilt and the previous chart and list stay on screen.
     */
    private void sluiceDamDDProcess()
    {
        if (dPStationDDModels != null && dPStationDDModels.size() >= 1)
        {
            lengthData = dPStationDDModels.size();
            hasZ = false;
            hasZ1 = false;
            hasQ = false;

            sluiceDamStationDDForListView = new ArrayList<StationDetailSluiceDamDDModel>();

            // A new chart helper is built on each load and then replaces the old chart view.
            multiLineChartUtil = new MultiLineChartUtil(getActivity(), 3, stationType);

            List<String> xLabels = new ArrayList<String>();
            List<Double> dataSetZ = new ArrayList<Double>();
            List<Double> dataSetINQ = new ArrayList<Double>();
            List<Double> dataSetOTQ = new ArrayList<Double>();
            List<Double> virtualLine = new ArrayList<Double>();

            StationDetailSluiceDamDDModel dPStationDDModel;
            // Spacing between labelled 08:00 points on the x axis, worked out from the span of the
            // range.
            int intervalDays = getInterval();
            int count = 0;
            Double RZ, INQ, OTQ;
            Double lastRZ, lastINQ;
            for (int i = 0; i < lengthData; i++)
            {
                dPStationDDModel = dPStationDDModels.get(i);

                // Inserting at the front reverses the order, so the list shows the newest reading
                // first while the chart runs oldest to newest.
                sluiceDamStationDDForListView.add(0, dPStationDDModel);

                // Only readings that isOnTime accepts for hour 8 advance the counter. When count
                // reaches intervalDays it wraps to 0, so every intervalDays-th such point gets a
                // label. With an interval of 0 the reset happens every time, so every one of them
                // is labelled.
                if (DateTimeUtil.isOnTime(dPStationDDModel.getTM(), 8))
                {
                    if (count >= intervalDays)
                    {
                        count = 0;
                    }
                    if (count == 0)
                    {
                        // For a TM in the form yyyy-MM-dd HH:mm:ss, characters 5 to 16 give MM-dd
                        // HH:mm.
                        multiLineChartUtil.addXAxisLabel(i, dPStationDDModel.getTM().substring(5, 16));
                    }
                    count++;
                }

                // Missing values repeat the previous point
                RZ = dPStationDDModel.PPUPZ;
                // Index i - 1 is valid because exactly one value is added per loop pass, so
                // dataSetZ stays the same length as i.
                if (i > 0)
                {
                    lastRZ = dataSetZ.get(i - 1);
                } else
                {
                    // With no earlier point, a missing first value becomes 0, which also keeps
                    // hasZ false for it.
                    lastRZ = new Double(0);
                }
                if (RZ == null)
                {
                    RZ = lastRZ;
                }
                // The upstream line counts as having data only once some value is above zero,
                // including carried values.
                if (RZ > 0)
                {
                    hasZ = true;
                }
                dataSetZ.add(RZ);

                // Downstream levels follow the same carry-forward rule as upstream levels, and
                // hasZ1 is set by the same above-zero test.
                INQ = dPStationDDModel.PPDWZ;
                if (i > 0)
                {
                    lastINQ = dataSetINQ.get(i - 1);
                } else
                {
                    lastINQ = new Double(0);
                }
                if (INQ == null)
                {
                    INQ = lastINQ;
                }
                if (INQ > 0)
                {
                    hasZ1 = true;
                }
                dataSetINQ.add(INQ);

                // Flow values are not carried forward: a missing flow is stored as null, and hasQ
                // is set when any reading has a flow, even zero.
                OTQ = dPStationDDModel.PMPQ;
                if (OTQ != null)
                {
                    hasQ = true;
                }
                dataSetOTQ.add(OTQ);

                virtualLine.add(RZ);
            }

            multiLineChartUtil.addSingleLine(0, 0, "站上水位", res.getColor(R.color.text_red), dataSetZ);
            multiLineChartUtil.addSingleLine(2, 0, "站下水位", res.getColor(R.color.theme_orange), dataSetINQ);
            multiLineChartUtil.addSingleLine(1, 1, "抽水流量", res.getColor(R.color.text_blue), dataSetOTQ);

            multiLineChartUtil.setVisible(0, hasZ);
            multiLineChartUtil.setVisible(2, hasQ);
            multiLineChartUtil.setVisible(1, hasZ1);

            String XTitle = "时间";
            String YTitle = "水位";
            String chartTitle = "泵站水位流量";

            // Both listeners are attached to the newly built chart view. markCallback drives the
            // readout and list highlight.
            gv = multiLineChartUtil.getMultiLineChart(chartTitle, XTitle, YTitle);
            gv.setOnClickListener(onChartClick);
            gv.setGraphicalViewCallback(markCallback);

            // The container is cleared so the new chart replaces the one from the previous load
            // instead of stacking under it.
            llChartContainer.removeAllViews();
            llChartContainer.addView(gv);

            sluiceAdapter = new SluiceAdapter(getActivity(), sluiceDamStationDDForListView);
            lvData.setAdapter(sluiceAdapter);

        }
    }

    View.OnClickListener onChartClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            GraphicalView gv = (GraphicalView) v;

            gv.getCurrentSeriesAndPoint();
        }
    };

    /**
     * Span in whole days, rounded down. It is measured from dateStart to the time of the last
     * forecastModels entry when that list has items, and otherwise to dateEnd. Under 5 days the
     * result is 0. Otherwise it is (days - 1) / 4 + 1: 10 days gives 9 / 4 + 1 = 3, and 5 days
     * gives 2.
     */
    private int getInterval()
    {
        int days;
        if (forecastModels != null && forecastModels.size() > 0)
        {
            days = (int) ((forecastModels.get(forecastModels.size() - 1).getYMDHDate().getTime() - dateStart.getTime()) / 1000 / 60 / 60 / 24);
        } else
        {
            days = (int) ((dateEnd.getTime() - dateStart.getTime()) / 1000 / 60 / 60 / 24);
        }
        int interval;
        if (days < 5)
        {
            interval = 0;
        } else
        {
            interval = (days - 1) / 4 + 1;
        }
        YCDebug.Print(this, "days = " + days + ",intervalDays = " + interval);

        return interval;
    }

    private void showFilterDialog()
    {
        // Built lazily and reused until onPause clears it.
        if (filterDialog == null)
        {
            filterDialog = new FilterDialog(getActivity(), stationType);
            filterDialog.setFilterDialogCallback(this);
        }

        // Slots 0 to 2 mirror whether each series had data in the last load, so the dialog can
        // disable toggles for empty series.
        filterButtonEnable[0] = hasZ;
        filterButtonEnable[1] = hasZ1;
        filterButtonEnable[2] = hasQ;

        filterDialog.setButtonEnable(filterButtonEnable);
        filterDialog.setbtnBackground(tag);
        filterDialog.show();
    }

    @Override
    public void onFilterDialogOKPressed(ArrayList<Boolean> result)
    {

    }

    /**
     * Only ids 0 to 2 change the chart, and they act as series indices in multiLineChartUtil. This
     * relies on sluiceDamDDProcess having built multiLineChartUtil and gv.
     */
    @Override
    public void onFilterDialogCheckedChanged(int id, boolean checked)
    {
        switch (id)
        {
            case 0:
            case 1:
            case 2:
                multiLineChartUtil.setVisible(id, checked);
                gv.invalidate();
                break;
        }
    }

    @Override
    public void onDataDensity(int tag)
    {
        // Unknown tags are ignored and leave the current tag unchanged. Both known cases reload
        // with the current range.
        switch (tag)
        {
            case 0:
                this.tag = tag;
                getSluiceDamDD();
                break;
            case 1:
                this.tag = tag;
                stationDetailManager.getDataFnm(StationDetailManager.TPUMPR_DP, StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestCallback);
                break;
        }
    }

    @Override
    public void onForecasts(ForecastModel forecastModel, int postion)
    {

    }

    GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback()
    {
        @Override
        public void onXYChartMarkMove(int index)
        {
            YCDebug.println("指示线-移动Index: "+ index);

            // The marker index counts chart points, which are in the same oldest-first order as
            // dPStationDDModels.
            StationDetailSluiceDamDDModel data = dPStationDDModels.get(index);

            // The list is in reverse order of the chart
            highlightIndex = sluiceAdapter.getCount() - index - 1;

            tvZ.setText(BaseData.getZ(data.PPUPZ) + "m");
            tvQ1.setText(BaseData.getZ(data.PPDWZ) + "m");
            tvQ2.setText(BaseData.getQ(data.PMPQ) + "m³/s");

            String s = "";
            // The time is shown only when TM is longer than 16 characters; shorter values leave
            // the label blank.
            if (!YCTool.isStringNull(data.getTM()) && data.getTM().length() >= 3){
                if(data.getTM().length() > 16){
                    s = data.getTM().substring(5,16);
                }
            }

            tvTM.setText(index >= lengthData?s + "-预":s);

            // Scrolls to the matching row and marks it. Invalidating the data set makes the list
            // redraw rows with the new selection colour.
            lvData.setSelection(highlightIndex);
            sluiceAdapter.setSelectItem(highlightIndex);
            sluiceAdapter.notifyDataSetInvalidated();

            YCDebug.println("河道站数据时间：" + data.getTM());
        }

        @Override
        public void onXYChartMarkUp(int index)
        {

        }
    };


    /**
     * List adapter over readings given newest first. It draws striped rows and highlights the row
     * set by setSelectItem.
     */
    class SluiceAdapter extends BaseAdapter
    {
        Activity mActivity;
        List<?> listData;

        /**
         * -1 means no row is highlighted, since positions start at 0.
         */
        private int selectItem = -1;

        public SluiceAdapter(Activity mActivity, List<?> listData)
        {
            this.mActivity = mActivity;
            this.listData = listData;
        }


        @Override
        public int getCount()
        {
            return listData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call, so no state carries over between rows.
            View view = View.inflate(mActivity, R.layout.item_stationzqfragment_sluice_dam, null);
            StationDetailSluiceDamDDModel sluiceDamDDModel = (StationDetailSluiceDamDDModel) listData.get(position);

            TextView tvTime = (TextView) YCViewHolder.get(view, R.id.TextView_StationDDFragment_sluiceListView_time);
            TextView tvUpz = (TextView) YCViewHolder.get(view, R.id.TextView_StationDDFragment_sluiceListView_UPZ);
            TextView tvDwz = (TextView) YCViewHolder.get(view, R.id.TextView_StationDDFragment_sluiceListView_DWZ);
            TextView tvTgtq = (TextView) YCViewHolder.get(view, R.id.TextView_StationDDFragment_sluiceListView_TGTQ);

            String tm = sluiceDamDDModel.getTM();
            Double dwz = sluiceDamDDModel.PPDWZ;
            Double upz = sluiceDamDDModel.PPUPZ;
            Double tgtq = sluiceDamDDModel.PMPQ;

            // For a TM like yyyy-MM-dd HH:mm:ss, the substring drops the year and the seconds,
            // leaving MM-dd HH:mm. The isEmpty check then covers a TM that trims down to nothing.
            if (YCTool.isStringNull(tm))
            {
                tm = "-";
            } else
            {
                tm = tm.substring(5, tm.length() - 3);
            }
            if (TextUtils.isEmpty(tm))
            {
                tm = "-";
            }

            tvTime.setText(tm);
            // Missing values show "-" here, unlike the chart, which carries missing levels
            // forward.
            tvUpz.setText(upz != null ? BaseData.getZ(upz) : "-");
            tvDwz.setText(dwz != null ? BaseData.getZ(dwz) : "-");
            tvTgtq.setText(tgtq != null ? BaseData.getQ(tgtq) : "-");


            // Even rows get a faint translucent shade and odd rows stay transparent, giving
            // alternating stripes.
            int bgColor;
            if (position % 2 == 0)
            {
                bgColor = Color.parseColor("#08000000");
            } else
            {
                bgColor = Color.parseColor("#00000000");
            }

            // The selected row's highlight replaces the stripe colour for that row.
            if(position == selectItem){
                view.setBackgroundColor(res.getColor(R.color.theme_blue));
            }else {
                view.setBackgroundColor(bgColor);
            }

            return view;
        }


        /**
         * Takes effect only when the list redraws, which is why the marker callback invalidates
         * the data set after calling this.
         */
        public void setSelectItem(int selectItem)
        {
            this.selectItem = selectItem;

        }
    }

}
