/*
 * Station picker list whose content and click behaviour both depend on the "mode" Intent extra.
 * onCreate picks one of two StationManager queries, and each success callback reads
 * manager.stations and hands it to MyAdapter. Tapping a row either opens
 * StationIntervalCompareActivity directly, or first requests storage permission and then opens
 * StationApprovalActivity, falling back to a settings dialog when the permission is permanently
 * refused. The mode field is read both at load time and inside each row's click handler, so it
 * must stay fixed for the life of the activity.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

import java.util.List;

public class HistoricalPeriodActivity extends BaseActivity{

    /**
     * Values accepted in the "mode" extra. Any other value, including the default 0, loads nothing
     * and leaves the list empty.
     */
    public static final int MODE_SELECTOR_ZQ_HISTORICAL =1;
    public static final int MODE_SELECTOR_RR_APPROVAL =2;
    int mode = 0;
    StationManager manager;
    ListView lvList;
    String[] historicalSTNM={"城陵矶","沙市","监利","石首","莲花塘","九江","宜昌","枝城","螺山","安庆","黄石港",};
    String[] historicalSTCD={"61512000","60108300","60110500","60109400","60111200","60113400","60107300","60107400","60111300","60114700","60112900",};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_period);
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        String title = intent.getStringExtra("title");
        initTitlebar(title,true);
        manager = new StationManager();
        lvList = (ListView) findViewById(R.id.lv_list);
        if (mode == MODE_SELECTOR_ZQ_HISTORICAL){
            queryHistoryList();
        }else if (mode == MODE_SELECTOR_RR_APPROVAL){
            stschemefile();
        }
    }

    public void stschemefile() {
        // The progress dialog is shown before the request and hidden in both callbacks, so it
        // never outlives the call. The failure message is dropped and no toast is shown.
        progressShow("正在请求数据",true);
        manager.stschemefile(new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The result comes from the manager's shared field rather than a callback
                // argument, so it is only valid inside onSuccess.
                List<StationBaseModel> stations = manager.stations;
                lvList.setAdapter(new MyAdapter(stations));
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    public void queryHistoryList() {
        progressShow("正在请求数据",true);
        manager.queryHistoryList(new ViewCallBack() {
            @Override
            public void onSuccess() {
                // This follows the same pattern as stschemefile: each successful query replaces
                // any previous adapter with a fresh one.
                List<StationBaseModel> stations = manager.stations;
                lvList.setAdapter(new MyAdapter(stations));
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    /**
     * Adapter over the station list. getItem returns the position itself rather than a model, so
     * callers must index stations directly.
     */
    class MyAdapter extends BaseAdapter {

        List<StationBaseModel> stations;

        public MyAdapter(List<StationBaseModel> stations){
            this.stations = stations;
        }

        @Override
        public int getCount() {
            return stations.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without reusing convertView, so each row gets
            // its own click listener bound to that row's station.
            View view = View.inflate(mActivity, R.layout.item_station_favorite, null);
            TextView text1 = (TextView)view.findViewById(R.id.text1);
            TextView text6 = (TextView)view.findViewById(R.id.text6);
            ImageView imageView = (ImageView)view.findViewById(R.id.iv_favorite);
            // The favorite icon from the shared row layout is hidden but still takes up space,
            // because it is INVISIBLE rather than GONE.
            imageView.setVisibility(View.INVISIBLE);
            StationBaseModel station = stations.get(position);
            //取出站点名称和站点编码
            String stcd =  station.getStcd();
            String stnm = station.getStnm();
            // stationType is forwarded only in compare mode; approval mode sends just the name and
            // code.
            int stationType = station.getStationType();
            text1.setText(stnm);
            text6.setText(stcd);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mode == MODE_SELECTOR_ZQ_HISTORICAL){
                        Intent intent = new Intent(mActivity, StationIntervalCompareActivity.class);
                        intent.putExtra("stationName", stnm);
                        intent.putExtra("stationCode", stcd);
                        intent.putExtra("stationType", stationType);
                        startActivity(intent);
                    }else if (mode == MODE_SELECTOR_RR_APPROVAL){
                        // Storage permission is requested on every tap. StationApprovalActivity
                        // starts in hasPermission whatever isAll is, so a partial grant also
                        // proceeds.
                        XXPermissions.with(mActivity)
                                .permission(Permission.Group.STORAGE)
                                .request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        Intent intent = new Intent(mActivity, StationApprovalActivity.class);
                                        intent.putExtra("stationName", stnm);
                                        intent.putExtra("stationCode", stcd);
                                        startActivity(intent);
                                    }
                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {
                                        if (quick) {// 如果是被永久拒绝就跳转到应用权限系统设置页面
                                            showPermissionsDialog();
                                        } else {
                                            makeToast("获取文件访问权限失败");
                                        }
                                    }
                                });
                    }
                }
            });
            return view;
        }
    }

    /**
     * Dialog shown after a permanent denial. Its right button dismisses the dialog and sends the
     * user to the app's system permission settings, which is the only way to grant the permission
     * again.
     */
    private void showPermissionsDialog() {
        YCDialog ycDialog = new YCDialog(mActivity);
        ycDialog.setTitleAndMessage("提示","被永久拒绝授权，请手动授予文件访问权限");
        ycDialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到应用设置界面
                ycDialog.dismiss();
                XXPermissions.gotoPermissionSettings(mActivity);
            }
        });
        ycDialog.setRightButtonText("确定");
        ycDialog.show();
    }

}
