/*
 * Shows one of two rainfall forecast tables in a SmartTable: the short/medium-range one when the
 * "index" extra is 1, and the extended-range one when it is 2. Each load calls
 * StationForcastingManager with dateTimeStr. On success it reads the result from the manager's
 * dzqjyybBaseMobel field. Every region row is turned into a fastjson object keyed by column field
 * names, parsed into a TableItemDataModel, and shown under columns built from the first row.
 * dateTime is shared state: the server's tm field and the date picker both set it, and getDateStr
 * reads it for day headers, so it must be set before columns are built. Picking a date sets
 * dateTimeStr and reloads through initData.
 */
package com.dalbevex.hydrology.Activity;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.utils.DensityUtils;
import com.dalbevex.hydrology.Manager.StationForcastingManager;
import com.dalbevex.hydrology.Model.forecast.DzqjyybBaseMobel;
import com.dalbevex.hydrology.Model.forecast.DzqjyybMobel;
import com.dalbevex.hydrology.Model.forecast.LjylModel;
import com.dalbevex.hydrology.Model.forecast.RainDataModel;
import com.dalbevex.hydrology.Model.forecast.TableItem;
import com.dalbevex.hydrology.Model.forecast.TableItemDataModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.FloatTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the click listener for the title-bar and time buttons, and the picker's date callback
 * that triggers a reload.
 */
public class TableActivity extends BaseActivity implements View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {

    SmartTable table;
    FloatTimePickerView timePickerView;
    Button btnSelectTime;

    StationForcastingManager manager;

    /**
     * Read from the "index" extra, defaulting to 1; any value other than 1 or 2 leaves the title
     * unset and makes initData load nothing.
     */
    int currentInndex = 1;
    /**
     * Orientation toggle state: 0 means portrait was last requested, 1 means landscape.
     */
    int statue = 0;
    /**
     * Date sent to the manager in yyyy-MM-dd form; it is assigned only in onDoubleTimeSelect, so
     * the first load in onCreate passes whatever it holds before any pick.
     */
    String dateTimeStr;
    /**
     * Base day for the column headers, set from the response's tm or from the picker; getDateStr
     * offsets from it.
     */
    Date dateTime;
    /**
     * Assigned a copy of dateTime at the end of onCreate and after each extended-range load that
     * returns a data list.
     */
    Date lastDateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);

        currentInndex = this.getIntent().getIntExtra("index",1);

        // Sets the library-wide default text size to 15sp in pixels before any table data is
        // assigned.
        FontStyle.setDefaultTextSize(DensityUtils.sp2px(this,15));
        manager = new StationForcastingManager();
        table = (SmartTable)findViewById(R.id.table);

        btnSelectTime = (Button)findViewById(R.id.Button_select_time);
        btnSelectTime.setOnClickListener(this);

        if (currentInndex == 1){
            initTitlebar("短中期降雨预报",true);
        }else if (currentInndex == 2){
            initTitlebar("延伸期降雨预报",true);
        }
        setTitlebarRightButton("切换横屏",this);

        // Year-month-day picker whose selections arrive in onDoubleTimeSelect because this
        // activity registers itself as the listener.
        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setOnTimeSelectListener(this);

        if (currentInndex == 1){
            btnSelectTime.setText("依据时间:");
        }else if (currentInndex == 2){
            btnSelectTime.setText("依据时间:");
        }
        lastDateTime = dateTime;

        initData();
    }

    /**
     * Dispatches on currentInndex; called once from onCreate and again after every accepted date
     * pick.
     */
    private void initData() {
        if (currentInndex == 1){
            getDzqjyyb();
        }else if (currentInndex == 2){
            getYsqjyyb();
        }
    }

    /**
     * 以dateTime为基准偏移index天后按timeFormat格式化
     */
   private String getDateStr(int index,String timeFormat){
        // Formats in the device default time zone, while the day arithmetic below uses a GMT+8
        // calendar.
        SimpleDateFormat outFormat = new SimpleDateFormat(timeFormat);
        Calendar calendar = Calendar.getInstance();
        if (dateTime != null) {
            calendar.setTime(dateTime);
        }
        // Changing the zone after setTime keeps the same instant, so the DATE addition steps over
        // calendar days as counted in GMT+8. For example, index 3 yields the day three days after
        // dateTime.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.add(Calendar.DATE,index);
        Date newDate = calendar.getTime();
        String newDateStr = outFormat.format(newDate);
        return newDateStr;
    }

    /**
     * 短中期降雨预报
     */
    public void getDzqjyyb(){
        progressShow("正在加载列表",true);
        // The callback reads the parsed response from manager.dzqjyybBaseMobel, so the manager
        // must fill that field before it calls onSuccess.
        manager.getDzqjyyb(dateTimeStr, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                DzqjyybBaseMobel dzqjyybBaseMobel = manager.dzqjyybBaseMobel;
                // Any exception thrown while building the table is only logged; the table keeps
                // its previous contents.
                try{
                    fillUI(dzqjyybBaseMobel);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    /**
     * Rebuilds the whole short/medium-range table from the response. Nothing happens for a null
     * model; a null data list only shows a "no data" toast.
     */
    private void fillUI(DzqjyybBaseMobel dzqjyybBaseMobel) {
        if (dzqjyybBaseMobel != null){
            String tm = dzqjyybBaseMobel.tm;
            // A tm longer than 10 characters is treated as "yyyy-MM-dd HH:mm:ss": its first 10
            // characters label the button, and the full string becomes the new dateTime for the
            // headers.
            if (!TextUtils.isEmpty(tm) && tm.length() > 10) {
                btnSelectTime.setText("依据时间:"+tm.substring(0,10));
                try {
                    dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tm);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            } else {
                // A short or null tm is shown as is; string concatenation of null shows the text
                // "null".
                btnSelectTime.setText("依据时间:"+tm);
            }

            List<DzqjyybMobel> dataList = dzqjyybBaseMobel.data;
            if (dataList != null){
                // An empty list still continues below and sets an empty table, clearing the old
                // rows after the toast.
                if (dataList.size() == 0 && !TextUtils.isEmpty(tm) && tm.length() > 10) {
                    makeToast(tm.substring(0,10)+" 没有数据");
                }

                ArrayList<TableItemDataModel> tableItemDataModels = new ArrayList<>();
                ArrayList<Column> columnList = new ArrayList<>();

                for (int i = 0;i < dataList.size();i++){
                    JSONObject jsonObject = new JSONObject();
                    DzqjyybMobel dzqjyybMobel = dataList.get(i);
                    String no = dzqjyybMobel.no;
                    String rgnm = dzqjyybMobel.rgnm;
                    LjylModel ljylModel = dzqjyybMobel.ljyl;
                    List<RainDataModel> rainDataModels = dzqjyybMobel.datas;
                    jsonObject.put("no", TextUtils.isEmpty(no) ? "-" : no);
                    jsonObject.put("ybqy", TextUtils.isEmpty(rgnm) ? "-" : rgnm);

                    // Columns come only from the first row, so every later row is expected to hold
                    // the same number of daily entries.
                    if (i == 0){
                        Column<String> noColumn = new Column<>("序号", "no");
                        noColumn.setFixed(true);
                        Column<String> ybqyColumn = new Column<>("预报区域", "ybqy");
                        ybqyColumn.setFixed(true);
                        columnList.add(noColumn);
                        columnList.add(ybqyColumn);

                        // Each day l becomes a grouped column headed by its date (dateTime plus l
                        // days), with a range sub-column and a tendency sub-column. At most 31
                        // days are shown.
                        for (int l = 0;l < rainDataModels.size();l++){
                            if (l < 31){
                                Column<String> fwColumn = new Column<>("范围", "fw"+l);
                                // Tendency cells hold a value and color pair and are drawn by
                                // MyIDrawFormat instead of as plain text.
                                Column<TableItem> qxzColumn = new Column<>("倾向值","qxz"+l ,new MyIDrawFormat());
                                // Column order follows list order: fixed number and region
                                // columns, then one group per day, then the cumulative column.
                                Column<String> dayColumn = new Column<>(getDateStr(l,"MM月dd日"),fwColumn,qxzColumn);
                                columnList.add(dayColumn);
                            }
                        }
                        Column<TableItem> ljylColumn = new Column<>("累计雨量", "ljyl", new MyIDrawFormat());
                        columnList.add(ljylColumn);
                    }

                    for (int k = 0;k < rainDataModels.size();k++){
                        if (k < 31) {
                            RainDataModel rainDataModel = rainDataModels.get(k);
                            String fw = rainDataModel.fw;
                            String qxz = rainDataModel.qxz;
                            String qxz_ys = rainDataModel.qxz_ys;
                            // Blank fields become "-". For colors, "-" tells MyIDrawFormat to skip
                            // the background fill.
                            jsonObject.put("fw" + k, TextUtils.isEmpty(fw) ? "-" : fw);

                            JSONObject jsonqxz = new JSONObject();
                            jsonqxz.put("value", TextUtils.isEmpty(qxz) ? "-" : qxz);
                            jsonqxz.put("color", TextUtils.isEmpty(qxz_ys) ? "-" : qxz_ys);

                            // Keys "fw"+k and "qxz"+k match the field names given to the columns
                            // above, so row k's values land under day k.
                            jsonObject.put("qxz"+k,jsonqxz);
                        }
                    }

                    // Reads ljyl without a check for null.
                    String d = ljylModel.d;
                    String ys = ljylModel.ys;

                    JSONObject jsonljyl = new JSONObject();
                    jsonljyl.put("value", TextUtils.isEmpty(d) ? "-" : d);
                    jsonljyl.put("color", TextUtils.isEmpty(ys) ? "-" : ys);
                    jsonObject.put("ljyl",jsonljyl);
                    // Serializing the JSON and parsing it back yields a typed TableItemDataModel
                    // whose fields are found by these same keys.
                    TableItemDataModel tableItemDataModel = JSONObject.parseObject(jsonObject.toString(),TableItemDataModel.class);
                    tableItemDataModels.add(tableItemDataModel);
                }
                TableData<TableItemDataModel> tableData = new TableData<TableItemDataModel>("", tableItemDataModels, columnList);
                // Odd rows (1, 3, …) get the table_item_bg color. Even rows return 0, which as an
                // Android color int is fully transparent.
                ICellBackgroundFormat<CellInfo> backgroundFormat = new BaseCellBackgroundFormat<CellInfo>() {

                    @Override
                    public int getBackGroundColor(CellInfo cellInfo) {
                        if (cellInfo.row%2 == 1) {
                            return ContextCompat.getColor(mActivity, R.color.table_item_bg);
                        }
                        return 0;
                    }
                };
                // The config is reapplied on every load, just before the new data is set, so
                // headers, striping and hidden sequence bars stay the same across reloads.
                TableConfig tableConfig = table.getConfig();
                tableConfig.setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.whitesmoke)));
                tableConfig.setContentCellBackgroundFormat(backgroundFormat);
                tableConfig.setShowXSequence(false);
                tableConfig.setShowYSequence(false);
                tableConfig.setShowTableTitle(false);
                table.setTableData(tableData);
            }else {
                if (!TextUtils.isEmpty(tm) && tm.length() > 10) {
                    makeToast(tm.substring(0,10)+" 没有数据");
                }
            }
        }
    }

    /**
     * Draws a TableItem cell as an optional solid fill in its color, with its value centered in
     * gray 15sp text. Both measure methods return 0.
     */
    class MyIDrawFormat implements IDrawFormat<TableItem> {

        public MyIDrawFormat() {
        }

        @Override
        public int measureWidth(Column<TableItem> column, int position, TableConfig config) {
            return 0;
        }

        @Override
        public int measureHeight(Column<TableItem> column, int position, TableConfig config) {
            return 0;
        }

        @Override
        public void draw(Canvas c, Rect rect, CellInfo<TableItem> cellInfo, TableConfig config) {
            Paint paint = config.getPaint();
            TableItem tableItem = cellInfo.data;
            String color = tableItem.color;
            String value = tableItem.value;

            // Any color other than "-" must be a string that Color.parseColor accepts, such as
            // "#RRGGBB". Otherwise parseColor throws while drawing.
            if (!"-".equals(color)){
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor(color));
                c.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
            }

            // A separate Paint keeps the text style apart from the shared config paint, which was
            // just given the fill color.
            Paint paint3 = new Paint();//建立画笔
            paint3.setStyle(Paint.Style.FILL);
            paint3.setStrokeWidth(5);//设置线条的宽度
            paint3.setColor(Color.parseColor("#636363"));//设置文字颜色
            //设置字体大小
            paint3.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
            paint3.setTextAlign(Paint.Align.CENTER);//设置文字在中间显示

            String text= value;
            //计算文字高度
            Paint.FontMetrics fontMetrics=paint3.getFontMetrics();
            float fontHeight=fontMetrics.bottom - fontMetrics.top;
            //计算偏移量
            float textBaseY = fontHeight / 2 - fontMetrics.bottom;
            //真正的基线位置=中心位置+偏移量
            float finalY=rect.centerY()+textBaseY;
            c.drawText(text, rect.centerX(), finalY, paint3);
        }
    }

    @Override
    public void onClick(View v) {
        // The title-bar button switches between requesting landscape and portrait and relabels
        // itself with the opposite action.
        if (v == btnTitlebarRight){

            if (statue == 0){
                setTitlebarRightButton("切换竖屏",this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                statue = 1;
            }else {
                setTitlebarRightButton("切换横屏",this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                statue = 0;
            }
        }else if (v == btnSelectTime){
            // The picker opens at the current base date, which may already have been replaced by
            // the server's tm.
            timePickerView.setTimeStart(dateTime);
            timePickerView.show();
        }
    }

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        // For the short/medium-range table, a date after the current moment is rejected with a
        // toast and no reload. Extended-range picks are accepted unchecked.
        if (currentInndex == 1){
            long dateNow = new Date().getTime();
            long dateSel = dateStart.getTime();
            if (dateSel > dateNow){
                makeToast("选择时间不能超过今天，请重新选择。");
                return;
            }
            dateTime  = dateStart;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Only the day part is sent, so the server gets the picked date without a time.
            dateTimeStr = sdf.format(dateStart);
            btnSelectTime.setText("依据时间:"+ dateTimeStr);
        }else if (currentInndex == 2){
            dateTime  = dateStart;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateTimeStr = sdf.format(dateStart);
            btnSelectTime.setText("依据时间:"+ dateTimeStr);
        }
        initData();
    }

    /**
     * 延伸期降雨预报
     */
    private void getYsqjyyb() {
        progressShow("正在加载列表",true);
            manager.getYsqjyyb(dateTimeStr, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                DzqjyybBaseMobel dzqjyybBaseMobel = manager.dzqjyybBaseMobel;

                // Unlike fillUI, the model is used here without a null check.
                String tm = dzqjyybBaseMobel.tm;
                if (!TextUtils.isEmpty(tm) && tm.length() > 10) {
                    btnSelectTime.setText("依据时间:"+tm.substring(0,10));
                    try {
                        dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tm);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    btnSelectTime.setText("依据时间:"+tm);
                }

                List<DzqjyybMobel> dzqjyybList = dzqjyybBaseMobel.data;

                try{
                    if (dzqjyybList != null){
                        if (dzqjyybList.size() == 0 && !TextUtils.isEmpty(tm) && tm.length() > 10) {
                            makeToast(tm.substring(0,10)+" 没有数据");
                        }
                        // lastDateTime is updated only after tm has possibly reset dateTime, and
                        // only when a data list came back.
                        lastDateTime = dateTime;
                        fillUIYsqjyyb(dzqjyybList);
                    }else {
                        if (!TextUtils.isEmpty(tm) && tm.length() > 10) {
                            makeToast(tm.substring(0,10)+" 没有数据");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                // Extended-range failures show the server's error text; short/medium-range
                // failures only hide the progress dialog.
                makeToast(errorMsg);
            }
        });
    }

    /**
     * Builds the extended-range table. The number column shows rgcdt, and there is no cumulative
     * column. Each day has one tendency cell, holding rn as the value and bgcolor as the color,
     * nested under a "第N天" header.
     */
    private void fillUIYsqjyyb(List<DzqjyybMobel> dzqjyybList) {
        ArrayList<TableItemDataModel> tableItemDataModels = new ArrayList<>();
        ArrayList<Column> columnList = new ArrayList<>();

        for (int i = 0;i < dzqjyybList.size();i++){
            JSONObject jsonObject = new JSONObject();
            DzqjyybMobel dzqjyybMobel = dzqjyybList.get(i);
            String no = dzqjyybMobel.rgcdt;
            String rgnm = dzqjyybMobel.rgnm;
            List<RainDataModel> rainDataModels = dzqjyybMobel.datas;
            jsonObject.put("no", TextUtils.isEmpty(no) ? "-" : no);
            jsonObject.put("ybqy", TextUtils.isEmpty(rgnm) ? "-" : rgnm);

            if (i == 0){
                Column<String> noColumn = new Column<>("序号", "no");
                noColumn.setFixed(true);
                Column<String> ybqyColumn = new Column<>("预报区域", "ybqy");
                ybqyColumn.setFixed(true);
                columnList.add(noColumn);
                columnList.add(ybqyColumn);

                for (int l = 0;l < rainDataModels.size();l++){
                    if (l < 31){
                        // 延伸期从第8天开始显示
                        int indexShow = l+8;
                        // The header date uses the shifted offset, but the field key keeps the
                        // unshifted l to match the "qxz"+k values filled below.
                        Column<TableItem> dayColumn = new Column<>(getDateStr(indexShow,"MM月dd日"),"qxz"+l ,new MyIDrawFormat());
                        Column<TableItem> titleColumn = new Column<>("第"+indexShow+"天",dayColumn);
                        columnList.add(titleColumn);
                    }
                }
            }

            for (int k = 0;k < rainDataModels.size();k++){
                if (k < 31) {
                    RainDataModel rainDataModel = rainDataModels.get(k);
                    String qxz = rainDataModel.rn;
                    String qxz_ys = rainDataModel.bgcolor;

                    JSONObject jsonqxz = new JSONObject();
                    jsonqxz.put("value", TextUtils.isEmpty(qxz) ? "-" : qxz);
                    jsonqxz.put("color", TextUtils.isEmpty(qxz_ys) ? "-" : qxz_ys);

                    jsonObject.put("qxz"+k,jsonqxz);
                }
            }

            TableItemDataModel tableItemDataModel = JSONObject.parseObject(jsonObject.toString(),TableItemDataModel.class);
            tableItemDataModels.add(tableItemDataModel);
        }
        // The striping and config steps repeat those in fillUI so both tables look alike.
        TableData<TableItemDataModel> tableData = new TableData<TableItemDataModel>("", tableItemDataModels, columnList);
        ICellBackgroundFormat<CellInfo> backgroundFormat = new BaseCellBackgroundFormat<CellInfo>() {

            @Override
            public int getBackGroundColor(CellInfo cellInfo) {
                if (cellInfo.row%2 == 1) {
                    return ContextCompat.getColor(mActivity, R.color.table_item_bg);
                }
                return 0;
            }
        };
        TableConfig tableConfig = table.getConfig();
         tableConfig.setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.whitesmoke)));
        tableConfig.setContentCellBackgroundFormat(backgroundFormat);
        tableConfig.setShowXSequence(false);
        tableConfig.setShowYSequence(false);
        tableConfig.setShowTableTitle(false);
        table.setTableData(tableData);
    }
}
