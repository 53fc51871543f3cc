/*
 * Builds a flood summary screen from one server-side page model: rain station counts, a per-level
 * precipitation table, the station with the most rain, tables of river stations above three
 * thresholds, and reservoir stations. FloodPageManager loads the data, either for the server's
 * default range (initData) or for a chosen start/end range (requestData); both callbacks end in
 * fillUI, which reads pageManager.pageModel and rebuilds every section. The dateStart/dateEnd
 * fields are shared by the time picker, the refresh actions and every detail screen that a row
 * opens. Station rows are inflated item layouts, and only the first displayFormItemNum rows of
 * each table are visible until it is expanded.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.FloodPageManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.Flood.FloodPageModel;
import com.dalbevex.hydrology.Model.Flood.FloodPrecipitationLevelCountModel;
import com.dalbevex.hydrology.Model.Flood.FloodStationModel;
import com.dalbevex.hydrology.Model.PrecipitationLevelModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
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
 * The activity is its own listener for button clicks, for the dual time picker's result and for
 * pull-to-refresh, so each of those handlers checks which view or event called it.
 */
public class FloodActivity extends BaseActivity implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, PullToRefreshLayout.OnRefreshListener {

    private final String timeFormat = "yyyy-MM-dd HH:mm";

    /**
     * The manager's callbacks carry no data; after a success, the loaded result is read from its
     * pageModel field.
     */
    FloodPageManager pageManager;
    StationManager sm;
    /**
     * Holds the model from the last fillUI call; it is null when the manager returned nothing.
     */
    FloodPageModel pageModel;


    Activity mActivity;


    LinearLayout llRefresh;
    Button btnTimeStart;
    Button btnTimeEnd;
    DoubleTimePickerView timePickerView;
    Button btnRecount;
    TextView tvCountTime;
    TextView tvRainStationTotalCount;
    TextView tvRainStationCount;
    TextView tvRainingStationCount;
    LinearLayout llPrecipitationForm;

    PullToRefreshLayout pullToRefreshLayout;
    PullableScrollView pullableScrollView;
    LinearLayout llLoading;
    TextView tvRainMaxStationName;
    TextView tvRainMaxStationCode;
    TextView tvRainMaxStationPrecipitation;
    TextView tvRainMaxBsnm;
    TextView tvRainMaxRvnm;

    /**
     * True only while a pull-down gesture's request is in flight, so stopPullRefresh ends the pull
     * animation only for requests that a pull started.
     */
    boolean isPullRefresh;

    // 河流站部分
    TextView tvRiverStationCount;

    /**
     * The three river forms include the same layout, so the child views of each are looked up
     * inside its own container by the same ids.
     */
    View vRiverStationHighestForm;
    TextView tvRiverStationHighestCount;
    LinearLayout llRiverStationHighestForm;
    Button btnRiverStationHighestExpand;

    View vRiverStationWarningForm;
    TextView tvRiverStationWarningCount;
    LinearLayout llRiverStationWarningForm;
    Button btnRiverStationWarningExpand;

    View vRiverStationGuaranteeForm;
    TextView tvRiverStationGuaranteeCount;
    LinearLayout llRiverStationGuaranteeForm;
    Button btnRiverStationGuaranteeExpand;

    // 水库部分
    TextView tvReservoirStationCount;
    TextView tvReservoirStationControlCount;
    View vReservoirStationControlForm;
    LinearLayout llReservoirStationControlForm;
    Button btnReservoirStationControlExpand;

    // 数据部分

    List<PrecipitationLevelFormItem> listPrecipitationFormItem;
    /**
     * Rebuilt on every fill, in the same order as the views added to the matching LinearLayout.
     */
    List<RiverStationItem> listRiverStationHighestFormItem;
    List<RiverStationItem> listRiverStationWarningFormItem;
    List<RiverStationItem> listRiverStationGuaranteeFormItem;
    List<ReservoirStationItem> listReservoirStationControlFormItem;


    /**
     * The range currently shown. initTime sets a default, fillUI replaces it with the range the
     * server reports, and a picker selection replaces it again; detail screens receive these
     * values as byPassStartTime and byPassEndTime.
     */
    Date dateStart;
    Date dateEnd;

    String strDateStart;
    String strDateEnd;
    /**
     * Kept from the last fill so the click handler can pass the max-rain station to its detail
     * screen. They are reassigned on each fill even when blank, while the visible text is only
     * updated for non-blank values.
     */
    String yRainMaxStnm;
    String yRainMaxStcd;
    String yRainMaxRvnm;
    String yRainMaxBsnm;


    /**
     * Set only at the end of a complete fillUI. It gates the precipitation-row clicks and decides
     * whether the retry dialog reloads the chosen range or starts over with initData.
     */
    boolean isLoadedData = false;

    /**
     * Number of rows each station table shows while collapsed. It is also the count above which
     * the expand button appears, and the child index where formExpand starts.
     */
    int displayFormItemNum = 5;

    /**
     * Copied from each loaded page model.
     */
    Integer gid = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initTime gives the picker and the refresh button a range before any data
        // arrives, and initUI must bind the views before initData touches llLoading and the
        // callbacks fill them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_flood);
        mActivity = this;
        pageManager = new FloodPageManager();
        sm = new StationManager();
        initTitlebar("汛情摘要", true);
        initTime();
        initUI();
        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets the title text whenever the activity returns to the foreground.
        tvTitlebarTitle.setText("汛情摘要");
    }

    @Override
    public void onBackPressed() {
        // Back closes the time picker when it is showing, otherwise leaves the screen.
        if (timePickerView != null && timePickerView.isShowing()) {
             timePickerView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void initUI() {
        // One picker is built here and reused; each open preloads it with the current range, and
        // its result arrives in onDoubleTimeSelect.
        timePickerView = new DoubleTimePickerView(mActivity, TimePickerView.Type.ALL);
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
        vRiverStationHighestForm = findViewById(R.id.View_FloodFragment_riverStationHighestForm);
        // Each river form's rows go into this inner container, and the expand button below belongs
        // to the same included layout.
        llRiverStationHighestForm = (LinearLayout) vRiverStationHighestForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationHighestExpand = (Button) vRiverStationHighestForm.findViewById(R.id.Button_FloodRiverStation_expand);
        TextView tvHighestFormName = (TextView) vRiverStationHighestForm.findViewById(R.id.tv_lable5);
        // The shared layout's fifth header column is relabelled per form: above historical, above
        // warning, or above guarantee level, in metres.
        tvHighestFormName.setText("超历史 m");

        tvRiverStationWarningCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationWarningCount);
        vRiverStationWarningForm = findViewById(R.id.View_FloodFragment_riverStationWarningForm);
        llRiverStationWarningForm = (LinearLayout) vRiverStationWarningForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationWarningExpand = (Button) vRiverStationWarningForm.findViewById(R.id.Button_FloodRiverStation_expand);
        TextView tvWarningFormName = (TextView) vRiverStationWarningForm.findViewById(R.id.tv_lable5);
        tvWarningFormName.setText("超警戒 m");

        tvRiverStationGuaranteeCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationGuaranteeCount);
        vRiverStationGuaranteeForm = findViewById(R.id.View_FloodFragment_riverStationGuaranteeForm);
        llRiverStationGuaranteeForm = (LinearLayout) vRiverStationGuaranteeForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationGuaranteeExpand = (Button) vRiverStationGuaranteeForm.findViewById(R.id.Button_FloodRiverStation_expand);
        TextView tvGuaranteeFormName = (TextView) vRiverStationGuaranteeForm.findViewById(R.id.tv_lable5);
        tvGuaranteeFormName.setText("超保证 m");

        tvReservoirStationCount = (TextView) findViewById(R.id.TextView_FloodFragment_reservoirStationCount);
        tvReservoirStationControlCount = (TextView) findViewById(R.id.TextView_FloodFragment_reservoirStationControlCount);
        vReservoirStationControlForm = findViewById(R.id.View_FloodFragment_reservoirStationControlForm);
        llReservoirStationControlForm = (LinearLayout) vReservoirStationControlForm.findViewById(R.id.LinearLayout_FloodReservoirStation_form);
        // The reservoir table uses its own item layout and ids, but the same collapse and expand
        // scheme as the river tables.
        btnReservoirStationControlExpand = (Button) vReservoirStationControlForm.findViewById(R.id.Button_FloodReservoirStation_expand);

        tvCountTime = (TextView) findViewById(R.id.TextView_FloodFragment_countTime);
        btnRecount = (Button) findViewById(R.id.Button_FloodFragment_recount);
        btnRecount.setOnClickListener(this);

        // Starts false so that loads from the button or the picker do not try to finish a pull
        // animation.
        isPullRefresh = false;
        pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.PullToRefreshLayout_FloodFragment_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullableScrollView = (PullableScrollView) findViewById(R.id.PullableScrollView_FloodFragment_content);
        // Only pulling down is used here, which is why onLoadMore has no body.
        pullableScrollView.setCanUp(false);


        llLoading = (LinearLayout) findViewById(R.id.LinearLayout_FloodFragment_loading);

        tvRainMaxBsnm = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxBsnm);
        tvRainMaxRvnm = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxRvnm);

    }




    private void initData() {
        // Loads the server's default summary with no dates; fillUI then takes the range from the
        // returned model. Both outcomes hide the loading overlay and end a pending pull, passing 0
        // on success and 1 on failure.
        llLoading.setVisibility(View.VISIBLE);
        pageManager.requestFloodGeneralForInit(new ViewCallBack() {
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
                makeToast(errorMsg);
            }
        });
    }

    private void requestData() {
        llLoading.setVisibility(View.VISIBLE);
        // Same flow as initData, but asks for the current dateStart/dateEnd range, so it serves
        // the refresh button, picker selections and retries after a load.
        pageManager.requestFloodGeneralByStartEnd(dateStart, dateEnd, new ViewCallBack() {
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
                makeToast(errorMsg);
            }
        });
    }

    /**
     * Offered when the manager succeeds but leaves no page model. The retry choice depends on
     * whether a full fill has happened before.
     */
    private void showAccountDialog(){
        final YCDialog dialog = new YCDialog(mActivity);
        dialog.setTitleAndMessage(null,"请求汛情摘要数据失败，是否重新请求？");
        dialog.setRightButtonText("重新请求");
        dialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDoubleTimeSelect is reused with a null picker, because its body never reads
                // that argument; it checks the order of the range again and then calls
                // requestData.
                if (isLoadedData) {
                    // 如果已经加载过数据 只重新加载统计部分数据
                    onDoubleTimeSelect(null, dateStart, dateEnd);
                } else {
                    // 如果没有加载过数据 重新初始化
                    initData();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void fillUI() {
        // Every section below is rebuilt from scratch, so calling this repeatedly after each load
        // leaves no stale rows behind.
        pageModel = pageManager.pageModel;
        // A null model shows a toast and the retry dialog and leaves all views as they were.
        if (pageModel == null) {
            makeToast("汛情摘要暂无新数据");
            showAccountDialog();
        } else {
            gid = pageModel.getGid();

            Integer yTotalCount = pageModel.getaCount();
            if (yTotalCount != null)
                tvRainStationTotalCount.setText("" + yTotalCount);
            Integer yCount = pageModel.getyCount();
            if (yCount != null)
                tvRainStationCount.setText("" + yCount);
            Integer yRainCount = pageModel.getyRainCount();
            if (yRainCount != null)
                tvRainingStationCount.setText("" + yRainCount);

            // One row per level in HydrologyApplication.precipitationLevel is built first with a
            // count of "0", so levels that are missing from the response still appear with zero.
            llPrecipitationForm.removeAllViews();
            listPrecipitationFormItem = new ArrayList<>();
            // 先往表格内填充数据 count为0
            for (PrecipitationLevelModel pl : HydrologyApplication.precipitationLevel) {
                addPrecipitationFormItem(pl);
            }
            // Every section after the precipitation table sits inside the non-null branch. A null
            // rs list therefore leaves the max-rain station, river and reservoir tables and times
            // untouched, and isLoadedData is not set.
            List<FloodPrecipitationLevelCountModel> list = pageModel.getRs();
            if (list == null) {
                makeToast("雨情统计数据加载失败");
            } else {
                for (FloodPrecipitationLevelCountModel item : list) {
                    Integer sid = item.getSid();
                    if (sid != null) {
                        // Matches response entries to rows by sid. Entries with a null or unknown
                        // sid are ignored, a null number shows as 0, and if two entries share a
                        // sid the later one wins.
                        for (PrecipitationLevelFormItem fi : listPrecipitationFormItem) {
                            Integer fiSid = fi.precipitationLevelModel.getSid();
                            if (fiSid != null && sid.intValue() == fiSid.intValue()) {
                                int number = 0;
                                if (item.getNumber() != null)
                                    number = item.getNumber();
                                fi.tvCount.setText("" + number);
                            }
                        }
                    }
                }

                // 最大雨量站
                yRainMaxBsnm = pageModel.getyRainMaxHnnm();
                // The basin text comes from getyRainMaxHnnm. Each label below is written only when
                // its value is not blank, so a blank value keeps the text of an earlier load.
                yRainMaxRvnm = pageModel.getyRainMaxRvnm();
                yRainMaxStnm = pageModel.getyRainMaxStnm();
                if (!YCTool.isStringNull(yRainMaxBsnm))
                    tvRainMaxBsnm.setText(yRainMaxBsnm+" ");
                if (!YCTool.isStringNull(yRainMaxRvnm))
                    tvRainMaxRvnm.setText(yRainMaxRvnm+" ");
                if (!YCTool.isStringNull(yRainMaxStnm))
                    tvRainMaxStationName.setText(yRainMaxStnm);
                // The name and code become tappable only after a successful fill. Both route to
                // onClick, which opens the rain station detail with the stored fields.
                tvRainMaxStationName.setClickable(true);
                tvRainMaxStationName.setOnClickListener(this);

                yRainMaxStcd = pageModel.getyRainMaxStcd();
                if (!YCTool.isStringNull(yRainMaxStcd))
                    tvRainMaxStationCode.setText("(" + yRainMaxStcd + ")");
                tvRainMaxStationCode.setClickable(true);
                tvRainMaxStationCode.setOnClickListener(this);

                // Shown as the raw Double text, with no rounding.
                Double yRainMaxDrp = pageModel.getyRainMaxDrp();
                if (yRainMaxDrp != null)
                    tvRainMaxStationPrecipitation.setText(yRainMaxDrp + "");

                // 重置河流站部分
                Integer sRiverCount = pageModel.getsRiverCount();
                if (sRiverCount != null)
                    tvRiverStationCount.setText(sRiverCount + "");

                // 重置超历史站部分
                Integer sRiverHighestCount = pageModel.getsRiverHighestCount();
                // The section appears only for a positive count, and the server's count (not the
                // list size) is what the header shows.
                if (sRiverHighestCount != null && sRiverHighestCount > 0) {
                    tvRiverStationHighestCount.setText("" + sRiverHighestCount);
                    vRiverStationHighestForm.setVisibility(View.VISIBLE);
                    // Clearing before adding keeps a second fill from appending duplicate rows. If
                    // the list is null or empty, the form stays visible but empty, and the expand
                    // button keeps its earlier state.
                    llRiverStationHighestForm.removeAllViews();
                    listRiverStationHighestFormItem = new ArrayList<>();

                    List<FloodStationModel> highestList = pageModel.getRh();
                    if (highestList != null && highestList.size() > 0) {
                        for (int i = 0; i < highestList.size(); i++) {
                            FloodStationModel fStationModel = highestList.get(i);
                            addRiverStationHighestItem(fStationModel, i);
                        }
                        // Example: a count of 8 with 8 rows shows rows 0–4, hides rows 5–7 and
                        // shows the button; a count of 5 or fewer hides the button.
                        btnRiverStationHighestExpand.setVisibility(sRiverHighestCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnRiverStationHighestExpand.setText("▼ 展开全部");
                        // The tag holds the collapse state (0 collapsed, 1 expanded). It is reset
                        // on each fill, matching the rows, which are rebuilt collapsed.
                        btnRiverStationHighestExpand.setTag(0);
                        btnRiverStationHighestExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                // Flips the state and shows or hides the rows from index
                                // displayFormItemNum onward; the first rows always stay visible.
                                int tag = (Integer) btn.getTag();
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
                } else
                    vRiverStationHighestForm.setVisibility(View.GONE);

                // 重置超警戒站部分
                Integer sRiverWarningCount = pageModel.getsRiverWarningCount();
                // Same build as the above-historical section, for stations above the warning
                // level, using list rw.
                if (sRiverWarningCount != null && sRiverWarningCount > 0) {
                    tvRiverStationWarningCount.setText("" + sRiverWarningCount);
                    vRiverStationWarningForm.setVisibility(View.VISIBLE);
                    llRiverStationWarningForm.removeAllViews();
                    listRiverStationWarningFormItem = new ArrayList<>();


                    List<FloodStationModel> warningList = pageModel.getRw();
                    if (warningList != null && warningList.size() > 0) {
                        for (int i = 0; i < warningList.size(); i++) {
                            FloodStationModel fStationModel = warningList.get(i);
                            addRiverStationWarningItem(fStationModel, i);
                        }
                        btnRiverStationWarningExpand.setVisibility(sRiverWarningCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnRiverStationWarningExpand.setText("▼ 展开全部");
                        btnRiverStationWarningExpand.setTag(0);
                        btnRiverStationWarningExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                int tag = (Integer) btn.getTag();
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
                } else
                    vRiverStationWarningForm.setVisibility(View.GONE);


                // 重置超保证部分
                Integer sRiverGuaranteeCount = pageModel.getsRiverGuaranteeCount();
                // Same build again for stations above the guarantee level, using list rg.
                if (sRiverGuaranteeCount != null && sRiverGuaranteeCount > 0) {
                    tvRiverStationGuaranteeCount.setText("" + sRiverGuaranteeCount);
                    vRiverStationGuaranteeForm.setVisibility(View.VISIBLE);
                    llRiverStationGuaranteeForm.removeAllViews();
                    listRiverStationGuaranteeFormItem = new ArrayList<>();

                    List<FloodStationModel> guaranteeList = pageModel.getRg();
                    if (guaranteeList != null && guaranteeList.size() > 0) {
                        for (int i = 0; i < guaranteeList.size(); i++) {
                            FloodStationModel fStationModel = guaranteeList.get(i);
                            addRiverStationGuaranteeItem(fStationModel, i);
                        }
                        btnRiverStationGuaranteeExpand.setVisibility(sRiverGuaranteeCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnRiverStationGuaranteeExpand.setText("▼ 展开全部");
                        btnRiverStationGuaranteeExpand.setTag(0);
                        btnRiverStationGuaranteeExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                int tag = (Integer) btn.getTag();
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
                } else
                    vRiverStationGuaranteeForm.setVisibility(View.GONE);

                // 重置水库站部分
                Integer sRsvrCount = pageModel.getsRsvrCount();
                if (sRsvrCount != null)
                    tvReservoirStationCount.setText(sRsvrCount + "");

                Integer sRsvrControlCount = pageModel.getsRsvrControlCount();
                // Reservoir stations over their control level use ReservoirStationItem rows from
                // list rc, with the same positive-count gate and collapse logic.
                if (sRsvrControlCount != null && sRsvrControlCount > 0) {
                    tvReservoirStationControlCount.setText("" + sRsvrControlCount);
                    vReservoirStationControlForm.setVisibility(View.VISIBLE);
                    llReservoirStationControlForm.removeAllViews();
                    listReservoirStationControlFormItem = new ArrayList<>();

                    List<FloodStationModel> controlList = pageModel.getRc();
                    if (controlList != null && controlList.size() > 0) {
                        for (int i = 0; i < controlList.size(); i++) {
                            FloodStationModel fStationModel = controlList.get(i);
                            addReservoirStationControlItem(fStationModel, i);
                        }
                        btnReservoirStationControlExpand.setVisibility(sRsvrControlCount <= displayFormItemNum ? View.GONE : View.VISIBLE);
                        btnReservoirStationControlExpand.setText("▼ 展开全部");
                        btnReservoirStationControlExpand.setTag(0);
                        btnReservoirStationControlExpand.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Button btn = (Button) v;
                                int tag = (Integer) btn.getTag();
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
                } else
                    vReservoirStationControlForm.setVisibility(View.GONE);


                // A blank count time clears the label rather than keeping the earlier text.
                String countTime = pageModel.getCountTime();
                if (YCTool.isStringNull(countTime))
                    countTime = "";
                else {
                    // Drops the last three characters, assuming the value has at least three; a
                    // value ending in :ss would lose its seconds.
                    countTime = countTime.substring(0, countTime.length() - 3);
                }
                tvCountTime.setText(countTime);


                String stm = pageModel.getStartTime();
                // The range reported by the server becomes the current range, so later refreshes,
                // picker openings and detail screens use it.
                dateStart = pageModel.getDateStart();
                // Values shorter than 19 characters blank the button text rather than risk an
                // out-of-range substring.
                if (YCTool.isStringNull(stm) || stm.length() < 19)
                    stm = "";
                else {
                    // Keeps characters from index 5 up to three before the end; a value laid out
                    // as yyyy-MM-dd HH:mm:ss would show as MM-dd HH:mm.
                    stm = "开始：" + stm.substring(5, stm.length() - 3);
                }
                btnTimeStart.setText(stm);

                String etm = pageModel.getEndTime();
                dateEnd = pageModel.getDateEnd();
                if (YCTool.isStringNull(etm) || etm.length() < 19)
                    etm = "";
                else {
                    etm = "结束：" + etm.substring(5, etm.length() - 3);
                }
                btnTimeEnd.setText(etm);

                // Reached only when every section above was filled.
                isLoadedData = true;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Reloads the current range, not the server default; compare onRefresh.
        if (v == llRefresh) {
            makeToast("刷新中");
            requestData();
        } else if (v == btnTimeStart || v == btnTimeEnd) {
            // Both buttons open the same dual picker, preloaded with the full current range.
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == tvRainMaxStationCode || v == tvRainMaxStationName) {
            // dataType 1 and the stored max-rain fields go to the detail screen; the values come
            // from the last fill, and may be null.
            Intent intent = new Intent(mActivity, StationDetailPPActivity.class);
            intent.putExtra("stationName", yRainMaxStnm);
            intent.putExtra("stationCode", yRainMaxStcd);
            intent.putExtra("bsnm",yRainMaxBsnm);
            intent.putExtra("rvnm",yRainMaxRvnm);
            intent.putExtra("byPassStartTime", dateStart);
            intent.putExtra("byPassEndTime", dateEnd);
            intent.putExtra("dataType", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull reloads the server's default range through initData, not the range chosen in the
        // picker; the flag lets the callback end the pull animation.
        isPullRefresh = true;
        initData();
    }


    /**
     * No work is needed here, since setCanUp(false) leaves only pull-down in use.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * tag is passed straight to refreshFinish: 0 from the success callbacks, 1 from the failure
     * callbacks.
     */
    private void stopPullRefresh(int tag) {
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(tag);
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Equal start and end times are accepted; only a start strictly after the end is refused,
        // and then the fields and buttons stay unchanged.
        if (dateStart.after(dateEnd))
            makeToast("开始时间不能晚于结束时间");
        else {
            YCDebug.Print(this, "dateStart = " + dateStart + ",dateEnd = " + dateEnd);
            // Fields are updated before the request, so the new range is used even if that request
            // fails.
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
            SimpleDateFormat dateToString = new SimpleDateFormat(timeFormat);
            dateToString.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Button labels are set at once from the chosen dates, ahead of the server response
            // that fillUI uses to rewrite them.
            strDateStart = DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            strDateEnd = DateTimeUtil.format_MM_dd_HH_mm(dateEnd);

            String sStart = "开始：" + strDateStart;
            String sEnd = "结束：" + strDateEnd;
            btnTimeStart.setText(sStart);
            btnTimeEnd.setText(sEnd);

            // On success, fillUI replaces these dates with the range the server reports.
            requestData();
        }
    }

    /**
     * Pairs a precipitation level with its inflated row, so fillUI can later find the row by the
     * level's sid and write its count.
     */
    private class PrecipitationLevelFormItem {
        public PrecipitationLevelModel precipitationLevelModel;

        public LinearLayout itemLayout;
        public TextView tvLevelText;
        public TextView tvCount;

        public PrecipitationLevelFormItem(PrecipitationLevelModel plm) {
            precipitationLevelModel = plm;
            itemLayout = (LinearLayout) View.inflate(mActivity, R.layout.item_precipitation_level_count, null);
            itemLayout.setClickable(true);
            // The model is stored as the view's tag so that one shared listener can tell which
            // level was tapped.
            itemLayout.setTag(precipitationLevelModel);
            itemLayout.setOnClickListener(onPrecipitationLevelClick);
            tvLevelText = (TextView) itemLayout.findViewById(R.id.TextView_PrecipitationLevelCountItem_level);
            tvCount = (TextView) itemLayout.findViewById(R.id.TextView_PrecipitationLevelCountItem_count);
            tvLevelText.setText(plm.getSectionDescribe());
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // each level's sectionColor must be in a form it accepts, such as #RRGGBB.
            tvLevelText.setTextColor(Color.parseColor(plm.getSectionColor()));
            // Starts at zero. fillUI only overwrites rows that have a matching entry in the
            // response.
            tvCount.setText("0");
        }
    }

    /**
     * Opens the station list for one rain level with the current range and the level's sid. Taps
     * do nothing until isLoadedData is true.
     */
    View.OnClickListener onPrecipitationLevelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PrecipitationLevelModel model = (PrecipitationLevelModel) v.getTag();
            Integer sid = model.getSid();
            if (isLoadedData) {
                Intent intent = new Intent(mActivity, FloodRainStationActivity.class);
                String title = "雨量" + model.getSectionDescribe() + "范围内的站点";
                intent.putExtra("title", title);
                intent.putExtra("byPassIntent", "RAIN");
                intent.putExtra("byPassStartTime", dateStart);
                intent.putExtra("byPassEndTime", dateEnd);
                intent.putExtra("sid", sid);
                startActivity(intent);
            }
        }
    };


    /**
     * One listener per station type. The station code and name come from keyed view tags, so a
     * single instance can serve every row of that type.
     */
    private class OnStationClick implements View.OnClickListener {
        int stationType = StationModel.STATION_TYPE_RIVER;

        public OnStationClick(int stType) {
            stationType = stType;
        }

        @Override
        public void onClick(View v) {
            // These keys must match the ones that the RiverStationItem and ReservoirStationItem
            // constructors use when they tag their rows.
            String stationCode = (String) v.getTag(R.id.tag_first);
            String stationName = (String) v.getTag(R.id.tag_second);
            Intent intent = new Intent(mActivity, StationDetailActivity.class);

            intent.putExtra("stationType", stationType);
            intent.putExtra("stationCode", stationCode);
            intent.putExtra("stationName", stationName);
            intent.putExtra("byPassStartTime", dateStart);
            intent.putExtra("byPassEndTime", dateEnd);

            startActivity(intent);
        }
    }

    /**
     * Created as field initializers, so they exist before any row constructor references them.
     */
    OnStationClick onRiverStationClick = new OnStationClick(StationModel.STATION_TYPE_RIVER);

    OnStationClick onReservoirStationClick = new OnStationClick(StationModel.STATION_TYPE_RESERVOIR);

    /**
     * Builds one river station row: name, time, level, flow and upz. Each null or blank value
     * shows as "-".
     */
    private class RiverStationItem {
        public FloodStationModel floodStationModel;

        public LinearLayout itemLayout;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLevel;
        public TextView tvFlow;
        public TextView tvUPZ;


        public RiverStationItem(FloodStationModel fStationModel) {
            floodStationModel = fStationModel;
            itemLayout = (LinearLayout) View.inflate(mActivity, R.layout.item_flood_river_station, null);
            itemLayout.setClickable(true);
            // Code and name go into two keyed tags that OnStationClick reads back.
            itemLayout.setTag(R.id.tag_first, fStationModel.getStcd());	// stationCode
            itemLayout.setTag(R.id.tag_second, fStationModel.getStnm());	// stationName
            itemLayout.setOnClickListener(onRiverStationClick);

            tvName = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_name);
            tvTime = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_time);
            tvLevel = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_level);
            tvFlow = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_flow);
            tvUPZ = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_upz);

            String name = fStationModel.getStnm();
            if (YCTool.isStringNull(name))
                name = "-";
            tvName.setText(name);

            // A non-blank time is cut by removing the first five and the last three characters,
            // the same trimming as the start and end times.
            String time = fStationModel.getTm();
            if (YCTool.isStringNull(time))
                time = "-";
            else
                time = time.substring(5, time.length() - 3);
            tvTime.setText(time);

            Double level = fStationModel.getZ();
            // Numbers are formatted through BaseData.getZ for levels and BaseData.getQ for flows
            // before display.
            tvLevel.setText(level == null ? "-" : "" + BaseData.getZ(level));

            Double flow = fStationModel.getQ();
            tvFlow.setText(flow == null ? "-" : "" + BaseData.getQ(flow));

            Double upz = fStationModel.getUpz();
            // upz is formatted with getQ, the same as flow.
            tvUPZ.setText(upz == null ? "-" : "" + BaseData.getQ(upz));
        }
    }



    /**
     * Builds one reservoir row from the same FloodStationModel, but reads the reservoir fields rz,
     * drange, inq and otq.
     */
    private class ReservoirStationItem {
        public FloodStationModel floodStationModel;

        public LinearLayout itemLayout;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLevel;         // 水位
        public TextView tvDrange;        // 水位增量
        public TextView tvFlowIn;        // 入库流量
        public TextView tvFlowOut;       // 出库流量
        public TextView tvUpz;           // 蓄量


        public ReservoirStationItem(FloodStationModel fStationModel) {
            floodStationModel = fStationModel;
            itemLayout = (LinearLayout) View.inflate(mActivity, R.layout.item_flood_reservoir_station, null);
            itemLayout.setClickable(true);
            itemLayout.setTag(R.id.tag_first, fStationModel.getStcd()); // stationCode
            itemLayout.setTag(R.id.tag_second, fStationModel.getStnm());// stationName
            itemLayout.setOnClickListener(onReservoirStationClick);

            tvName = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_name);
            tvTime = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_time);
            tvLevel = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_level);
            tvDrange = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_level_drange);
            tvFlowIn = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_flowIn);
            tvFlowOut = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_flowOut);
            tvUpz = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_upz);

            String name = fStationModel.getStnm();
            if (YCTool.isStringNull(name))
                name = "-";
            tvName.setText(name);

            String time = fStationModel.getTm();
            if (YCTool.isStringNull(time))
                time = "-";
            else
                time = time.substring(5, time.length() - 3);
            tvTime.setText(time);

            // The reservoir level comes from getRz rather than the river field getZ.
            Double level = fStationModel.getRz();
            tvLevel.setText(level == null ? "-" : "" + BaseData.getZ(level));


            // drange arrives as a String. An empty value shows "-" and keeps the layout's default
            // color.
            String drange = fStationModel.getDrange();
            if (TextUtils.isEmpty(drange)) {
                tvDrange.setText("-");
            } else {
                try {
                    double drangeDouble = Double.valueOf(drange);
                    // The sign picks the color: above zero is red with a "+" prefix, below zero is
                    // blue, and exactly zero is black with no sign.
                    if (drangeDouble > 0) {
                        tvDrange.setTextColor(getResources().getColor(R.color.theme_red));
                        tvDrange.setText("+" + BaseData.getZ(drangeDouble));
                    } else if (drangeDouble < 0){
                        tvDrange.setTextColor(getResources().getColor(R.color.theme_blue));
                        tvDrange.setText("-" + BaseData.getZ(Math.abs(drangeDouble)));
                    } else {
                        tvDrange.setTextColor(getResources().getColor(R.color.text_black));
                        tvDrange.setText(BaseData.getZ(drangeDouble));
                    }
                } catch (Exception e) {
                    // Text that Double.valueOf cannot parse falls back to a black "-" instead of
                    // failing the row.
                    tvDrange.setTextColor(getResources().getColor(R.color.text_black));
                    tvDrange.setText("-");
                }
            }

            Double flowIn = fStationModel.getInq();
            tvFlowIn.setText(flowIn == null ? "-" : "" + BaseData.getQ(flowIn));

            Double flowOut = fStationModel.getOtq();
            tvFlowOut.setText(flowOut == null ? "-" : "" + BaseData.getQ(flowOut));

            // Stored capacity is formatted with getQ, like the flows.
            Double upz = fStationModel.getUpz();             // 库容
            tvUpz.setText(upz == null ? "-" : "" + BaseData.getQ(upz));
        }
    }

    /**
     * Level rows are always visible; only station tables collapse.
     */
    private void addPrecipitationFormItem(PrecipitationLevelModel pl) {
        PrecipitationLevelFormItem pFormItem = new PrecipitationLevelFormItem(pl);
        llPrecipitationForm.addView(pFormItem.itemLayout);
        listPrecipitationFormItem.add(pFormItem);
    }

    /**
     * Rows are appended in list order, so child index equals list index. Any index at or above
     * displayFormItemNum starts hidden, which is the same split formExpand uses.
     */
    private void addRiverStationHighestItem(FloodStationModel station, int i) {
        RiverStationItem fStationItem = new RiverStationItem(station);
        if (i >= displayFormItemNum)
            fStationItem.itemLayout.setVisibility(View.GONE);
        llRiverStationHighestForm.addView(fStationItem.itemLayout);
        listRiverStationHighestFormItem.add(fStationItem);
    }

    /**
     * Same as the above-historical variant, but for the warning form and its list.
     */
    private void addRiverStationWarningItem(FloodStationModel station, int i) {
        RiverStationItem fStationItem = new RiverStationItem(station);
        if (i >= displayFormItemNum)
            fStationItem.itemLayout.setVisibility(View.GONE);
        llRiverStationWarningForm.addView(fStationItem.itemLayout);
        listRiverStationWarningFormItem.add(fStationItem);
    }

    /**
     * Same again, for the guarantee form and its list.
     */
    private void addRiverStationGuaranteeItem(FloodStationModel station, int i) {
        RiverStationItem fStationItem = new RiverStationItem(station);
        if (i >= displayFormItemNum)
            fStationItem.itemLayout.setVisibility(View.GONE);
        llRiverStationGuaranteeForm.addView(fStationItem.itemLayout);
        listRiverStationGuaranteeFormItem.add(fStationItem);
    }

    /**
     * Reservoir variant; it builds a ReservoirStationItem into the control form.
     */
    private void addReservoirStationControlItem(FloodStationModel station, int i) {
        ReservoirStationItem rStationItem = new ReservoirStationItem(station);
        if (i >= displayFormItemNum)
            rStationItem.itemLayout.setVisibility(View.GONE);
        llReservoirStationControlForm.addView(rStationItem.itemLayout);
        listReservoirStationControlFormItem.add(rStationItem);
    }


    /**
     * Default range: end is the next whole hour, start is 08:00 of the previous day.
     * Example: at 14:37 the end is 15:00 and the start is 08:00 the previous day; at 23:20 the end
     * rolls to 00:00 the next day and the start is still 08:00 the previous day. Hours are read in
     * GMT+8.
     */
    private void initTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Adding an hour after clearing minutes and seconds rounds up to the next hour, carrying
        // into the next day at 23:xx.
        c.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = c.getTime();
        // Take the added hour back, step back a day and then fix the hour, so the start is always
        // 08:00 of the previous day.
        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        dateStart = c.getTime();
    }

    /**
     * expand 0 hides every child from index displaySize onward, and any other value shows them;
     * children before displaySize are never touched. With 8 children and displaySize 5, only
     * indices 5–7 change; with 5 or fewer children the loop does nothing.
     */
    private void formExpand(LinearLayout form, int expand, int displaySize) {
        for (int i = displaySize; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            child.setVisibility(expand == 0? View.GONE : View.VISIBLE);
        }
    }
}
