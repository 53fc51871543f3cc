/*
 * Lists the inspection teams that were active in a time window ending at the next full hour and
 * opens a team's detail screen with the device's position. onActivityCreated works out the window
 * in initTime and then asks InspectionManager for the teams, and the reply is shown through a
 * SimpleAdapter. Clicking a team first makes sure its location is cached in
 * inspectionTeamLocations, fetching it once if needed, and then starts InspectionTeamActivity.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Activity.InspectionIndexActivity;
import com.dalbevex.hydrology.Activity.InspectionTeamActivity;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionTeamModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class InspectionTeamFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    InspectionIndexActivity inspectionActivity;

    ListView lvPopInspectionTeam;
    ListAdapter inspectionTeamAdapter;

    InspectionManager inspectionManager;
    /**
     * A cache keyed by the team id as a String, so each team's location is fetched from the server
     * at most once for each fragment instance.
     */
    Map<String, Object> inspectionTeamLocations;

    Date dateStart, dateEnd;

    /**
     * The default position used until onGetMyLocationSuccess replaces it; it is passed to
     * InspectionTeamActivity as myLoc.
     */
    LatLng myLoc = new LatLng(30.616514, 114.31321);

    public InspectionTeamFragment() {
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_inspection_team;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        inspectionActivity = (InspectionIndexActivity) getActivity();

        initTitlebar("巡查组");
        btnTitlebarBack.setVisibility(View.VISIBLE);
        btnTitlebarBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        inspectionTeamLocations = new HashMap<>();
        inspectionManager = new InspectionManager(getActivity());
        lvPopInspectionTeam = (ListView) findViewById(R.id.ListView_InspectionGroupList);
        lvPopInspectionTeam.setOnItemClickListener(this);

        initTime();
        requestInspectionTeam();
    }

    /**
     * 获取时间区间
     */
    private void initTime() {
        Calendar c = Calendar.getInstance();
        // The window is computed in GMT+8, whatever the device's time zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.MINUTE, 0); // 将分钟、秒置零
        c.set(Calendar.SECOND, 0);
        // Minutes and seconds are cleared and one hour is added, so the end is the next full hour:
        // 14:25 becomes 15:00. At 23:25 the end rolls over to 00:00 of the next day.
        c.add(Calendar.HOUR_OF_DAY, 1); // 加1小时
        dateEnd = c.getTime();
        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.DAY_OF_MONTH, -1); // 日期减1
        // The start is 08:00 of the day before. A 15:00 end on day D gives 08:00 on D-1, and so
        // does a 00:00 end on D+1 (the added hour is taken back first).
        c.set(Calendar.HOUR_OF_DAY, 8); // 从8点开始
        dateStart = c.getTime();
    }

    /**
     * 获取当前时间段的组列表
     */
    private void requestInspectionTeam() {
        inspectionManager.getInspectionTeams(dateStart, dateEnd, new ViewCallBack() {
            @Override
            public void onSuccess() {
                fillInspectionTeamList();
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        });
    }

    /**
     * 填充组列表
     */
    private void fillInspectionTeamList() {
        List<Map<String, Object>> listDataInspectionTeam = new ArrayList<>();
        for (int i = 0; i < inspectionManager.inspectionTeamModelList.size(); i++) {
            InspectionTeamModel data = inspectionManager.inspectionTeamModelList.get(i);
            Map<String, Object> map = new HashMap<>();
            String teamName = data.getTeamName();
            // Empty names are replaced with placeholders so no row shows a blank cell.
            if (YCTool.isStringNull(teamName)) {
                teamName = "巡查组";
            }
            map.put("teamName", teamName);
            String leaderName = data.getLeaderUsername();
            if (YCTool.isStringNull(leaderName)) {
                leaderName = "-";
            }
            map.put("leaderName", leaderName);
            Integer eventCount = data.getEventCount();
            // The count is turned into a String for SimpleAdapter, and a missing count shows as
            // "-".
            map.put("eventCount", eventCount == null ? "-" : "" + eventCount);
            // The model itself is stored in the row map under this key so that onItemClick can get
            // it back; SimpleAdapter binds only the three text keys.
            map.put("InspectionTeamModel", data);

            listDataInspectionTeam.add(map);
        }

        inspectionTeamAdapter = new SimpleAdapter(getActivity(), listDataInspectionTeam, R.layout.item_inspection_map_team,
                new String[]{"teamName", "leaderName", "eventCount"},
                new int[]{R.id.TextView_InspectionTeamItem_teamName, R.id.TextView_InspectionTeamItem_leaderName, R.id.TextView_InspectionTeamItem_eventCount});
        lvPopInspectionTeam.setAdapter(inspectionTeamAdapter);
    }

    /**
     * 更新我的位置
     * @param bdLocation 定位结果
     */
    public void onGetMyLocationSuccess(BDLocation bdLocation) {
        myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
    }

    /**
     * 点击巡查组触发事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The list has no header view, so the position maps straight to the adapter's row map.
        Map<String, Object> map = (Map<String, Object>) inspectionTeamAdapter.getItem(position);
        InspectionTeamModel model = (InspectionTeamModel) map.get("InspectionTeamModel");
        moveToInspectionTeam(model);
    }

    private void moveToInspectionTeam(final InspectionTeamModel model) {
        final Integer itId = model.getItId();

        final String leaderUsername = model.getLeaderUsername();
        final Integer leaderUid = model.getLeaderUid();

        // Teams without an id or a leader name are ignored without any message.
        if (itId == null || TextUtils.isEmpty(leaderUsername)) {
            return;
        }

        // The cached map is only checked for presence here; the intent below carries the ids and
        // myLoc, not the location.
        Map<String, Object> result = (Map<String, Object>) inspectionTeamLocations.get(itId + "");
        if (result == null) {
            progressShow("正在查询巡查组位置", true);
            inspectionManager.getInspectionTeamLocation(itId, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    progressHide();
                }

                @Override
                public void onSuccess(Object extendData) {
                    super.onSuccess(extendData);
                    Map<String, Object> resultData = (Map<String, Object>) extendData;
                    // The location is cached first, so the recursive call takes the else branch
                    // and opens the team screen.
                    inspectionTeamLocations.put(itId + "", resultData);

                    moveToInspectionTeam(model);
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressHide();
                    makeToast(errorMsg);
                }
            });
        } else {
            Intent it = new Intent(getActivity(), InspectionTeamActivity.class);
            it.putExtra("itId", itId);
            it.putExtra("leaderUsername", leaderUsername);
            it.putExtra("leaderUid", leaderUid);
            it.putExtra("myLoc", myLoc);
            startActivity(it);
        }
    }
}
