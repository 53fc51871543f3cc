/*
 * Shows a short menu of forecast items and opens GraphicActivity for the item that is tapped. The
 * "TYPE" intent extra, 5 or 6 and 5 by default, is read before anything else. initType then picks
 * the title, icons and labels, initUI turns those parallel arrays into SimpleAdapter rows, and
 * onItemClick maps the same TYPE plus the row position to a "mode" extra.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimpleListViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ArrayList<Map<String, Object>> listData;
    SimpleAdapter adapter;
    ListView lvList;
    DisplayUtil du;

    /**
     * Read from the intent in onCreate; only 5 and 6 change the menu or respond to clicks.
     */
    int TYPE = 5; //5长江委预报、6模式预报
    public static final int MENU_CJH_FORECAST = 5;  //长江委预报
    public static final int MENU_MODE_FORECAST = 6; //模式预报

    /**
     * Defaults kept when TYPE is neither 5 nor 6; initType replaces both arrays for those two
     * values.
     */
    int[] iconID = new int[]{R.drawable.icon_precipitation_00, R.drawable.icon_precipitation_01};
    String[] iconLabel = new String[]{"面雨量信息", "降雨分布图"};
    // 标题和列表数据（依据不同的TYPE变化）
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Must run before initType and initTitlebar, because both depend on TYPE and the title it
        // sets.
        TYPE = getIntent().getIntExtra("TYPE", MENU_CJH_FORECAST);
        initType();

        du = new DisplayUtil(this);
        initTitlebar(title, true);
        initUI();
        initData();
    }

    /**
     * The two arrays assigned for each type must have equal lengths, since initUI indexes both
     * with the same loop.
     */
    private void initType() {
        if (TYPE == MENU_CJH_FORECAST) {//长江委预报
            title = "长江委预报";
            iconID = new int[]{R.drawable.icon_file, R.drawable.icon_file};
            iconLabel = new String[]{"降雨预报图", "预报数值图"};
        } else if (TYPE == MENU_MODE_FORECAST) {//模式预报
            title = "模式预报";
            iconID = new int[]{R.drawable.icon_file, R.drawable.icon_file, R.drawable.icon_file, R.drawable.icon_file};
            iconLabel = new String[]{"欧洲中心资料", "日本数值资料", "WRF数值资料", "中央气象台"};
        }
    }

    private void initUI() {
        listData = new ArrayList<Map<String, Object>>();
        // Each row is a map whose "img" and "label" keys are bound, through the adapter below, to
        // the icon and label views of item_list_activity.
        for (int i = 0; i < iconID.length; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", iconID[i]);
            map.put("label", iconLabel[i]);

            listData.add(map);
        }

        lvList = (ListView) findViewById(R.id.ListView_ListActivity_list);
        adapter = new SimpleAdapter(this, listData, R.layout.item_list_activity,
                new String[]{"img", "label"},
                new int[]{R.id.ImageView_ListActivityItem_icon, R.id.TextView_ListActivityItem_label});

        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);
    }

    private void initData() {
        fillUI();
    }

    private void fillUI() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the label order set in initType. For TYPE 5 rows 0 and 1 send modes 3
        // and 4; for TYPE 6 rows 0 to 3 send modes 5, 6, 7 and 9.
        if (TYPE == MENU_CJH_FORECAST) {//长江委预报
            if (position == 0) {//降雨预报图
                Intent intent = new Intent(SimpleListViewActivity.this, GraphicActivity.class);
                intent.putExtra("mode", GraphicActivity.MODE_CJH_FORECAST_AREA);
                startActivity(intent);
            } else if (position == 1) {//预报数值图
                Intent intent = new Intent(SimpleListViewActivity.this, GraphicActivity.class);
                intent.putExtra("mode", GraphicActivity.MODE_CJH_FORECAST_DIGIT);
                startActivity(intent);
            }
        } else if (TYPE == MENU_MODE_FORECAST) {//模式预报
            if (position == 0) {//欧洲中心资料
                Intent intent = new Intent(SimpleListViewActivity.this, GraphicActivity.class);
                intent.putExtra("mode", GraphicActivity.MODE_MODE_FORECAST_EC);
                startActivity(intent);
            } else if (position == 1) {//日本数值资料
                Intent intent = new Intent(SimpleListViewActivity.this, GraphicActivity.class);
                intent.putExtra("mode", GraphicActivity.MODE_MODE_FORECAST_JP);
                startActivity(intent);
            } else if (position == 2) {//WRF数值资料
                Intent intent = new Intent(SimpleListViewActivity.this, GraphicActivity.class);
                intent.putExtra("mode", GraphicActivity.MODE_MODE_FORECAST_WRF);
                startActivity(intent);
            } else if (position == 3) {//中央气象台
                Intent intent = new Intent(SimpleListViewActivity.this, GraphicActivity.class);
                intent.putExtra("mode", GraphicActivity.MODE_MODE_FORECAST_NMC);
                startActivity(intent);
            }
        }

    }
}
