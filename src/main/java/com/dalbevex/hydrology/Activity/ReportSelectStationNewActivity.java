/*
 * Lets the user pick one station from a list of ReportAuthStModel entries and hands the choice
 * back to the calling screen. The list comes from the "reportAuthStList" intent extra when the
 * caller supplies it; otherwise getAuthSt fetches it through ReportManager and reads it from the
 * manager once the request succeeds. Either way initData then binds the list to the ListView and
 * installs a click handler. That handler returns the chosen model with result code 100 and closes
 * the activity.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.ReportAuthStModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;

/**
 * 选择报汛测站
 */
public class ReportSelectStationNewActivity extends BaseActivity{

    /**
     * Created in initUI; its reportAuthStList field is only read after getAuthSt reports success.
     */
    ReportManager reportManager;

    ListView listView;

    /**
     * Shared by initData, the click listener and the adapter, which all use the same list
     * reference, so adapter positions index straight into this list.
     */
    ArrayList<ReportAuthStModel> reportAuthStList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_select_station);
        initUI();
    }

    private void initUI(){
        reportManager = new ReportManager();
        // A null extra means the caller passed no list, which sends initUI down the network path
        // instead.
        reportAuthStList = (ArrayList<ReportAuthStModel>) getIntent().getSerializableExtra("reportAuthStList");
        initTitlebar("选择报汛测站",true);
        listView = (ListView)findViewById(R.id.dialog_list);

        if(reportAuthStList!=null){
            initData();
        }else{
            getAuthSt();
        }
    }

    public void  getAuthSt(){
        progressShow("正在加载数据",true);
        reportManager.getAuthSt( new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                // If the manager still holds null after success, nothing is bound and the list
                // stays empty; onFailure likewise only hides the progress dialog and shows no
                // message.
                reportAuthStList = reportManager.reportAuthStList;
                if(reportAuthStList!=null) {
                    initData();
                }
            }

            @Override
            public void onFailure(String error) {
                progressHide();
            }

        } );
    }

    private void initData() {
        DialogSelectStationAdapter adapter = new DialogSelectStationAdapter(reportAuthStList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes this list directly because the adapter was built from
                // the same list in the same order.
                ReportAuthStModel reportAuthStModel = reportAuthStList.get(position);
                //设置返回数据
                Intent intent = new Intent();
                intent.putExtra("reportAuthStModel", reportAuthStModel);
                // The caller must check result code 100 and read the model under the key
                // "reportAuthStModel".
                setResult(100, intent);
                //关闭Activity
                mActivity.finish();
            }
        });
    }

    class DialogSelectStationAdapter extends BaseAdapter {

        private ArrayList<ReportAuthStModel> reportAuthStList;

        public DialogSelectStationAdapter(ArrayList<ReportAuthStModel> reportAuthStList) {
            this.reportAuthStList = reportAuthStList;
        }

        @Override
        public int getCount() {
            return reportAuthStList.size();
        }

        @Override
        public Object getItem(int postion) {
            // Returns the position boxed as an Integer rather than the model, so code wanting the
            // model must index the list.
            return postion;
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and convertView is ignored, so the
            // YCViewHolder lookups always run on a new view.
            View view = View.inflate(mActivity, R.layout.item_dialog_select_station, null);
            TextView tvStnm = (TextView) YCViewHolder.get(view, R.id.tv_stnm);
            TextView tvSttpnm = (TextView) YCViewHolder.get(view, R.id.tv_sttpnm);
            //设置箭头为 ->
            View viewArrow = (View) YCViewHolder.get(view, R.id.view_arrow);
            viewArrow.setVisibility(View.VISIBLE);
            //赋值Model
            ReportAuthStModel reportAuthStModel = reportAuthStList.get(postion);
            String stnm = reportAuthStModel.stnm;
            String sttpnm = reportAuthStModel.stcd;
            // Null or empty values show " - "; a non-empty stcd such as "A1" is shown as "(A1)" in
            // 12sp text.
            tvStnm.setText(TextUtils.isEmpty(stnm) ? " - " : stnm);
            tvSttpnm.setText(TextUtils.isEmpty(sttpnm) ? " - " : "(" + sttpnm + ")");
            tvSttpnm.setTextSize(12);
            return view;
        }
    }

}
