/*
 * Builds the flood-situation overview screen: it asks FloodPageManager for a summary over a
 * start/end window and renders rain-station counts, per-level precipitation counts, the
 * heaviest-rain station, and river and reservoir stations over their thresholds as collapsible
 * lists. onActivityCreated sets the default window, binds views, then fires three independent
 * requests: the summary, a month-and-day chain through GraphicProductManager for the forecast
 * gallery, and a realtime precipitation image. dateStart and dateEnd are shared state: initTime
 * seeds them, each successful fillUI overwrites them from the model, the double time picker
 * replaces them, and every detail screen receives them. When no river station exceeds any
 * threshold, fillUI starts a second chain through HotspotManager that lists key river stations
 * with their latest level and flow.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.hydrology.Activity.FloodRainStationActivity;
import com.dalbevex.hydrology.Activity.GraphicActivity;
import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.FloodPageManager;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicCount;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicProductManager;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.ConsultFileModel;
import com.dalbevex.hydrology.Model.Flood.FloodPageModel;
import com.dalbevex.hydrology.Model.Flood.FloodPrecipitationLevelCountModel;
import com.dalbevex.hydrology.Model.Flood.FloodStationModel;
import com.dalbevex.hydrology.Model.PrecipitationLevelModel;
import com.dalbevex.hydrology.Model.ProductImageModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.CirclePageIndicator;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.HackyViewPager;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableScrollView;
import com.galbenia.Widget.YCDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own click, time-range and pull-refresh listener: taps go to onClick, a picked range
 * to onDoubleTimeSelect, and a pull-down gesture to onRefresh.
 */
public class FloodOverviewFragment extends BaseFragment implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, PullToRefreshLayout.OnRefreshListener
{
    // Model
    FloodPageModel pageModel;

    // UI
    DoubleTimePickerView timePickerView;
    LinearLayout llRefresh;
    Button btnTimeStart;
    Button btnTimeEnd;
    TextView tvRainStationTotalCount;
    TextView tvRainStationCount;
    TextView tvRainingStationCount;
    LinearLayout llPrecipitationForm;
    TextView tvRainMaxBsnm;
    TextView tvRainMaxRvnm;
    TextView tvRainMaxStationName;
    TextView tvRainMaxStationCode;
    TextView tvRainMaxStationPrecipitation;
    TextView tvRiverStationCount;
    TextView tvRiverStationHighestCount;
    /**
     * Each "v...Form" view is an included block holding a row container (ll...Form) and an expand
     * button (btn...Expand); the whole block is hidden when its count is zero or missing.
     */
    View vRiverStationHighestForm;
    /**
     * Shown only when none of the highest, warning or guarantee river counts is positive; it then
     * hosts the key river station rows loaded by getHotspotWithFC.
     */
    View vHotspotRiverStationForm;
    LinearLayout llHotspotRiverStationForm;
    Button btnHotspotRiverStationExpand;
    LinearLayout llRiverStationHighestForm;
    Button btnRiverStationHighestExpand;
    TextView tvRiverStationWarningCount;
    View vRiverStationWarningForm;
    LinearLayout llRiverStationWarningForm;
    Button btnRiverStationWarningExpand;
    TextView tvRiverStationGuaranteeCount;
    View vRiverStationGuaranteeForm;
    LinearLayout llRiverStationGuaranteeForm;
    Button btnRiverStationGuaranteeExpand;
    TextView tvReservoirStationCount;
    TextView tvReservoirStationControlCount;
    View vReservoirStationControlForm;
    LinearLayout llReservoirStationControlForm;
    Button btnReservoirStationControlExpand;
    /**
     * Count, block, row container and expand button for the reservoir list fed by
     * pageModel.sRsvrControlCountF and pageModel.rcF.
     */
    TextView tvReservoirStationSRsvrControlCountF;
    View vReservoirStationSRsvrControlCountFForm;
    LinearLayout llReservoirStationSRsvrControlCountFForm;
    Button btnReservoirStationSRsvrControlCountFExpand;
    TextView tvCountTime;
    Button btnRecount;
    LinearLayout llLoading;
    TextView tvInfoLable;
    TextView tvNoneStationInfo;
    LinearLayout llRiverStationContent;

    // 雨量等级集合
    List<PrecipitationLevelFormItem> listPrecipitationFormItem;
    // 超历史水位集合
    List<RiverStationItem> listRiverStationHighestFormItem;
    /**
     * Row holders for the key river station list; recreated on every fillUIByHotspotRiver call so
     * old rows are never kept.
     */
    ArrayList<HotspotRiverStationItem> listHotspotRiverStationItem;
    // 超警戒水位集合
    List<RiverStationItem> listRiverStationWarningFormItem;
    // 超保证水位集合
    List<RiverStationItem> listRiverStationGuaranteeFormItem;
    // 超控制水位水库
    List<ReservoirStationItem> listReservoirStationControlFormItem;
    /**
     * Row holders for the rcF reservoir list, recreated whenever that list is rebuilt in fillUI.
     */
    List<ReservoirStationItem> listReservoirStationSRsvrControlCountFFormItem;

    // Manager
    FloodPageManager pageManager;
    StationManager sm;

    // 时间字符串
    String strDateStart;
    /**
     * Written only by onDoubleTimeSelect, through DateTimeUtil.format_MM_dd_HH_mm, to label the
     * start and end buttons.
     */
    String strDateEnd;
    // 时间
    Date dateStart;
    /**
     * The query window: seeded by initTime, replaced by the model's dates after each successful
     * summary, and by the picker; every request and detail Intent reads these two fields.
     */
    Date dateEnd;
    // 是否请求完成摘要数据
    boolean isLoadedData = false;
    // 一次最多显示数据条数
    int displayFormItemNum = 5;
    // 下拉刷新
    boolean isPullRefresh;
    PullToRefreshLayout pullToRefreshLayout;
    PullableScrollView pullableScrollView;
    // 水系
    String yRainMaxBsnm;
    // 河名
    String yRainMaxRvnm;
    // 站名
    String yRainMaxStnm;
    // 站码
    String yRainMaxStcd;
    Integer gid = null;

    HotspotManager hotspotManager;

    /**
     * 时间格式
     **/
    private final String timeFormat = "yyyy-MM-dd HH:mm";
    // 日格式 (yyyyMMdd)
    SimpleDateFormat dateFormat_yyyyMMdd;
    // 月份格式(yyyy-MM)
    SimpleDateFormat dateFormat_yyyy_MM;
    // 图形产品的管理类
    GraphicProductManager graphicProductManager;
    // 选取的业务日期
    Date selectedDay;
    // 产品图像
    ImageView ivRainImage;
    // 降雨预报图布局
    LinearLayout llRainfallForecast;
    // 滑动图片
    HackyViewPager pager;
    /**
     * Page dots bound to pager in displayGallery, which looks the view up again before binding.
     */
    CirclePageIndicator mIndicator;

    @Override
    protected int setContentView()
    {
        // Layout resource that BaseFragment inflates for this screen; the findViewById calls in
        // initUI resolve against it.
        return R.layout.fragment_flood_overview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        // Order matters: managers must exist before any request, initTime must set dateStart and
        // dateEnd before initData formats them for the realtime image, and initUI must bind views
        // before any callback writes to them.
        super.onActivityCreated(savedInstanceState);

        pageManager = new FloodPageManager();

        hotspotManager = new HotspotManager();

        sm = new StationManager();

        initTitlebar("水情综述");

        initTime();
        initUI();
        initData();
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true only when the time picker was open and has been dismissed, so the back
        // press is consumed there instead of leaving the screen.
        boolean isRollBack = false;
        if (timePickerView != null && timePickerView.isShowing())
        {
            timePickerView.dismiss();
            isRollBack = true;
        }
        return isRollBack;
    }

    private void initUI()
    {
        // A single picker instance covers both start and end; the result arrives in
        // onDoubleTimeSelect.
        timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        llRefresh = (LinearLayout) findViewById(R.id.LinearLayout_FloodFragment_refresh);
        llRefresh.setOnClickListener(this);

        btnTimeStart = (Button) findViewById(R.id.Button_FloodFragment_timeStart);
        btnTimeEnd = (Button) findViewById(R.id.Button_FloodFragment_timeEnd);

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
        // The three river blocks include the same layout, so the row container, button and fifth
        // column label share ids; each must be looked up from its own block view, or all three
        // lookups would return the first block's widgets.
        llRiverStationHighestForm = (LinearLayout) vRiverStationHighestForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationHighestExpand = (Button) vRiverStationHighestForm.findViewById(R.id.Button_FloodRiverStation_expand);
        ((TextView) vRiverStationHighestForm.findViewById(R.id.tv_lable5)).setText("超历史 m");

        tvRiverStationWarningCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationWarningCount);
        vRiverStationWarningForm = findViewById(R.id.View_FloodFragment_riverStationWarningForm);
        llRiverStationWarningForm = (LinearLayout) vRiverStationWarningForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationWarningExpand = (Button) vRiverStationWarningForm.findViewById(R.id.Button_FloodRiverStation_expand);
        ((TextView) vRiverStationWarningForm.findViewById(R.id.tv_lable5)).setText("超警戒 m");

        tvRiverStationGuaranteeCount = (TextView) findViewById(R.id.TextView_FloodFragment_riverStationGuaranteeCount);
        vRiverStationGuaranteeForm = findViewById(R.id.View_FloodFragment_riverStationGuaranteeForm);
        llRiverStationGuaranteeForm = (LinearLayout) vRiverStationGuaranteeForm.findViewById(R.id.LinearLayout_FloodRiverStation_form);
        btnRiverStationGuaranteeExpand = (Button) vRiverStationGuaranteeForm.findViewById(R.id.Button_FloodRiverStation_expand);
        ((TextView) vRiverStationGuaranteeForm.findViewById(R.id.tv_lable5)).setText("超保证 m");

        tvReservoirStationCount = (TextView) findViewById(R.id.TextView_FloodFragment_reservoirStationCount);
        tvReservoirStationControlCount = (TextView) findViewById(R.id.TextView_FloodFragment_reservoirStationControlCount);

        vReservoirStationControlForm = findViewById(R.id.View_FloodFragment_reservoirStationControlForm);
        // The two reservoir blocks also share one included layout and are resolved the same way,
        // through their own container views.
        llReservoirStationControlForm = (LinearLayout) vReservoirStationControlForm.findViewById(R.id.LinearLayout_FloodReservoirStation_form);
        btnReservoirStationControlExpand = (Button) vReservoirStationControlForm.findViewById(R.id.Button_FloodReservoirStation_expand);

        tvReservoirStationSRsvrControlCountF = (TextView) findViewById(R.id.TextView_FloodFragment_sRsvrControlCountF);
        vReservoirStationSRsvrControlCountFForm = findViewById(R.id.View_FloodFragment_sRsvrControlCountFForm);
        llReservoirStationSRsvrControlCountFForm = (LinearLayout) vReservoirStationSRsvrControlCountFForm.findViewById(R.id.LinearLayout_FloodReservoirStation_form);
        btnReservoirStationSRsvrControlCountFExpand = (Button) vReservoirStationSRsvrControlCountFForm.findViewById(R.id.Button_FloodReservoirStation_expand);

        tvCountTime = (TextView) findViewById(R.id.TextView_FloodFragment_countTime);
        btnRecount = (Button) findViewById(R.id.Button_FloodFragment_recount);
        // The refresh strip and the recount button share this fragment's onClick; only the strip
        // has a branch there, so a recount tap does nothing in the code shown.
        btnRecount.setOnClickListener(this);

        isPullRefresh = false;
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_FloodFragment_pullToRefresh);
        // A pull-down gesture calls onRefresh, which reloads through initData and ends the
        // animation in stopPullRefresh.
        pullToRefreshLayout.setOnRefreshListener(this);
        pullableScrollView = (PullableScrollView) findViewById(R.id.PullableScrollView_FloodFragment_content);
        pullableScrollView.setCanUp(false);

        llLoading = (LinearLayout) findViewById(R.id.LinearLayout_FloodFragment_loading);

        tvRainMaxBsnm = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxBsnm);
        tvRainMaxRvnm = (TextView) findViewById(R.id.TextView_FloodFragment_rainMaxRvnm);

        tvInfoLable = (TextView) findViewById(R.id.tv_info_lable);
        tvNoneStationInfo = (TextView) findViewById(R.id.tv_none_station_info);
        llRiverStationContent = (LinearLayout) findViewById(R.id.ll_riverStation_content);

        vHotspotRiverStationForm = findViewById(R.id.View_FloodFragment_HotspotRiverStationForm);
        // The key river block uses its own layout ids, unlike the three river threshold blocks.
        llHotspotRiverStationForm = (LinearLayout) vHotspotRiverStationForm.findViewById(R.id.LinearLayout_FloodHotspotRiverStation_form);
        btnHotspotRiverStationExpand = (Button) vHotspotRiverStationForm.findViewById(R.id.Button_FloodHotspotRiverStation_expand);

        ivRainImage = (ImageView) findViewById(R.id.iv_rain_image);

        llRainfallForecast = (LinearLayout) findViewById(R.id.ll_rainfall_forecast);
        pager = (HackyViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    private void initData()
    {
        // The spinner is hidden on both success and failure, so it never stays up after a finished
        // request.
        llLoading.setVisibility(View.VISIBLE);
        // The first load asks for the manager's default window, not dateStart and dateEnd; fillUI
        // then copies the server's window back into those fields.
        pageManager.requestFloodGeneralForInit(new ViewCallBack()
        {
            @Override
            public void onSuccess()
            {
                llLoading.setVisibility(View.GONE);
                // 0 reports success and 1 failure to the pull-to-refresh layout; both are ignored
                // unless a pull gesture started this load.
                stopPullRefresh(0);
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg)
            {
                llLoading.setVisibility(View.GONE);
                stopPullRefresh(1);
                makeToast(errorMsg);
            }
        });

        // 降雨预报图
        initCJH();
        getRealtimePPTNProduct();
    }

    /**
     * Reloads the summary for the window currently held in dateStart and dateEnd; used by the
     * refresh strip and by a confirmed time range.
     */
    private void requestData()
    {
        llLoading.setVisibility(View.VISIBLE);
        // 请求界面主数据
        pageManager.requestFloodGeneralByStartEnd(dateStart, dateEnd, new ViewCallBack()
        {
            @Override
            public void onSuccess()
            {
                llLoading.setVisibility(View.GONE);
                stopPullRefresh(0);
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg)
            {
                llLoading.setVisibility(View.GONE);
                stopPullRefresh(1);
                makeToast(errorMsg);
            }
        });
    }

    /**
     * 请求摘要失败时弹窗
     */
    private void showAccountDialog()
    {
        // Retry dialog shown when fillUI finds no summary model; its right button repeats the
        // request that led to the empty result.
        final YCDialog dialog = new YCDialog(getActivity());
        dialog.setTitleAndMessage(null, "请求汛情摘要数据失败，是否重新请求？");
        dialog.setRightButtonText("重新请求");
        dialog.setRightButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isLoadedData)// 之前请求过摘要数据，说明是选择时间导致的，取消弹窗刷新
                    onDoubleTimeSelect(null, dateStart, dateEnd);
                else
                    initData();// 第一次请求数据失败，重新初始化刷新
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 填充使界面显示数据
     */
    private void fillUI()
    {
        // Reads the manager's model after a successful callback; a null model stops the pass
        // before any field, including isLoadedData, changes.
        pageModel = pageManager.pageModel;
        if (pageModel == null)
        {
            makeToast("汛情摘要暂无新数据");
            showAccountDialog();
        } else
        {
            // gid
            gid = pageModel.getGid();

            // 雨量站个数
            Integer yTotalCount = pageModel.getaCount();
            // Each count is written only when present, so a null leaves the previous text in
            // place.
            if (yTotalCount != null)
                tvRainStationTotalCount.setText(yTotalCount + "");

            //实报站个数
            Integer yCount = pageModel.getyCount();
            if (yCount != null)
                tvRainStationCount.setText(yCount + "");

            //时段内有雨站个数
            Integer yRainCount = pageModel.getyRainCount();
            if (yRainCount != null)
                tvRainingStationCount.setText(yRainCount + "");

            // 雨量等级表单
            llPrecipitationForm.removeAllViews();
            listPrecipitationFormItem = new ArrayList<>();
            for (PrecipitationLevelModel precipitationLevelModel : HydrologyApplication.precipitationLevel)
                addPrecipitationFormItem(precipitationLevelModel);

            List<FloodPrecipitationLevelCountModel> rs = pageModel.getRs();
            // Returning here leaves the rain maximum, river, reservoir and time sections showing
            // earlier values, and isLoadedData unchanged.
            if (rs == null)
            {
                makeToast("雨情统计数据加载失败");
                return;
            } else
            {
                // Nested match by sid: with levels whose sids are 1, 2 and 3, and rs holding sid 2
                // with number 7, only the second row becomes "7" and the others keep "0"; entries
                // with a null sid are skipped.
                for (FloodPrecipitationLevelCountModel item : rs)
                {
                    Integer sid = item.getSid();
                    if (sid != null)
                        for (PrecipitationLevelFormItem precipitationLevelFormItem : listPrecipitationFormItem)
                        {
                            Integer levelSid = precipitationLevelFormItem.precipitationLevelModel.getSid();
                            if (levelSid != null && sid.intValue() == levelSid.intValue())
                            {
                                // A null number counts as zero, so a matched level always gets a
                                // numeric label.
                                int count = item.getNumber() != null ? item.getNumber() : 0;
                                precipitationLevelFormItem.tvCount.setText(count + "");
                            }
                        }
                }
            }

            // 最大雨量水系
            yRainMaxBsnm = pageModel.getyRainMaxHnnm();
            yRainMaxRvnm = pageModel.getyRainMaxRvnm();
            yRainMaxStnm = pageModel.getyRainMaxStnm();
            if (!YCTool.isStringNull(yRainMaxBsnm))
                tvRainMaxBsnm.setText(yRainMaxBsnm + " ");
            if (!YCTool.isStringNull(yRainMaxRvnm))
                tvRainMaxRvnm.setText(yRainMaxRvnm + " ");
            if (!YCTool.isStringNull(yRainMaxStnm))
                tvRainMaxStationName.setText(yRainMaxStnm);
            // The name and code stay tappable even when no maximum station was returned; onClick
            // then sends whatever the yRainMax fields currently hold.
            tvRainMaxStationName.setClickable(true);
            tvRainMaxStationName.setOnClickListener(this);
            //最大雨量站编码
            yRainMaxStcd = pageModel.getyRainMaxStcd();
            if (!YCTool.isStringNull(yRainMaxStcd))
                tvRainMaxStationCode.setText("(" + yRainMaxStcd + ")");
            tvRainMaxStationCode.setClickable(true);
            tvRainMaxStationCode.setOnClickListener(this);
            //最大雨量值
            Double yRainMaxDrp = pageModel.getyRainMaxDrp();
            if (yRainMaxDrp != null)
                tvRainMaxStationPrecipitation.setText(yRainMaxDrp + "");

            // 河道站个数
            Integer sRiverCount = pageModel.getsRiverCount();
            if (sRiverCount != null)
                tvRiverStationCount.setText(sRiverCount + "");

            // 河道站超历史
            boolean isShowRiverStationInfo = false;
            Integer sRiverHighestCount = pageModel.getsRiverHighestCount();
            if (sRiverHighestCount != null && sRiverHighestCount > 0)
            {
                isShowRiverStationInfo = true;
                // Unboxed after the null check, so the later comparisons and labels work on a
                // plain int.
                int count = sRiverHighestCount;
                tvRiverStationHighestCount.setText(count + "");
                vRiverStationHighestForm.setVisibility(View.VISIBLE);
                llRiverStationHighestForm.removeAllViews();
                listRiverStationHighestFormItem = new ArrayList<>();
                // The row list comes from getRh while the header count comes from
                // sRiverHighestCount; the two are not checked against each other.
                List<FloodStationModel> rh = pageModel.getRh();
                if (rh != null && rh.size() > 0)
                {
                    for (int i = 0; i < rh.size(); i++)
                    {
                        FloodStationModel floodStationModel = rh.get(i);
                        addRiverStationHighestItem(floodStationModel, i);
                    }
                    // Visibility depends on the reported count, not the list size: a count of 6
                    // shows the button and a count of 5 hides it, because rows from index 5 on are
                    // the only ones that can be hidden.
                    btnRiverStationHighestExpand.setVisibility(count <= displayFormItemNum ? View.GONE : View.VISIBLE);
                    btnRiverStationHighestExpand.setText("▼ 展开全部");
                    // The tag stores the toggle state, 0 for collapsed and 1 for expanded, and is
                    // reset to 0 whenever the list is rebuilt, since every rebuilt row past index
                    // 4 starts hidden.
                    btnRiverStationHighestExpand.setTag(0);
                    btnRiverStationHighestExpand.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Button btn = (Button) v;
                            // The tag is always set to an Integer before this listener is
                            // attached, so the unboxing cast succeeds.
                            int tag = (int) btn.getTag();
                            if (tag == 0)
                            {
                                btn.setText("▲ 收起");
                                btn.setTag(1);
                                formExpand(llRiverStationHighestForm, 1, displayFormItemNum);
                            } else
                            {
                                btn.setText("▼ 展开全部");
                                btn.setTag(0);
                                formExpand(llRiverStationHighestForm, 0, displayFormItemNum);
                            }
                        }
                    });
                }
            } else
            {
                tvRiverStationHighestCount.setText("0");
                vRiverStationHighestForm.setVisibility(View.GONE);
            }

            // 河道站超警戒
            Integer sRiverWarningCount = pageModel.getsRiverWarningCount();
            // Warning-level block, built the same way as the highest block, from getRw and its own
            // count.
            if (sRiverWarningCount != null && sRiverWarningCount > 0)
            {
                isShowRiverStationInfo = true;
                int count = sRiverWarningCount;
                tvRiverStationWarningCount.setText(count + "");
                vRiverStationWarningForm.setVisibility(View.VISIBLE);
                llRiverStationWarningForm.removeAllViews();
                listRiverStationWarningFormItem = new ArrayList<>();
                List<FloodStationModel> rw = pageModel.getRw();
                if (rw != null && rw.size() > 0)
                {
                    for (int i = 0; i < rw.size(); i++)
                    {
                        FloodStationModel floodStationModel = rw.get(i);
                        addRiverStationWarningItem(floodStationModel, i);
                    }
                    btnRiverStationWarningExpand.setVisibility(count <= displayFormItemNum ? View.GONE : View.VISIBLE);
                    btnRiverStationWarningExpand.setText("▼ 展开全部");
                    btnRiverStationWarningExpand.setTag(0);
                    btnRiverStationWarningExpand.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Button btn = (Button) v;
                            int tag = (int) btn.getTag();
                            if (tag == 0)
                            {
                                btn.setText("▲ 收起");
                                btn.setTag(1);
                                formExpand(llRiverStationWarningForm, 1, displayFormItemNum);
                            } else
                            {
                                btn.setText("▼ 展开全部");
                                btn.setTag(0);
                                formExpand(llRiverStationWarningForm, 0, displayFormItemNum);
                            }
                        }
                    });
                }
            } else
            {
                tvRiverStationWarningCount.setText("0");
                vRiverStationWarningForm.setVisibility(View.GONE);
            }

            // 河道站超保证
            Integer sRiverGuaranteeCount = pageModel.getsRiverGuaranteeCount();
            // Guarantee-level block, built the same way, from getRg and its own count.
            if (sRiverGuaranteeCount != null && sRiverGuaranteeCount > 0)
            {
                isShowRiverStationInfo = true;
                int count = sRiverGuaranteeCount;
                tvRiverStationGuaranteeCount.setText(count + "");
                vRiverStationGuaranteeForm.setVisibility(View.VISIBLE);
                llRiverStationGuaranteeForm.removeAllViews();
                listRiverStationGuaranteeFormItem = new ArrayList<>();
                List<FloodStationModel> rg = pageModel.getRg();
                if (rg != null && rg.size() > 0)
                {
                    for (int i = 0; i < rg.size(); i++)
                    {
                        FloodStationModel floodStationModel = rg.get(i);
                        addRiverStationGuaranteeItem(floodStationModel, i);
                    }
                    btnRiverStationGuaranteeExpand.setVisibility(count <= displayFormItemNum ? View.GONE : View.VISIBLE);
                    btnRiverStationGuaranteeExpand.setText("▼ 展开全部");
                    btnRiverStationGuaranteeExpand.setTag(0);
                    btnRiverStationGuaranteeExpand.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Button btn = (Button) v;
                            int tag = (int) btn.getTag();
                            if (tag == 0)
                            {
                                btn.setText("▲ 收起");
                                btn.setTag(1);
                                formExpand(llRiverStationGuaranteeForm, 1, displayFormItemNum);
                            } else
                            {
                                btn.setText("▼ 展开全部");
                                btn.setTag(0);
                                formExpand(llRiverStationGuaranteeForm, 0, displayFormItemNum);
                            }
                        }
                    });
                }
            } else
            {
                tvRiverStationGuaranteeCount.setText("0");
                vRiverStationGuaranteeForm.setVisibility(View.GONE);
            }
            // Either the threshold content with its "其中" label, or the "none" notice plus the key
            // river block and a fresh hotspot query.
            if (isShowRiverStationInfo)
            {
                tvInfoLable.setText("]个，其中：");
                tvNoneStationInfo.setVisibility(View.GONE);
                vHotspotRiverStationForm.setVisibility(View.GONE);
                llRiverStationContent.setVisibility(View.VISIBLE);
            } else
            {
                tvInfoLable.setText("]个,");
                tvNoneStationInfo.setVisibility(View.VISIBLE);
                vHotspotRiverStationForm.setVisibility(View.VISIBLE);
                llRiverStationContent.setVisibility(View.GONE);

                // Asynchronous; the key river rows appear later through getqueryHotspotByRiver and
                // fillUIByHotspotRiver.
                getHotspotWithFC();

            }
            // 水库站个数
            Integer sRsvrCount = pageModel.getsRsvrCount();
            if (sRsvrCount != null)
                tvReservoirStationCount.setText(sRsvrCount + "");

            // 水库站超控制
            Integer sRsvrControlCount = pageModel.getsRsvrControlCount();
            // Reservoir rows use ReservoirStationItem and the reservoir click listener, so taps
            // open the detail screen with the reservoir station type.
            if (sRsvrControlCount != null && sRsvrControlCount > 0)
            {
                int count = sRsvrControlCount;
                tvReservoirStationControlCount.setText(count + "");
                vReservoirStationControlForm.setVisibility(View.VISIBLE);
                llReservoirStationControlForm.removeAllViews();
                listReservoirStationControlFormItem = new ArrayList<>();
                List<FloodStationModel> rc = pageModel.getRc();
                if (rc != null && rc.size() > 0)
                {
                    for (int i = 0; i < rc.size(); i++)
                    {
                        FloodStationModel floodStationModel = rc.get(i);
                        addReservoirStationControlItem(floodStationModel, i);
                    }
                    btnReservoirStationControlExpand.setVisibility(count <= displayFormItemNum ? View.GONE : View.VISIBLE);
                    btnReservoirStationControlExpand.setText("▼ 展开全部");
                    btnReservoirStationControlExpand.setTag(0);
                    btnReservoirStationControlExpand.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Button btn = (Button) v;
                            int tag = (int) btn.getTag();
                            if (tag == 0)
                            {
                                btn.setText("▲ 收起");
                                btn.setTag(1);
                                formExpand(llReservoirStationControlForm, 1, displayFormItemNum);
                            } else
                            {
                                btn.setText("▼ 展开全部");
                                btn.setTag(0);
                                formExpand(llReservoirStationControlForm, 0, displayFormItemNum);
                            }
                        }
                    });
                }
            } else
            {
                tvReservoirStationControlCount.setText("0");
                vReservoirStationControlForm.setVisibility(View.GONE);
            }

            // 水库站调度
            Integer sRsvrControlCountF = pageModel.sRsvrControlCountF;
            if (sRsvrControlCountF != null && sRsvrControlCountF > 0)
            {
                int count = sRsvrControlCountF;
                tvReservoirStationSRsvrControlCountF.setText(count + "");
                vReservoirStationSRsvrControlCountFForm.setVisibility(View.VISIBLE);
                llReservoirStationSRsvrControlCountFForm.removeAllViews();
                listReservoirStationSRsvrControlCountFFormItem = new ArrayList<>();
                List<FloodStationModel> rcF = pageModel.rcF;

                if (rcF != null && rcF.size() > 0)
                {
                    for (int i = 0; i < rcF.size(); i++)
                    {
                        FloodStationModel floodStationModel = rcF.get(i);
                        addReservoirStationSRsvrControlCountFItem(floodStationModel, i);
                    }
                    btnReservoirStationSRsvrControlCountFExpand.setVisibility(count <= displayFormItemNum ? View.GONE : View.VISIBLE);
                    btnReservoirStationSRsvrControlCountFExpand.setText("▼ 展开全部");
                    btnReservoirStationSRsvrControlCountFExpand.setTag(0);
                    btnReservoirStationSRsvrControlCountFExpand.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Button btn = (Button) v;
                            int tag = (int) btn.getTag();
                            if (tag == 0)
                            {
                                btn.setText("▲ 收起");
                                btn.setTag(1);
                                formExpand(llReservoirStationSRsvrControlCountFForm, 1, displayFormItemNum);
                            } else
                            {
                                btn.setText("▼ 展开全部");
                                btn.setTag(0);
                                formExpand(llReservoirStationSRsvrControlCountFForm, 0, displayFormItemNum);
                            }
                        }
                    });
                }
            } else
            {
                tvReservoirStationSRsvrControlCountF.setText("0");
                vReservoirStationSRsvrControlCountFForm.setVisibility(View.GONE);
            }

            // 时间
            // 统计截止时间
            String countTime = pageModel.getCountTime();
            // Drops the last three characters; for a value in yyyy-MM-dd HH:mm:ss form (19
            // characters) that removes ":ss", leaving 16 characters.
            if (YCTool.isStringNull(countTime))
                countTime = "";
            else
                countTime = countTime.substring(0, countTime.length() - 3);
            tvCountTime.setText(countTime);
            // 时段开始时间
            String stm = pageModel.getStartTime();
            // The server's window replaces the local one here, so later picker seeds and detail
            // screens use it.
            dateStart = pageModel.getDateStart();
            // Strings shorter than 19 characters are blanked, which keeps substring(5, length - 3)
            // in range: a 19-character value yields indices 5 to 16, giving MM-dd HH:mm.
            if (YCTool.isStringNull(stm) || stm.length() < 19)
                stm = "";
            else
                stm = "开始：" + stm.substring(5, stm.length() - 3);
            btnTimeStart.setText(stm);
            // 时段结束时间
            String etm = pageModel.getEndTime();
            dateEnd = pageModel.getDateEnd();
            if (YCTool.isStringNull(etm) || etm.length() < 19)
                etm = "";
            else
                etm = "结束：" + etm.substring(5, etm.length() - 3);
            btnTimeEnd.setText(etm);

            // Marks that a summary has been shown at least once, which enables precipitation-level
            // taps and makes the retry dialog re-run the picked range.
            isLoadedData = true;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both time buttons open the same picker seeded with the current window; the picker's
        // result arrives in onDoubleTimeSelect, not here.
        if (v == llRefresh)
        {
            makeToast("刷新中");
            requestData();
        } else if (v == btnTimeStart || v == btnTimeEnd)
        {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == tvRainMaxStationCode || v == tvRainMaxStationName)
        {
            // Opens the rain station detail for the heaviest-rain station, passing its names, code
            // and the current window.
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


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        // Pull-down repeats the full initial load, including the gallery and realtime image
        // requests, not just requestData.
        isPullRefresh = true;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {
    }

    /**
     * Ends the pull animation at most once per gesture: the flag is cleared before refreshFinish,
     * so a second callback from the same load does nothing.
     */
    private void stopPullRefresh(int result)
    {
        if (isPullRefresh)
        {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd)
    {
        // Equal start and end times pass this check; only a start strictly after the end is
        // rejected, and the stored window stays unchanged.
        if (dateStart.after(dateEnd))
        {
            makeToast("开始时间不能晚于结束时间");
        } else
        {
            //保存并修改开始、结束时间
            YCDebug.Print(this, "dateStart = " + dateStart + ",dateEnd = " + dateEnd);
            // The fields are replaced before requestData, which reads them; the retry dialog also
            // calls this method with a null picker view and the stored dates.
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Labels use DateTimeUtil's month-day-hour-minute format, matching the MM-dd HH:mm
            // text that fillUI derives from the server times.
            strDateStart = DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            strDateEnd = DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
            String strStart = "开始：" + strDateStart;
            String strEnd = "结束：" + strDateEnd;
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);
            //请求新数据
            requestData();
        }
    }

    /**
     * Keeps the row in both the layout and listPrecipitationFormItem; fillUI matches counts
     * through the list, so both must stay in step.
     */
    private void addPrecipitationFormItem(PrecipitationLevelModel precipitationLevelModel)
    {
        PrecipitationLevelFormItem item = new PrecipitationLevelFormItem(precipitationLevelModel);
        llPrecipitationForm.addView(item.itemLayout);
        listPrecipitationFormItem.add(item);
    }

    /**
     * Shared by every precipitation row; the level model travels in the row's tag, set in the
     * PrecipitationLevelFormItem constructor.
     */
    View.OnClickListener onPrecipitationLevelClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            PrecipitationLevelModel precipitationLevelModel = (PrecipitationLevelModel) v.getTag();
            Integer sid = precipitationLevelModel.getSid();
            // Taps are ignored until a summary has loaded, so the rain station list never opens
            // before the window comes from a successful load.
            if (isLoadedData)
            {
                Intent intent = new Intent(getActivity(), FloodRainStationActivity.class);
                intent.putExtra("title", "雨量" + precipitationLevelModel.getSectionDescribe() + "范围内的站点");
                intent.putExtra("byPassIntent", "RAIN");
                intent.putExtra("byPassStartTime", dateStart);
                intent.putExtra("byPassEndTime", dateEnd);
                intent.putExtra("sid", sid);
                startActivity(intent);
            }
        }
    };

    /**
     * One precipitation row: level label coloured from the model, and a count that fillUI sets
     * when rs has a matching sid.
     */
    private class PrecipitationLevelFormItem
    {
        public PrecipitationLevelModel precipitationLevelModel;
        public LinearLayout itemLayout;
        public TextView tvLevelText;
        public TextView tvCount;

        public PrecipitationLevelFormItem(PrecipitationLevelModel precipitationLevelModel)
        {
            this.precipitationLevelModel = precipitationLevelModel;

            // Inflated without a parent; it gets attached when addPrecipitationFormItem adds it to
            // llPrecipitationForm.
            itemLayout = (LinearLayout) View.inflate(getActivity(), R.layout.item_precipitation_level_count, null);
            itemLayout.setClickable(true);
            itemLayout.setTag(this.precipitationLevelModel);
            itemLayout.setOnClickListener(onPrecipitationLevelClick);

            tvLevelText = (TextView) itemLayout.findViewById(R.id.TextView_PrecipitationLevelCountItem_level);
            tvCount = (TextView) itemLayout.findViewById(R.id.TextView_PrecipitationLevelCountItem_count);
            tvLevelText.setText(precipitationLevelModel.getSectionDescribe());
            // getSectionColor must return a string Color.parseColor accepts, such as "#RRGGBB";
            // any other format throws and stops the row build.
            tvLevelText.setTextColor(Color.parseColor(precipitationLevelModel.getSectionColor()));
            tvCount.setText("0");
        }
    }

    /**
     * The index decides initial visibility: rows 0 to 4 show, later rows start hidden and are
     * toggled by formExpand.
     */
    private void addRiverStationHighestItem(FloodStationModel floodStationModel, int index)
    {
        RiverStationItem item = new RiverStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            item.itemLayout.setVisibility(View.GONE);
        llRiverStationHighestForm.addView(item.itemLayout);
        listRiverStationHighestFormItem.add(item);
    }

    private void addRiverStationWarningItem(FloodStationModel floodStationModel, int index)
    {
        RiverStationItem item = new RiverStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            item.itemLayout.setVisibility(View.GONE);
        llRiverStationWarningForm.addView(item.itemLayout);
        listRiverStationWarningFormItem.add(item);
    }

    private void addRiverStationGuaranteeItem(FloodStationModel floodStationModel, int index)
    {
        RiverStationItem item = new RiverStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            item.itemLayout.setVisibility(View.GONE);
        llRiverStationGuaranteeForm.addView(item.itemLayout);
        listRiverStationGuaranteeFormItem.add(item);
    }

    private void addReservoirStationControlItem(FloodStationModel floodStationModel, int index)
    {
        ReservoirStationItem item = new ReservoirStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            item.itemLayout.setVisibility(View.GONE);
        llReservoirStationControlForm.addView(item.itemLayout);
        listReservoirStationControlFormItem.add(item);
    }

    private void addReservoirStationSRsvrControlCountFItem(FloodStationModel floodStationModel, int index)
    {
        ReservoirStationItem item = new ReservoirStationItem(floodStationModel);
        if (index >= displayFormItemNum)
            item.itemLayout.setVisibility(View.GONE);
        llReservoirStationSRsvrControlCountFForm.addView(item.itemLayout);
        listReservoirStationSRsvrControlCountFFormItem.add(item);
    }

    /**
     * Two shared listeners, one per station type, so every row of the same kind opens the detail
     * screen with the same stationType.
     */
    OnStationClick onRiverStationClick = new OnStationClick(StationModel.STATION_TYPE_RIVER);
    OnStationClick onReservoirStationClick = new OnStationClick(StationModel.STATION_TYPE_RESERVOIR);

    /**
     * Reads the station code and name from two keyed view tags, so any row using it must set
     * R.id.tag_first and R.id.tag_second first.
     */
    private class OnStationClick implements View.OnClickListener
    {
        int stationType = StationModel.STATION_TYPE_RIVER;

        public OnStationClick(int stationType)
        {
            this.stationType = stationType;
        }

        @Override
        public void onClick(View v)
        {
            String stationCode = (String) v.getTag(R.id.tag_first);
            String stationName = (String) v.getTag(R.id.tag_second);

            Intent intent = new Intent(getActivity(), StationDetailActivity.class);
            intent.putExtra("stationType", stationType);
            intent.putExtra("stationCode", stationCode);
            intent.putExtra("stationName", stationName);
            intent.putExtra("byPassStartTime", dateStart);
            intent.putExtra("byPassEndTime", dateEnd);
            startActivity(intent);
        }
    }

    /**
     * One river threshold row; it stores code and name in keyed tags for OnStationClick and prints
     * "-" for every missing value.
     */
    private class RiverStationItem
    {
        public FloodStationModel floodStationModel;
        public LinearLayout itemLayout;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLevel;
        public TextView tvFlow;
        public TextView tvUPZ;

        public RiverStationItem(FloodStationModel floodStationModel)
        {
            this.floodStationModel = floodStationModel;

            itemLayout = (LinearLayout) View.inflate(getActivity(), R.layout.item_flood_river_station, null);
            itemLayout.setClickable(true);
            itemLayout.setTag(R.id.tag_first, floodStationModel.getStcd());
            itemLayout.setTag(R.id.tag_second, floodStationModel.getStnm());
            itemLayout.setOnClickListener(onRiverStationClick);

            tvName = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_name);
            tvTime = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_time);
            tvLevel = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_level);
            tvFlow = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_flow);
            tvUPZ = (TextView) itemLayout.findViewById(R.id.TextView_FloodRiverStationItem_upz);

            String name = floodStationModel.getStnm();
            if (YCTool.isStringNull(name))
                name = "-";
            tvName.setText(name);

            String time = floodStationModel.getTm();
            if (YCTool.isStringNull(time))
                time = "-";
            else
                time = time.substring(5, time.length() - 3);
            tvTime.setText(time);

            Double level = floodStationModel.getZ();
            tvLevel.setText(level == null ? "-" : (BaseData.getZ(level) + ""));

            Double flow = floodStationModel.getQ();
            tvFlow.setText(flow == null ? "-" : (BaseData.getQ(flow) + ""));

            Double upz = floodStationModel.getUpz();
            tvUPZ.setText(upz == null ? "-" : (BaseData.getQ(upz) + ""));
        }
    }

    /**
     * One reservoir row; level comes from getRz, plus a signed change column and inflow/outflow
     * columns.
     */
    private class ReservoirStationItem
    {
        public FloodStationModel floodStationModel;
        public LinearLayout itemLayout;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvLevel;
        public TextView tvDrange;
        public TextView tvFlowIn;
        public TextView tvFlowOut;
        public TextView tvUpz;

        public ReservoirStationItem(FloodStationModel floodStationModel)
        {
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
            tvUpz = (TextView) itemLayout.findViewById(R.id.TextView_FloodReservoirStationItem_upz);

            String name = floodStationModel.getStnm();
            if (YCTool.isStringNull(name))
                name = "-";
            tvName.setText(name);

            String time = floodStationModel.getTm();
            if (YCTool.isStringNull(time))
                time = "-";
            else
                time = time.substring(5, time.length() - 3);
            tvTime.setText(time);

            Double level = floodStationModel.getRz();
            tvLevel.setText(level == null ? "-" : (BaseData.getZ(level) + ""));


            String drange = floodStationModel.getDrange();

            // Empty or null drange shows "-" without a parse attempt.
            if (TextUtils.isEmpty(drange))
            {
                tvDrange.setText("-");
            } else
            {
                try
                {
                    // Double.valueOf throws NumberFormatException on non-numeric text, which the
                    // catch below turns into a black "-".
                    double d  =  Double.valueOf(drange);

                    // The sign picks the colour: positive is red with "+", negative blue with a
                    // "-" prefix, and zero black with no prefix.
                    if (d > 0)
                    {
                        tvDrange.setTextColor(getResources().getColor(R.color.theme_red));
                        tvDrange.setText("+" + BaseData.getZ(d));
                    } else if (d < 0)
                    {
                        tvDrange.setTextColor(getResources().getColor(R.color.theme_blue));
                        tvDrange.setText("-" + BaseData.getZ(Math.abs(d)));
                    } else
                    {
                        tvDrange.setTextColor(getResources().getColor(R.color.text_black));
                        tvDrange.setText(BaseData.getZ(d));
                    }
                } catch (Exception e)
                {
                    tvDrange.setTextColor(getResources().getColor(R.color.text_black));
                    tvDrange.setText("-");
                }

            }


            Double flowIn = floodStationModel.getInq();
            tvFlowIn.setText(flowIn == null ? "-" : (BaseData.getQ(flowIn) + ""));

            Double flowOut = floodStationModel.getOtq();
            tvFlowOut.setText(flowOut == null ? "-" : (BaseData.getQ(flowOut) + ""));

            Double upz = floodStationModel.getUpz();
            tvUpz.setText(upz == null ? "-" : (BaseData.getQ(upz) + ""));
        }
    }

    /**
     * Builds the default window: the end is the next full hour, the start 08:00 of the current
     * day, or of the previous day before noon. At 09:40 the end is 10:00 today and the start 08:00
     * yesterday; at 15:20 the end is 16:00 and the start 08:00 today.
     */
    private void initTime()
    {
        // 计算查询的开始与结束时间
        Calendar c = Calendar.getInstance();
        // The hour for the noon test is read after the calendar switches to GMT+8.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int hours = c.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Adding one hour after zeroing minutes and seconds rounds up to the next hour and rolls
        // into the next day after 23:00.
        c.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, -1);

        // The start steps the calendar back from the end time to the current hour, so at 23:30
        // the end is 00:00 of the next day and the start 08:00 of the current day.
        if (hours < 12)
        {
            c.add(Calendar.DATE, -1);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        } else
        {
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }
    }

    /**
     * Toggles only children from index displayNum on: with 8 rows and displayNum 5, expand 1 shows
     * rows 5 to 7 and expand 0 hides them; rows 0 to 4 are never touched.
     */
    private void formExpand(LinearLayout formLayout, int expand, int displayNum)
    {
        for (int i = displayNum; i < formLayout.getChildCount(); i++)
        {
            View child = formLayout.getChildAt(i);
            child.setVisibility(expand == 0 ? View.GONE : View.VISIBLE);
        }
    }


    //查询重点河道站
    private void getHotspotWithFC()
    {
        // First step of the key river chain: the manager returns the station list, then
        // getqueryHotspotByRiver fetches their latest values for the current window.
        hotspotManager.queryHotspotWithFC(new ViewCallBack()
        {
            @Override
            public void onSuccess()
            {
                ArrayList<StationDetailModel> stationDetailRiverList = hotspotManager.stationDetailRiverList;
                getqueryHotspotByRiver(stationDetailRiverList);
            }

            @Override
            public void onFailure(String errorMsg)
            {
            }
        });

    }

    //通过查询出的重点河道站的测站信息，再次查询实时数据
    private void getqueryHotspotByRiver(final ArrayList<StationDetailModel> stationDetailRiverList)
    {
        // A null list stops the chain, leaving the key river block as it was.
        if (stationDetailRiverList != null)
        {

            // Codes come from getStcd, falling back to getSTCD when that is empty; the same rule
            // is used when reading the results, so lookups match the requested keys.
            ArrayList<String> stcds = new ArrayList<>();
            for (StationDetailModel mode : stationDetailRiverList)
            {
                String stcd = mode.getStcd();
                if (TextUtils.isEmpty(stcd))
                {
                    stcd = mode.getSTCD();
                }
                stcds.add(stcd);
            }
            // Queries with the window fillUI stored just before starting this chain.
            hotspotManager.getqueryHotspotByRiver(stcds, dateStart, dateEnd, new ViewCallBack()
            {
                @Override
                public void onSuccess()
                {
                    HashMap<String, StationDetailRiverZQModel> riverMap = hotspotManager.riverMap;
                    for (StationDetailModel mode : stationDetailRiverList)
                    {
                        String stcd = mode.getStcd();
                        if (TextUtils.isEmpty(stcd))
                        {
                            stcd = mode.getSTCD();
                        }
                        // Stations with no entry in riverMap keep their earlier values; matched
                        // ones get Q, STCD, TM, WPTN and Z copied over.
                        StationDetailRiverZQModel stationDetailRiverZQModel = riverMap.get(stcd);
                        if (stationDetailRiverZQModel != null)
                        {
                            mode.setQ(stationDetailRiverZQModel.getQ());
                            mode.setSTCD(stationDetailRiverZQModel.getSTCD());
                            mode.setTM(stationDetailRiverZQModel.getTM());
                            mode.setWPTN(stationDetailRiverZQModel.getWPTN());
                            mode.setZ(stationDetailRiverZQModel.getZ());

                        }
                    }
                    // Rows are drawn before the pull animation ends, so a pull refresh that
                    // reached this branch finishes only after the key river data is shown.
                    fillUIByHotspotRiver(stationDetailRiverList);
                    stopPullRefresh(0);
                }

                @Override
                public void onFailure(String errorMsg)
                {
                    makeToast(errorMsg);
                    stopPullRefresh(1);
                }
            });
        }

    }


    //填充数据的方法
    private void fillUIByHotspotRiver(ArrayList<StationDetailModel> stationDetailRiverList)
    {
        // Clears earlier rows every time, so repeated refreshes never stack duplicate station
        // rows.
        vHotspotRiverStationForm.setVisibility(View.VISIBLE);
        llHotspotRiverStationForm.removeAllViews();
        listHotspotRiverStationItem = new ArrayList<>();

        if (stationDetailRiverList != null && stationDetailRiverList.size() > 0)
        {
            int count = stationDetailRiverList.size();
            for (int i = 0; i < count; i++)
            {
                StationDetailModel stationDetailModel = stationDetailRiverList.get(i);
                // Resolves to the StationDetailModel overload, which adds to the key river
                // container, not to the highest-level river form.
                addRiverStationHighestItem(stationDetailModel, i);
            }
            btnHotspotRiverStationExpand.setVisibility(count <= displayFormItemNum ? View.GONE : View.VISIBLE);
            btnHotspotRiverStationExpand.setText("▼ 展开全部");
            btnHotspotRiverStationExpand.setTag(0);
            btnHotspotRiverStationExpand.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Button btn = (Button) v;
                    int tag = (int) btn.getTag();
                    if (tag == 0)
                    {
                        btn.setText("▲ 收起");
                        btn.setTag(1);
                        formExpand(llHotspotRiverStationForm, 1, displayFormItemNum);
                    } else
                    {
                        btn.setText("▼ 展开全部");
                        btn.setTag(0);
                        formExpand(llHotspotRiverStationForm, 0, displayFormItemNum);
                    }
                }
            });
        }
    }

    /**
     * Adds key river rows to llHotspotRiverStationForm and listHotspotRiverStationItem, with the
     * same show-five rule as the other forms.
     */
    private void addRiverStationHighestItem(StationDetailModel stationDetailModel, int index)
    {
        HotspotRiverStationItem item = new HotspotRiverStationItem(stationDetailModel);
        if (index >= displayFormItemNum)
            item.itemLayout.setVisibility(View.GONE);
        llHotspotRiverStationForm.addView(item.itemLayout);
        listHotspotRiverStationItem.add(item);
    }


    //重点河流详情的类
    private class HotspotRiverStationItem
    {
        public StationDetailModel stationDetailModel;
        public LinearLayout itemLayout;
        public TextView tvName;
        public TextView tvRvnm;
        public TextView tvTime;
        public TextView tvLevel;
        public TextView tvFlow;

        public HotspotRiverStationItem(final StationDetailModel stationDetailModel)
        {
            this.stationDetailModel = stationDetailModel;

            itemLayout = (LinearLayout) View.inflate(getActivity(), R.layout.item_important_station_water_level_flow, null);
            itemLayout.setClickable(true);
            itemLayout.setTag(R.id.tag_first, stationDetailModel.getStcd());
            itemLayout.setTag(R.id.tag_second, stationDetailModel.getSTNM());
            // Unlike the threshold rows, each row has its own listener and passes the model's own
            // station type and the current window to the detail screen.
            itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), StationDetailActivity.class);
                    intent.putExtra("stationType", stationDetailModel.getStationType());
                    String stationCode = stationDetailModel.getStcd();
                    if (TextUtils.isEmpty(stationCode))
                        stationCode = stationDetailModel.getSTCD();
                    intent.putExtra("stationCode", stationCode);
                    intent.putExtra("stationName", stationDetailModel.getSTNM());
                    intent.putExtra("byPassStartTime", dateStart);
                    intent.putExtra("byPassEndTime", dateEnd);
                    startActivity(intent);
                }
            });

            tvName = (TextView) itemLayout.findViewById(R.id.TextView_important_station_water_name);
            tvRvnm = (TextView) itemLayout.findViewById(R.id.TextView_important_station_rvnm);
            tvTime = (TextView) itemLayout.findViewById(R.id.TextView_important_station_water_time);
            tvLevel = (TextView) itemLayout.findViewById(R.id.TextView_important_station_water_level);
            tvFlow = (TextView) itemLayout.findViewById(R.id.TextView_important_station_water_flow);


            String name = stationDetailModel.getSTNM();
            tvName.setText(TextUtils.isEmpty(name) ? " - " : name);

            String rvnm = stationDetailModel.getRVNM();
            tvRvnm.setText(TextUtils.isEmpty(rvnm) ? " - " : rvnm);

            String time = stationDetailModel.getTM();
            if (YCTool.isStringNull(time))
                time = "-";
            else
                time = time.substring(5, time.length() - 3);
            tvTime.setText(time);

            Double level = stationDetailModel.getZ();
            tvLevel.setText(level == null ? "-" : (BaseData.getZ(level) + ""));

            Double flow = stationDetailModel.getQ();
            tvFlow.setText( (flow == null ? "-" : (BaseData.getQ(flow) + "")));
        }
    }


    //初始化图形产品请求
    private void initCJH()
    {
        graphicProductManager = new GraphicProductManager();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        selectedDay = c.getTime();
        dateFormat_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
        dateFormat_yyyy_MM = new SimpleDateFormat("yyyy-MM");
        // The month key is yyyy-MM of the current time; isInit 1 makes the callback go on to load
        // that day's graphics.
        requestCountInMonthForCJH(1, dateFormat_yyyy_MM.format(selectedDay));

    }

    /**
     * 请求选取的月份图形产品信息
     * isInit: 1，初始化请求
     */
    private void requestCountInMonthForCJH(int isInit, String yearMonth)
    {
        // The manager fills daysHaveGraphics, which the callback reads in handleDayWithGraphics.
        graphicProductManager.getDaysHaveCJHForecast("9", yearMonth, new RequestCountInMonthCallback(isInit));
    }

    /**
     * Carries the isInit flag into the asynchronous success path; a failure only shows a toast and
     * leaves the gallery untouched.
     */
    private class RequestCountInMonthCallback extends ViewCallBack
    {
        int isInit;

        public RequestCountInMonthCallback(int isInit)
        {
            this.isInit = isInit;
        }

        @Override
        public void onSuccess()
        {
            handleDayWithGraphics(isInit);
        }

        @Override
        public void onFailure(String errorMsg)
        {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    //解析含有图形信息的日期，初始化时请求图形信息
    private void handleDayWithGraphics(int isInit)
    {
        List<GraphicCount> daysHaveGraphics = graphicProductManager.daysHaveGraphics;
        if (daysHaveGraphics != null && daysHaveGraphics.size() != 0)
        {
            Date d;
            ArrayList<Date> hasGraphic = new ArrayList<>();
            for (int i = 0; i < daysHaveGraphics.size(); i++)
            {
                GraphicCount element = daysHaveGraphics.get(i);
                String timeStr = element.getDay();
                // Unparseable day strings are skipped; the rest are still collected.
                try
                {
                    d = dateFormat_yyyyMMdd.parse(timeStr);
                    hasGraphic.add(d);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
            if (isInit == 1)
            {
                //初始化调用，将初始化日期赋给变量存储，并请求图形信息
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // The manager's suggested day, in yyyyMMdd form, becomes selectedDay; a failed
                // parse falls back to now in GMT+8.
                String nearDay = graphicProductManager.getInitDay();

                if (YCTool.isStringNull(nearDay))
                    selectedDay = c.getTime();
                else
                {
                    try
                    {
                        selectedDay = dateFormat_yyyyMMdd.parse(nearDay);
                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                        selectedDay = c.getTime();
                    }
                }
                requestGraphicsByDayForCJH();

            }
        }

    }

    //请求当天的图形信息
    private void requestGraphicsByDayForCJH()
    {
        graphicProductManager.getCJHForecastsByDay("9", dateFormat_yyyyMMdd.format(selectedDay), requestGraphicsViewCallBack);
    }

    //图形信息请求回调
    private ViewCallBack requestGraphicsViewCallBack = new ViewCallBack()
    {

        @Override
        public void onSuccess()
        {
            llRainfallForecast.setVisibility(View.VISIBLE);
            fillUICJH();
        }

        @Override
        public void onFailure(String errorMsg)
        {
            llRainfallForecast.setVisibility(View.GONE);
        }
    };

    /**
     * Base address joined with a file's HTMLNAME when the entry carries no imageUrl of its own.
     */
    private final String URL_CJH_FORECAST = "http://203.0.113.1:9999/fhybdd/resources/consoltFileTemp/";

    //填充页面数据
    private void fillUICJH()
    {
        // A null forecast list hides the block; otherwise every usable entry becomes one gallery
        // page.
        ArrayList<String> imageUrls = new ArrayList<>();

        if (graphicProductManager.cjhForecastList == null)
        {
            llRainfallForecast.setVisibility(View.GONE);
        } else
        {
            int listSize = graphicProductManager.cjhForecastList.size();
            for (int i = 0; i < listSize; i++)
            {
                ConsultFileModel cf = graphicProductManager.cjhForecastList.get(i);
                String imageUrl;
                imageUrl = cf.imageUrl;
                if (!TextUtils.isEmpty(imageUrl))
                {
                    imageUrls.add(imageUrl);
                } else
                {
                    // An entry without imageUrl whose name ends in "pdf" is left out, so it gets
                    // no page.
                    if (!cf.getHTMLNAME().endsWith("pdf"))
                    {
                        imageUrls.add(URL_CJH_FORECAST + cf.getHTMLNAME());
                    }
                }
            }

            displayGallery(imageUrls);
        }
    }

    /**
     * Replaces the adapter on each call, shows the first page and rebinds the page dots.
     */
    private void displayGallery(ArrayList<String> Url)
    {
        pager.setAdapter(new ImagePagerAdapter(Url, getActivity()));
        pager.setCurrentItem(0);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
    }

    /**
     * Pages over a list of image URLs; each page loads its image through the shared ImageLoader
     * and opens GraphicActivity when tapped.
     */
    public class ImagePagerAdapter extends PagerAdapter
    {

        List<String> images;
        private Context mContext;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        public ImagePagerAdapter(List<String> images, Context context)
        {
            this.images = images;
            mContext = context;
            // The constructor casts the context to Activity, so it must be built with an Activity,
            // as displayGallery does with getActivity().
            inflater = ((Activity) mContext).getLayoutInflater();
            imageLoader = ImageLoader.getInstance();
        }

        /**
         * Removes the page view that instantiateItem returned as its key object.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container)
        {

        }

        @Override
        public int getCount()
        {
            // One page per URL; an empty list gives an adapter with no pages.
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            // Inflated with the pager as parent but not attached here; addView below attaches it.
            View imageLayout = inflater.inflate(R.layout.item_pager_image_flood, view, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The spinner shows while loading and hides on both success and failure, so a failed
            // image leaves an empty page without a spinner.
            imageLoader.displayImage(images.get(position), imageView, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    switch (failReason.getType())
                    {
                        case IO_ERROR:
                            break;
                        case DECODING_ERROR:
                            break;
                        case NETWORK_DENIED:
                            break;
                        case OUT_OF_MEMORY:
                            break;
                    }

                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    spinner.setVisibility(View.GONE);
                }
            });
            // 启动大图
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Every page opens the same screen with mode 3, without passing the page's
                    // URL.
                    Intent intent = new Intent(mContext, GraphicActivity.class);
                    intent.putExtra("mode", 3);
                    mContext.startActivity(intent);
                }
            });
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No paging state is saved, so the gallery starts fresh after recreation.
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }

    }


    /**
     * Fetches realtime precipitation images for the current window; dateStart, dateEnd and
     * graphicProductManager must already be set, which initTime and initCJH guarantee when called
     * from initData.
     */
    private void getRealtimePPTNProduct()
    {
        final String startString = DateTimeUtil.getDateString(dateStart);
        final String endString = DateTimeUtil.getDateString(dateEnd);

        final int mode = 3;
        graphicProductManager.getRealtimePPTNProduct(mode, startString, endString, new ViewCallBack()
        {
            @Override
            public void onSuccess()
            {
                List<ProductImageModel> productImageModelList = graphicProductManager.productImageModelList;
                final ArrayList<String> Urls = new ArrayList<>();
                if (productImageModelList != null)
                {
                    for (ProductImageModel prodemo : productImageModelList)
                    {
                        String url = prodemo.getUrl();
                        Urls.add(url);
                    }
                }

                // Only the first URL is displayed; further entries are collected but not shown.
                if (Urls != null && Urls.size() > 0)
                {
                    String url = Urls.get(0);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(url, ivRainImage, new SimpleImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {
                            // The image stays hidden until loading completes, and stays hidden on
                            // failure.
                            ivRainImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            ivRainImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            ivRainImage.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg)
            {
            }
        });
    }


}
