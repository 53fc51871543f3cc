/*
 * The fourth main tab ("主菜单"): the entry to the modules whose first screens no other screen
 * opens. Each row starts its module's activity with the extras that activity reads.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalbevex.hydrology.Activity.AreaPrecipitationActivity;
import com.dalbevex.hydrology.Activity.ConsultActivity;
import com.dalbevex.hydrology.Activity.ContactListActivity;
import com.dalbevex.hydrology.Activity.FloodActivity;
import com.dalbevex.hydrology.Activity.HistoricalPeriodActivity;
import com.dalbevex.hydrology.Activity.HotspotActivity;
import com.dalbevex.hydrology.Activity.HotspotNewActivity;
import com.dalbevex.hydrology.Activity.InspectionIndexActivity;
import com.dalbevex.hydrology.Activity.MessageActivity;
import com.dalbevex.hydrology.Activity.NewsIndexActivity;
import com.dalbevex.hydrology.Activity.RainfallLineActivity;
import com.dalbevex.hydrology.Activity.RainfallLiveMapActivityTest;
import com.dalbevex.hydrology.Activity.ReportCheckListActivity;
import com.dalbevex.hydrology.Activity.ReportListActivity;
import com.dalbevex.hydrology.Activity.SettingsActivity;
import com.dalbevex.hydrology.Activity.SimpleListViewActivity;
import com.dalbevex.hydrology.Activity.SingleRainfallActivity;
import com.dalbevex.hydrology.Activity.StationForcastingActivity;
import com.dalbevex.hydrology.Activity.StoreDischargeActivity;
import com.dalbevex.hydrology.Activity.TableActivity;
import com.dalbevex.hydrology.Activity.WaterInformationReportActivity;
import com.dalbevex.hydrology.Activity.XsmtsCountActivity;
import com.dalbevex.hydrology.Activity.XsmtsSortActivity;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;

/**
 * onActivityCreated registers this fragment as the list's click listener and builds the rows from
 * MENU in array order, so a row position indexes MENU directly; the titles and MENU must keep the
 * same order and length.
 */
public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** 菜单项：标题、模块首页、附加参数（键值成对） */
    private static final Object[][] MENU = {
            {"汛情摘要", FloodActivity.class},
            {"重点关注站", HotspotActivity.class},
            {"水文事件", HotspotNewActivity.class},
            {"面雨量", AreaPrecipitationActivity.class},
            {"实况雨量图", RainfallLineActivity.class},
            {"日雨量图", RainfallLiveMapActivityTest.class},
            {"长江委预报", SimpleListViewActivity.class, "TYPE", SimpleListViewActivity.MENU_CJH_FORECAST},
            {"模式预报", SimpleListViewActivity.class, "TYPE", SimpleListViewActivity.MENU_MODE_FORECAST},
            {"预报成果", StationForcastingActivity.class},
            {"降雨预报表", TableActivity.class, "index", 1},
            {"延伸期降雨预报表", TableActivity.class, "index", 2},
            {"供蓄列表", StoreDischargeActivity.class, "mode", StoreDischargeActivity.MODE_STORE},
            {"消落列表", StoreDischargeActivity.class, "mode", StoreDischargeActivity.MODE_DISCHARGE},
            {"历史同期", HistoricalPeriodActivity.class, "mode", HistoricalPeriodActivity.MODE_SELECTOR_ZQ_HISTORICAL, "title", "历史同期"},
            {"测站审批", HistoricalPeriodActivity.class, "mode", HistoricalPeriodActivity.MODE_SELECTOR_RR_APPROVAL, "title", "测站审批"},
            {"巡查", InspectionIndexActivity.class},
            {"数据报送", ReportListActivity.class},
            {"报送审核", ReportCheckListActivity.class},
            {"水情报送", WaterInformationReportActivity.class},
            {"断面查询", XsmtsSortActivity.class},
            {"断面统计", XsmtsCountActivity.class},
            {"单站雨量", SingleRainfallActivity.class},
            {"系统消息", MessageActivity.class},
            {"分析材料", ConsultActivity.class, "mode", 0},
            {"水文新闻", NewsIndexActivity.class},
            {"通讯录", ContactListActivity.class, "orgId", "1", "title", "通讯录"},
            {"设置", SettingsActivity.class},
    };

    /**
     * onActivityCreated looks up ListView_MenuFragment_menu in `layout`, so the resource returned
     * here must contain that list id.
     */
    @Override
    protected int setContentView() {
        return R.layout.fragment_menu;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitlebar("主菜单");
        // Column 0 of each row is cast to String, so a row whose first element is not a String
        // throws ClassCastException when the tab is built.
        String[] titles = new String[MENU.length];
        for (int i = 0; i < MENU.length; i++) {
            titles[i] = (String) MENU[i][0];
        }
        ListView lvMenu = (ListView) layout.findViewById(R.id.ListView_MenuFragment_menu);
        // simple_list_item_1 shows each title as one plain text row; the adapter is given the
        // titles array built above.
        lvMenu.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        lvMenu.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has exactly MENU.length rows, so the position it reports is a valid MENU index.
        Object[] item = MENU[position];
        // Column 1 must be a Class of an activity; any other object fails this cast.
        Intent intent = new Intent(getActivity(), (Class<?>) item[1]);
        // Extras start at index 2 as key/value pairs, and the i + 1 < length test skips a trailing
        // key with no value. For {"历史同期", HistoricalPeriodActivity.class, "mode", X, "title",
        // "历史同期"} (length 6), i = 2 puts mode, i = 4 puts title, and i = 6 stops; two-element rows
        // put no extras.
        for (int i = 2; i + 1 < item.length; i += 2) {
            // Integer values go in as int extras and everything else is cast to String, so "orgId"
            // "1" arrives as a String extra, and a value of any other type (Long, Boolean) would
            // throw ClassCastException.
            if (item[i + 1] instanceof Integer) {
                intent.putExtra((String) item[i], (Integer) item[i + 1]);
            } else {
                intent.putExtra((String) item[i], (String) item[i + 1]);
            }
        }
        startActivity(intent);
    }
}
