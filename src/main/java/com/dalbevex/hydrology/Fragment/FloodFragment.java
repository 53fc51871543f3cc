/*
 * Shows a flood summary: rainfall station counts per precipitation level, the station with the
 * most rainfall, and collapsible lists of river stations above record, warning and guarantee
 * levels plus controlled reservoir stations. FloodPageManager loads the data. initData asks for
 * the default range and requestData sends dateStart and dateEnd. Both callbacks hide the loading
 * panel, end any pull refresh and call fillUI, which reads pageManager.pageModel and rebuilds the
 * views. dateStart and dateEnd are the shared range: initTime sets them first, then fillUI and
 * valid picker selections replace them, and every detail screen receives them as extras.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.FloodRainStationActivity;
import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Base.BaseSort;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.FloodPageManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.Flood.FloodPageModel;
import com.dalbevex.hydrology.Model.Flood.FloodPrecipitationLevelCountModel;
import com.dalbevex.hydrology.Model.Flood.FloodStationModel;
import com.dalbevex.hydrology.Model.PrecipitationLevelModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableScrollView;
import com.galbenia.Widget.YCDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Hosts the whole screen and is its own click, range-picker and pull-refresh listener, so onClick
 * tells its senders apart by comparing view references.
 */
public class FloodFragment extends BaseFragment
        implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener,
        PullToRefreshLayout.OnRefreshListener {
    private final String timeFormat = "yyyy-MM-dd HH:mm";

    LinearLayout llRefresh;
    Button btnTimeStart;
    Button btnTimeEnd;
    TextView tvRainStationTotalCount;//站点总数量
    TextView tvRainStationCount;//雨量站点数量
    TextView tvRainingStationCount;//降水站点数量
    LinearLayout llPrecipitationForm;//降水站点表单
    /**
     * Rebuilt on every fillUI; each entry keeps the count TextView that fillUI looks up by level
     * sid.
     */
    List<PrecipitationLevelFormItem> listPrecipitationFormItem;//降水站信息面板
    TextView tvRainMaxStationName;//最大降水站名称
    TextView tvRainMaxStationCode;//最大降水站编码
    TextView tvRainMaxBsnm, tvRainMaxRvnm;//最大降水站水域河流
    TextView tvRainMaxStationPrecipitation;//最大降水量
    /**
     * Cached by fillUI and read only when the max-station name or code is clicked, so the detail
     * screen gets the values of the last response.
     */
    String yRainMaxStcd;
    String yRainMaxBsnm, yRainMaxRvnm;
    String yRainMaxStnm;
    TextView tvRiverStationCount;//河道水位站数量
    TextView tvRiverStationHighestCount;//超历史最高河道水位站数量
    View vRiverStationHighestForm;
    LinearLayout llRiverStationHighestForm;//超历史最高河道水位站信息表单
    List<RiverStationItem> listRiverStationHighestFormItem;//超历史最高河道水位站信息面板
    Button btnRiverStationHighestExpand;

    TextView tvRiverStationWarningCount;//超警戒河道水位站数量
    View vRiverStationWarningForm;
    LinearLayout llRiverStationWarningForm;//超警戒河道水位站信息表单
    List<RiverStationItem> listRiverStationWarningFormItem;//超警戒河道水位站信息面板
    Button btnRiverStationWarningExpand;

    TextView tvRiverStationGuaranteeCount;//保证水位站数量
    View vRiverStationGuaranteeForm;
    LinearLayout llRiverStationGuaranteeForm;//保证水位站信息表单
    List<RiverStationItem> listRiverStationGuaranteeFormItem;//保证水位站信息面板
    Button btnRiverStationGuaranteeExpand;

    TextView tvReservoirStationCount;//水库站数量
    TextView tvReservoirStationControlCount;//水库控制站数量
    View vReservoirStationControlForm;
    LinearLayout llReservoirStationControlForm;//水库控制站信息表单
    List<ReservoirStationItem> listReservoirStationControlFormItem;//水库控制站信息面板
    Button btnReservoirStationControlExpand;
    TextView tvCountTime;//汛情统计时间
    Button btnRecount;//重新统计
    /**
     * Set only by onRefresh and cleared by stopPullRefresh, so loads started by a button or the
     * picker never call refreshFinish.
     */
    boolean isPullRefresh;//是否下拉刷新
    PullToRefreshLayout pullToRefreshLayout;
    PullableScrollView pullableScrollView;
    LinearLayout llLoading;//加载中

    /**
     * Owns the requests and exposes pageModel, which fillUI reads only after a success callback.
     */
    FloodPageManager pageManager;
    FloodPageModel pageModel;
    /**
     * Current query range. It is preloaded into the picker and sent to every detail screen;
     * initTime gives the defaults, and fillUI and onDoubleTimeSelect overwrite it.
     */
    Date dateStart;
    Date dateEnd;
    String strDateStart;
    String strDateEnd;
    boolean isLoadedData = false;//是否已经加载数据

    /**
     * Created in initUI; onBackPressed closes it when it is open.
     */
    DoubleTimePickerView timePickerView;
    StationManager sm;

    @Override
    protected int setContentView() {
        return R.layout.fragment_flood;
    }

    /**
     * Order matters: initUI binds llLoading and every view that the callbacks from initData touch,
     * so it must run before initData. initTime supplies the range that clicks read until a
     * response replaces it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageManager = new FloodPageManager();
        sm = new StationManager();
        initTitlebar("汛情摘要");

        initTime();
        initUI();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rewrites the title on every resume, not only when the activity is created.
        tvTitlebarTitle.setText("汛情摘要");
    }

    /**
     * 处理退回键
     *
     * @return true为 已经处理，false为未处理
     */
    @Override
    public boolean onBackPressed() {
        boolean flag = false;
        // Back is consumed only when the picker is open; otherwise false lets the caller handle
        // it.
        if (timePickerView != null && timePickerView.isShowing()) {
            timePickerView.dismiss();
            flag = true;
        }
        return flag;
    }

    /**
     * 初始化UI控件
     */
    private void initUI() {
        // One picker serves both the start and end buttons; a confirmed pair comes back through
        // onDoubleTimeSelect.
        timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        llRefresh = (LinearLayout) findViewById(R.id.LinearLayout_FloodFragment_refresh);
        llRefresh.setOnClickListener(this);
        btnTimeStart = (Button) findViewById(R.id.Button_FloodFragment_timeStart);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd = (Button) findViewById(R.id.Button_FloodFragment_timeEnd);
        btnTimeEnd.setOnClickListener(this);
        tvRainStationTotalCount = (TextView) findViewById(R.id.TextView_FloodFragment_rainStationTotalCount);
        tvRainStationCount = (TextView) findViewById(R.id.TextView_FloodFragment_rainStationCount);
        tvRainingStationCount = (TextView) findViewById(R.id.TextView_FloodFragment_rainingStationCount);
        llPrecipitationForm = (LinearLayout) findViewById(R.id.LinearLayout_FloodFragment_precipitationLevelForm);
        tvRainMaxStationName = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxStationName);
        tvRainMaxStationCode = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxStationCode);
        tvRainMaxStationPrecipitation = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxStationPrecipitation);
        tvRiverStationCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationCount);
        tvRiverStationHighestCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationHighestCount);
        vRiverStationHighestForm = (View) findViewById(R.id.View_FloodFragment_riverStationHighestForm);
        // The three river panels include the same item layout, so their form and expand ids
        // repeat. Looking them up inside each container view keeps the panels apart, because a
        // fragment-wide lookup cannot tell them apart.
        llRiverStationHighestForm = (LinearLayout) vRiverStationHighestForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationHighestExpand = (Button) vRiverStationHighestForm.findViewById(R.id.Button_FloodRiverStation_expand);
        tvRiverStationWarningCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationWarningCount);
        vRiverStationWarningForm = (View) findViewById(R.id.View_FloodFragment_riverStationWarningForm);
        llRiverStationWarningForm = (LinearLayout) vRiverStationWarningForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationWarningExpand = (Button) vRiverStationWarningForm.findViewById(R.id.Button_FloodRiverStation_expand);
        tvRiverStationGuaranteeCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationGuaranteeCount);
        vRiverStationGuaranteeForm = (View) findViewById(R.id.View_FloodFragment_riverStationGuaranteeForm);
        llRiverStationGuaranteeForm = (LinearLayout) vRiverStationGuaranteeForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationGuaranteeExpand = (Button) vRiverStationGuaranteeForm.findViewById(R.id.Button_FloodRiverStation_expand);
        tvReservoirStationCount = (TextView) findViewById(R.id.TextView_FloodFragment_reservoirStationCount);
        tvReservoirStationControlCount = (TextView) findViewById(R.id.TextView_FloodFragment_reservoirStationControlCount);
        vReservoirStationControlForm = (View) findViewById(R.id.View_FloodFragment_reservoirStationControlForm);
        llReservoirStationControlForm = (LinearLayout) vReservoirStationControlForm.findViewById(R.id.LinearLayout_FloodReservoirStation_form);
        btnReservoirStationControlExpand = (Button) vReservoirStationControlForm.findViewById(R.id.Button_FloodReservoirStation_expand);
        tvCountTime = (TextView) findViewById(R.id.TextView_FloodFragment_countTime);
        btnRecount = (Button) findViewById(R.id.Button_FloodFragment_recount);
        btnRecount.setOnClickListener(this);
        // Starts false so that a freshly built view never finishes a refresh that no pull started.
        isPullRefresh = false;
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_FloodFragment_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullableScrollView = (PullableScrollView) findViewById(R.id.PullableScrollView_FloodFragment_content);
        pullableScrollView.setCanUp(false);
        llLoading = (LinearLayout) findViewById(R.id.LinearLayout_FloodFragment_loading);
        tvRainMaxBsnm = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxBsnm);
        tvRainMaxRvnm = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxRvnm);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Requests the default summary without sending a range. Pull-to-refresh also lands here,
        // so after a pull fillUI takes the range from the response instead of any range picked
        // earlier.
        llLoading.setVisibility(View.VISIBLE);
        pageManager.requestFloodGeneralForInit(new ViewCallBack() {
            @Override
            public void onSuccess() {
                llLoading.setVisibility(View.GONE);
                // 0 tells the pull layout the load succeeded; stopPullRefresh ignores it unless a
                // pull started this load.
                stopPullRefresh(0);
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                llLoading.setVisibility(View.GONE);
                // On failure the spinner is hidden and the pull is ended with 1, but errorMsg is
                // not displayed and fillUI is not called, so the previous content stays on screen.
                stopPullRefresh(1);
            }
        });
    }

    /**
     * 根据起止时间请求数据
     */
    private void requestData() {
        // Same flow as initData but sends the current dateStart and dateEnd; used by the refresh
        // panel and after a valid picker selection.
        llLoading.setVisibility(View.VISIBLE);
        pageManager.requestFloodGeneralByStartEnd(
                dateStart, dateEnd,
                new ViewCallBack() {
                    @Override
                    public void onSuccess() {
                        llLoading.setVisibility(View.GONE);
                        stopPullRefresh(0);
                        fillUI();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        llLoading.setVisibility(View.GONE);
                        stopPullRefresh(1);
                    }
                });
    }

    /**
     * Shown only from fillUI, when a success callback left the manager without a model.
     */
    private void showAccountDialog() {
        //数据请求失败提示
        final YCDialog dialog = new YCDialog(getActivity());
        String msg = "请求汛情摘要数据失败，是否重新请求？";
        dialog.setTitleAndMessage(null, msg);
        dialog.setRightButtonText("重新请求");
        dialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a first complete load, the retry repeats the current range through
                // onDoubleTimeSelect, which rechecks the order, rewrites the button labels and
                // calls requestData. Before that, it repeats the default request.
                if(isLoadedData) {
                    onDoubleTimeSelect(null, dateStart, dateEnd);
                }else{
                    initData();
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    private void fillUI() {
        // A null model here means the callback reported success but there is nothing to show, so
        // the user gets a toast and the retry dialog.
        pageModel = pageManager.pageModel;
        if (pageModel == null) {
            makeToast("汛情摘要暂无新数据");
            showAccountDialog();
        } else {
            gid = pageModel.getGid();
            // Each count is written only when present, so a null leaves the number from the
            // previous fill on screen.
            Integer yTotalCount = pageModel.getaCount();
            if (yTotalCount != null)
                tvRainStationTotalCount.setText("" + yTotalCount);
            Integer yCount = pageModel.getyCount();
            if (yCount != null)
                tvRainStationCount.setText("" + yCount);
            Integer yRainCount = pageModel.getyRainCount();
            if (yRainCount != null)
                tvRainingStationCount.setText("" + yRainCount);

            // The level panel is rebuilt on every fill from the application-wide level list, which
            // fixes the rows and their order regardless of the response.
            llPrecipitationForm.removeAllViews();
            listPrecipitationFormItem = new ArrayList<>();
            for (PrecipitationLevelModel plTmp : HydrologyApplication.precipitationLevel) {//降水等级形成面板
                addPrecipitationFormItem(plTmp);
            }
            List<FloodPrecipitationLevelCountModel> precipitationLevels = pageModel.getRs();//填充降水等级数量
            // When rs is null the toast is the only feedback. Everything below is skipped: the max
            // station, the river and reservoir panels, the time buttons and setting isLoadedData.
            if (precipitationLevels == null) {
                makeToast("雨情统计数据加载失败");
            } else {
                // Matches each response count to a row by sid with a nested scan. A null number
                // shows 0, a response sid with no row is dropped, and duplicate sids leave the
                // last value. Example: rows for sids 1 to 5 and a response holding only sid 3 with
                // number 12 show 0, 0, 12, 0, 0.
                for (FloodPrecipitationLevelCountModel pl : precipitationLevels) {
                    Integer sid = pl.getSid();
                    if (sid != null)
                        for (PrecipitationLevelFormItem pfItem : listPrecipitationFormItem) {
                            Integer slid = pfItem.precipitationLevelModel.getSid();
                            if (slid != null && sid.intValue() == slid.intValue()) {
                                int count = pl.getNumber() != null ? pl.getNumber() : 0;
                                pfItem.tvCount.setText("" + count);
                            }
                        }
                }
                // These fields are cached even when null so that the click extras match this
                // response; the labels change only when a value is present.
                yRainMaxBsnm = pageModel.getyRainMaxHnnm();
                yRainMaxRvnm = pageModel.getyRainMaxRvnm();
                yRainMaxStnm = pageModel.getyRainMaxStnm();
                if (!YCTool.isStringNull(yRainMaxBsnm))
                    this.tvRainMaxBsnm.setText(yRainMaxBsnm + " ");
                if (!YCTool.isStringNull(yRainMaxRvnm))
                    this.tvRainMaxRvnm.setText(yRainMaxRvnm + " ");
                if (!YCTool.isStringNull(yRainMaxStnm))
                    this.tvRainMaxStationName.setText(yRainMaxStnm);
                // Name and code are made clickable on every fill, whether or not a station was
                // returned; clicks go to onClick.
                tvRainMaxStationName.setClickable(true);
                tvRainMaxStationName.setOnClickListener(this);

                // The code is shown in parentheses after the name and is also cached for the
                // detail intent.
                yRainMaxStcd = pageModel.getyRainMaxStcd();
                if (!YCTool.isStringNull(yRainMaxStcd))
                    tvRainMaxStationCode.setText("(" + yRainMaxStcd + ")");
                tvRainMaxStationCode.setClickable(true);
                tvRainMaxStationCode.setOnClickListener(this);

                // The largest rainfall is shown as the Double's default string, with no extra
                // rounding.
                Double yRainMaxDrp = pageModel.getyRainMaxDrp();
                if (yRainMaxDrp != null)
                    tvRainMaxStationPrecipitation.setText(yRainMaxDrp + "");
                Integer sRiverCount = pageModel.getsRiverCount();
                if (sRiverCount != null)
                    tvRiverStationCount.setText(sRiverCount + "");
                Integer sRiverHighestCount = pageModel.getsRiverHighestCount();
                // The panel is shown only for a positive count; zero or null hides it. Its old
                // rows stay inside the hidden view until the next positive fill clears them.
                if (sRiverHighestCount != null && sRiverHighestCount > 0) {
                    tvRiverStationHighestCount.setText(sRiverHighestCount + "");
                    vRiverStationHighestForm.setVisibility(View.VISIBLE);
                    llRiverStationHighestForm.removeAllViews();
                    listRiverStationHighestFormItem = new ArrayList<>();

                    List<FloodStationModel> highestStations = pageModel.getRh();
                    // Sorted in place before the rows are built, so the row index follows
                    // BaseSort's order, and that order decides which rows fall within the first
                    // displayFormItemNum.
                    BaseSort.sortFloodStationList(highestStations);
                    if (highestStations != null && highestStations.size() > 0) {
                        for (int i = 0; i < highestStations.size(); i++) {
                            FloodStationModel fsTmp = highestStations.get(i);
                            addRiverStationHighestItem(fsTmp, i);
                        }
                        // The button depends on the reported count, not on the list size. With the
                        // default of 5, a count of 5 hides it and 6 shows it. It is reset to
                        // collapsed (tag 0) because the rows were just rebuilt with only the first
                        // five visible.
                        btnRiverStationHighestExpand.setVisibility(sRiverHighestCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnRiverStationHighestExpand.setText("▼ 展开全部");
                        btnRiverStationHighestExpand.setTag(0);
                        // Each fill replaces the previous listener. The Integer tag 0 means
                        // collapsed and 1 means expanded; a click flips the text, the tag and the
                        // visibility of the rows past displayFormItemNum.
                        btnRiverStationHighestExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                int tag = (int) btn.getTag();
                                if (tag == 0) {
                                    btn.setText("▲ 收起");
                                    btn.setTag(1);
                                    formExpand(llRiverStationHighestForm, 1, displayFormItemNum);
                                } else {
                                    btn.setText("▼ 展开全部");
                                    btn.setTag(0);
                                    formExpand(llRiverStationHighestForm, 0, displayFormItemNum);
                                }
                            }
                        });
                    }
                } else {
                    vRiverStationHighestForm.setVisibility(View.GONE);
                }

                // The warning panel has its own container, list and button but the same show,
                // sort, truncate and expand rules as the record-high panel.
                Integer sRiverWarningCount = pageModel.getsRiverWarningCount();
                if (sRiverWarningCount != null && sRiverWarningCount > 0) {
                    tvRiverStationWarningCount.setText(sRiverWarningCount + "");
                    vRiverStationWarningForm.setVisibility(View.VISIBLE);
                    llRiverStationWarningForm.removeAllViews();
                    listRiverStationWarningFormItem = new ArrayList<>();

                    List<FloodStationModel> warningStations = pageModel.getRw();
                    BaseSort.sortFloodStationList(warningStations);
                    if (warningStations != null && warningStations.size() > 0) {
                        for (int i = 0; i < warningStations.size(); i++) {
                            FloodStationModel fsTmp = warningStations.get(i);
                            addRiverStationWarningItem(fsTmp, i);
                        }
                        btnRiverStationWarningExpand.setVisibility(sRiverWarningCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnRiverStationWarningExpand.setText("▼ 展开全部");
                        btnRiverStationWarningExpand.setTag(0);
                        btnRiverStationWarningExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                int tag = (int) btn.getTag();
                                if (tag == 0) {
                                    btn.setText("▲ 收起");
                                    btn.setTag(1);
                                    formExpand(llRiverStationWarningForm, 1, displayFormItemNum);
                                } else {
                                    btn.setText("▼ 展开全部");
                                    btn.setTag(0);
                                    formExpand(llRiverStationWarningForm, 0, displayFormItemNum);
                                }
                            }
                        });
                    }
                } else {
                    vRiverStationWarningForm.setVisibility(View.GONE);
                }

                // The guarantee-level panel follows the same rules with its own views.
                Integer sRiverGuaranteeCount = pageModel.getsRiverGuaranteeCount();
                if (sRiverGuaranteeCount != null && sRiverGuaranteeCount > 0) {
                    tvRiverStationGuaranteeCount.setText(sRiverGuaranteeCount + "");
                    vRiverStationGuaranteeForm.setVisibility(View.VISIBLE);
                    llRiverStationGuaranteeForm.removeAllViews();
                    listRiverStationGuaranteeFormItem = new ArrayList<>();

                    List<FloodStationModel> guaranteeStations = pageModel.getRg();
                    BaseSort.sortFloodStationList(guaranteeStations);
                    if (guaranteeStations != null && guaranteeStations.size() > 0) {
                        for (int i = 0; i < guaranteeStations.size(); i++) {
                            FloodStationModel fsTmp = guaranteeStations.get(i);
                            addRiverStationGuaranteeItem(fsTmp, i);
                        }
                        btnRiverStationGuaranteeExpand.setVisibility(sRiverGuaranteeCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnRiverStationGuaranteeExpand.setText("▼ 展开全部");
                        btnRiverStationGuaranteeExpand.setTag(0);
                        btnRiverStationGuaranteeExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                int tag = (int) btn.getTag();
                                if (tag == 0) {
                                    btn.setText("▲ 收起");
                                    btn.setTag(1);
                                    formExpand(llRiverStationGuaranteeForm, 1, displayFormItemNum);
                                } else {
                                    btn.setText("▼ 展开全部");
                                    btn.setTag(0);
                                    formExpand(llRiverStationGuaranteeForm, 0, displayFormItemNum);
                                }
                            }
                        });
                    }
                } else {
                    vRiverStationGuaranteeForm.setVisibility(View.GONE);
                }

                // The total reservoir count is written only when present, like the rainfall
                // counts.
                Integer sRsvrCount = pageModel.getsRsvrCount();
                if (sRsvrCount != null)
                    tvReservoirStationCount.setText(sRsvrCount + "");
                Integer sRsvrControlCount = pageModel.getsRsvrControlCount();
                // Reservoir rows use ReservoirStationItem and the reservoir layout ids; otherwise
                // they keep the river panels' rules, including the five-row collapse.
                if (sRsvrControlCount != null && sRsvrControlCount > 0) {
                    tvReservoirStationControlCount.setText(sRsvrControlCount + "");
                    vReservoirStationControlForm.setVisibility(View.VISIBLE);
                    llReservoirStationControlForm.removeAllViews();
                    listReservoirStationControlFormItem = new ArrayList<>();

                    List<FloodStationModel> controlStations = pageModel.getRc();
                    BaseSort.sortFloodStationList(controlStations);
                    if (controlStations != null && controlStations.size() > 0) {
                        for (int i = 0; i < controlStations.size(); i++) {
                            FloodStationModel fsTmp = controlStations.get(i);
                            addReservoirStationControlItem(fsTmp, i);
                        }
                        btnReservoirStationControlExpand.setVisibility(sRsvrControlCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnReservoirStationControlExpand.setText("▼ 展开全部");
                        btnReservoirStationControlExpand.setTag(0);
                        btnReservoirStationControlExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                int tag = (int) btn.getTag();
                                if (tag == 0) {
                                    btn.setText("▲ 收起");
                                    btn.setTag(1);
                                    formExpand(llReservoirStationControlForm, 1, displayFormItemNum);
                                } else {
                                    btn.setText("▼ 展开全部");
                                    btn.setTag(0);
                                    formExpand(llReservoirStationControlForm, 0, displayFormItemNum);
                                }
                            }
                        });
                    }
                } else {
                    vReservoirStationControlForm.setVisibility(View.GONE);
                }

                String countTime = pageModel.getCountTime();
                // Drops the last three characters, so a value shaped yyyy-MM-dd HH:mm:ss is shown
                // as yyyy-MM-dd HH:mm; null or empty shows nothing.
                countTime = YCTool.isStringNull(countTime) ? "" : countTime.substring(0, countTime.length() - 3);
                tvCountTime.setText(countTime);

                // A label needs at least 19 characters. substring(5, length - 3) removes the year
                // prefix and the seconds, so yyyy-MM-dd HH:mm:ss is shown as MM-dd HH:mm. Shorter
                // or empty values blank the button.
                String stm = pageModel.getStartTime();
                // The range comes from the response, so after the default request the picker and
                // the detail screens use the server's range rather than the one from initTime.
                dateStart = pageModel.getDateStart();
                stm = !YCTool.isStringNull(stm) && stm.length() >= 19 ? "开始：" + stm.substring(5, stm.length() - 3) : "";
                btnTimeStart.setText(stm);

                String etm = pageModel.getEndTime();
                dateEnd = pageModel.getDateEnd();
                etm = !YCTool.isStringNull(etm) && etm.length() >= 19 ? "结束：" + etm.substring(5, etm.length() - 3) : "";
                btnTimeEnd.setText(etm);

                // Set last, so it becomes true only after a fill that got past the rs check;
                // nothing here clears it again.
                isLoadedData = true;
            }
        }
    }

    /**
     * 按钮点击监听器
     */
    @Override
    public void onClick(View v) {
        // Compares references because this one listener serves the refresh panel, both time
        // buttons and the max-station labels.
        if (v == llRefresh) {
            makeToast("刷新中");
            // Keeps the current range, unlike pull-to-refresh, which goes through initData.
            requestData();
        } else if (v == btnTimeStart || v == btnTimeEnd) {
            // The picker opens on the current range; confirmed values arrive in
            // onDoubleTimeSelect.
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == tvRainMaxStationCode || v == tvRainMaxStationName) {
            // Opens the rainfall detail for the station cached by fillUI. Date extras travel as
            // Serializable values, and dataType 1 is passed as is.
            Intent intent = new Intent(getActivity(), StationDetailPPActivity.class);
            intent.putExtra("stationName", yRainMaxStnm);
            intent.putExtra("stationCode", yRainMaxStcd);
            intent.putExtra("bsnm", yRainMaxBsnm);
            intent.putExtra("rvnm", yRainMaxRvnm);
            intent.putExtra("byPassStartTime", dateStart);
            intent.putExtra("byPassEndTime", dateEnd);
            intent.putExtra("dataType", 1);
            startActivity(intent);
        }

    }

    /**
     * 以下为下拉刷新功能
     */

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Marks the load as pull-started so that its callbacks end the pull animation through
        // stopPullRefresh.
        isPullRefresh = true;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * Ends the pull state once, and only when a pull started the load. result is passed to
     * refreshFinish unchanged: 0 from success callbacks and 1 from failure callbacks.
     */
    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    /**
     * TimePicker点击确定的监听器
     */
    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Only a start strictly after the end is rejected, which leaves the range, labels and data
        // unchanged; equal times pass. The view argument is never read, which lets the retry
        // dialog pass null.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            YCDebug.Print(this, "dateStart = " + dateStart + ",dateEnd = " + dateEnd);
            // Stored before requestData because the request reads these fields, not the method
            // arguments.
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // The formatted values are kept in fields and reused for the button labels with a
            // start or end prefix.
            strDateStart = DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            strDateEnd = DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
            String strStart = "开始：" + strDateStart;
            String strEnd = "结束：" + strDateEnd;
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);
            requestData();
        }
    }

    /**
     * Shared by all level rows. The row's tag is the PrecipitationLevelModel set in
     * PrecipitationLevelFormItem, so the click knows which level was chosen.
     */
    View.OnClickListener onPrecipitationLevelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PrecipitationLevelModel plModel = (PrecipitationLevelModel) v.getTag();
            Integer sid = plModel.getSid();
            // Clicks do nothing until a full load has set isLoadedData, so the list screen always
            // receives a range that came from a response or the picker.
            if(isLoadedData) {
                Intent intent = new Intent(getActivity(), FloodRainStationActivity.class);
                intent.putExtra("title", "雨量" + plModel.getSectionDescribe() + "范围内的站点");
                intent.putExtra("byPassIntent", "RAIN");
                intent.putExtra("byPassStartTime", dateStart);
                intent.putExtra("byPassEndTime", dateEnd);
                intent.putExtra("sid", sid);
                startActivity(intent);
            }
        }
    };

    /**
     * The row goes into both the layout and listPrecipitationFormItem. fillUI uses the list to
     * find each row's count view by sid, so the two must stay in step.
     */
    private void addPrecipitationFormItem(PrecipitationLevelModel precipitationLevelModel) {
        PrecipitationLevelFormItem plfItem = new PrecipitationLevelFormItem(precipitationLevelModel);
        llPrecipitationForm.addView(plfItem.itemLayout);
        listPrecipitationFormItem.add(plfItem);
    }

    /**
     * Number of rows shown while a panel is collapsed. It is used by the add methods, as the start
     * index of formExpand and in the expand-button check. Example: with 7 stations, indices 0 to 4
     * are visible and 5 and 6 start hidden.
     */
    int displayFormItemNum = 5;//列表默认显示5条

    private void addRiverStationHighestItem(FloodStationModel floodStationModel, int index) {
        RiverStationItem rsItem = new RiverStationItem(floodStationModel);
        // index is the position in the sorted list. Rows at or past displayFormItemNum are added
        // hidden, which matches the collapsed button state that fillUI sets.
        if (index >= displayFormItemNum)
            rsItem.itemLayout.setVisibility(View.GONE);
        llRiverStationHighestForm.addView(rsItem.itemLayout);
        listRiverStationHighestFormItem.add(rsItem);
    }

    /**
     * Same truncation rule for the warning panel, written into its own container and list.
     */
    private void addRiverStationWarningItem(FloodStationModel floodStationModel, int index) {
        RiverStationItem rsItem = new RiverStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            rsItem.itemLayout.setVisibility(View.GONE);
        llRiverStationWarningForm.addView(rsItem.itemLayout);
        listRiverStationWarningFormItem.add(rsItem);
    }
    /**
     * Same truncation rule for the guarantee panel.
     */
    private void addRiverStationGuaranteeItem(FloodStationModel floodStationModel, int index) {
        RiverStationItem rsItem = new RiverStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            rsItem.itemLayout.setVisibility(View.GONE);
        llRiverStationGuaranteeForm.addView(rsItem.itemLayout);
        listRiverStationGuaranteeFormItem.add(rsItem);
    }
    /**
     * Same truncation rule for reservoir rows, built with ReservoirStationItem.
     */
    private void addReservoirStationControlItem(FloodStationModel floodStationModel, int index) {
        ReservoirStationItem rsItem = new ReservoirStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            rsItem.itemLayout.setVisibility(View.GONE);
        llReservoirStationControlForm.addView(rsItem.itemLayout);
        listReservoirStationControlFormItem.add(rsItem);
    }
    Integer gid = null;

    /**
     * 降水等级item
     */
    private class PrecipitationLevelFormItem {
        public PrecipitationLevelModel precipitationLevelModel;
        public LinearLayout itemLayout;
        public TextView tvLevelText;
        public TextView tvCount;

        /**
         * Inflates one precipitation-level row, wires it to the shared click listener and shows
         * the level label in its colour with a starting count of 0.
         */
        public PrecipitationLevelFormItem(
                PrecipitationLevelModel precipitationLevelModel) {
            this.precipitationLevelModel = precipitationLevelModel;
            itemLayout = (LinearLayout) View.inflate(getActivity(), R.layout.item_precipitation_level_count, null);
            itemLayout.setClickable(true);
            // The model is the tag so that the shared onPrecipitationLevelClick can tell the rows
            // apart.
            itemLayout.setTag(this.precipitationLevelModel);
            itemLayout.setOnClickListener(onPrecipitationLevelClick);
            tvLevelText = (TextView) itemLayout.findViewById(R.id.TextView_PrecipitationLevelCountItem_level);
            tvCount = (TextView) itemLayout.findViewById(R.id.TextView_PrecipitationLevelCountItem_count);

            tvLevelText.setText(precipitationLevelModel.getSectionDescribe());
            // getSectionColor must return a string that Color.parseColor accepts, such as #RRGGBB;
            // otherwise parseColor throws IllegalArgumentException here.
            tvLevelText.setTextColor(Color.parseColor(precipitationLevelModel.getSectionColor()));
            // Starts at 0 so that a level absent from the response still shows a number.
            tvCount.setText("0");
        }
    }

    /**
     * One river-station row. It stores the code and name in view tags so that a single shared
     * listener can open the details for any row.
     */
    private class RiverStationItem {
        public FloodStationModel floodStationModel;
        public LinearLayout itemLayout;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLevel;
        public TextView tvFlow;

        public RiverStationItem(FloodStationModel floodStationModel) {
            this.floodStationModel = floodStationModel;
            itemLayout = (LinearLayout) View.inflate(getActivity(), R.layout.item_flood_river_station, null);
            itemLayout.setClickable(true);
            // tag_first holds the code and tag_second the name; OnStationClick reads them back
            // under the same keys.
            itemLayout.setTag(R.id.tag_first, floodStationModel.getStcd());
            itemLayout.setTag(R.id.tag_second, floodStationModel.getStnm());
            itemLayout.setOnClickListener(onRiverStationClick);
            tvName = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_name);
            tvTime = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_time);
            tvLevel = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_level);
            tvFlow = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_flow);
            String name = floodStationModel.getStnm();
            name = YCTool.isStringNull(name) ? "-" : name;
            tvName.setText(name);
            String time = floodStationModel.getTm();
            // A null or empty time shows -; otherwise the year prefix and the seconds are cut, as
            // for the range buttons.
            time = YCTool.isStringNull(time) ? "-" : time.substring(5, time.length() - 3);
            tvTime.setText(time);
            Double level = floodStationModel.getZ();
            // A missing level or flow shows -; present values are formatted by BaseData.getZ and
            // getQ.
            tvLevel.setText(level == null ? "-" : "" + BaseData.getZ(level));
            Double flow = floodStationModel.getQ();
            tvFlow.setText(flow == null ? "-" : "" + BaseData.getQ(flow));
        }
    }

    /**
     * Reservoir row: like RiverStationItem, but the level comes from getRz and the row adds a
     * level change plus inflow and outflow.
     */
    private class ReservoirStationItem {
        public FloodStationModel floodStationModel;
        public LinearLayout itemLayout;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLevel;
        public TextView tvDrange;
        public TextView tvFlowIn;
        public TextView tvFlowOut;

        public ReservoirStationItem(FloodStationModel floodStationModel) {
            this.floodStationModel = floodStationModel;
            itemLayout = (LinearLayout) View.inflate(getActivity(), R.layout.item_flood_reservoir_station, null);
            itemLayout.setClickable(true);
            itemLayout.setTag(R.id.tag_first, floodStationModel.getStcd());
            itemLayout.setTag(R.id.tag_second, floodStationModel.getStnm());
            itemLayout.setOnClickListener(onReservoirStationClick);
            tvName = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_name);
            tvTime = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_time);
            tvLevel = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_level);
            tvDrange = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_level_drange);
            tvFlowIn = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_flowIn);
            tvFlowOut = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_flowOut);
            String name = floodStationModel.getStnm();
            name = YCTool.isStringNull(name) ? "-" : name;
            tvName.setText(name);
            String time = floodStationModel.getTm();
            time = YCTool.isStringNull(time) ? "-" : time.substring(5, time.length() - 3);
            tvTime.setText(time);
            Double level = floodStationModel.getRz();
            tvLevel.setText(level == null ? "-" : "" + BaseData.getZ(level));
            String drange = floodStationModel.getDrange();
            // drange arrives as text, and an empty value shows -. If Double.valueOf cannot parse
            // it, the NumberFormatException is caught and - is shown in black. A positive change
            // is red with a + prefix, a negative one blue with a - prefix, and zero is black
            // without a sign.
            if (TextUtils.isEmpty(drange)) {
                tvDrange.setText("-");
            } else {
                try {
                    double drg = Double.valueOf(drange);
                    if (drg > 0) {
                        tvDrange.setTextColor(getResources().getColor(R.color.theme_red));
                        tvDrange.setText("+" + BaseData.getZ(drg));
                    } else if (drg < 0) {
                        tvDrange.setTextColor(getResources().getColor(R.color.theme_blue));
                        tvDrange.setText("-" + BaseData.getZ(Math.abs(drg)));
                    } else {
                        tvDrange.setTextColor(getResources().getColor(R.color.text_black));
                        tvDrange.setText(BaseData.getZ(drg));
                    }
                } catch (Exception ex) {
                    tvDrange.setTextColor(getResources().getColor(R.color.text_black));
                    tvDrange.setText("-");
                }
            }
            // Inflow and outflow follow the river flow rule: - when missing, otherwise
            // BaseData.getQ.
            Double fin = floodStationModel.getInq();
            tvFlowIn.setText(fin == null ? "-" : "" + BaseData.getQ(fin));
            Double fout = floodStationModel.getOtq();
            tvFlowOut.setText(fout == null ? "-" : "" + BaseData.getQ(fout));
        }
    }

    /**
     * Two shared listeners for all rows, differing only in the station type sent to the detail
     * screen. They are field initialisers, so they exist before fillUI builds any row.
     */
    OnStationClick onRiverStationClick = new OnStationClick(StationModel.STATION_TYPE_RIVER);
    OnStationClick onReservoirStationClick = new OnStationClick(StationModel.STATION_TYPE_RESERVOIR);

    /**
     * Opens StationDetailActivity for the clicked row, with the stationType given at construction
     * and the code and name taken from the row's tags.
     */
    private class OnStationClick implements View.OnClickListener {
        int stationType = StationModel.STATION_TYPE_RIVER;

        public OnStationClick(int stationType) {
            this.stationType = stationType;
        }

        @Override
        public void onClick(View v) {
            // The tags are read at click time, so the code and name belong to the clicked row's
            // own model.
            String stationCode = (String) v.getTag(R.id.tag_first);
            String stationName = (String) v.getTag(R.id.tag_second);
            Intent intent = new Intent(getActivity(), StationDetailActivity.class);
            intent.putExtra("stationType", stationType);
            intent.putExtra("stationCode", stationCode);
            intent.putExtra("stationName", stationName);
            // The range sent is the current dateStart and dateEnd at click time.
            intent.putExtra("byPassStartTime", dateStart);
            intent.putExtra("byPassEndTime", dateEnd);
            startActivity(intent);
        }
    }

    /**
     * Default range, computed from GMT+8 calendar fields: the end is the next whole hour and the
     * start is 08:00 of the previous day. Example: at 14:37 the minutes and seconds are
     * zeroed to 14:00 and an hour is added, giving an end of 15:00; then a day is subtracted and
     * the hour set to 8, giving a start of 08:00 the previous day. At 23:20 the end rolls over to
     * 00:00 the next day; the added hour is taken back first, so the start is still 08:00 the
     * previous day.
     */
    private void initTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        dateStart = c.getTime();
    }

    /**
     * Only children from displayNum onward change, so the first displayNum rows always stay
     * visible. expand 0 hides them and any other value shows them. Example: 8 rows with displayNum
     * 5 toggle rows 5, 6 and 7. It works on the layout's children, not on the item lists.
     */
    private void formExpand(LinearLayout formLayout, int expand, int displayNum) {
        for (int i = displayNum; i < formLayout.getChildCount(); i++) {
            View view = formLayout.getChildAt(i);
            view.setVisibility(expand == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
