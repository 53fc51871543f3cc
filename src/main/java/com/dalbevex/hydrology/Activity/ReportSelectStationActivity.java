/*
 * Lets the user pick one reporting station from the category given by the "tcid" extra and returns
 * it to the caller. getTMSTs loads the stations through ReportManager, and initData binds them to
 * the list once the load succeeds. A tap returns the chosen ReportTmstModel under
 * "selectReportTmst" with result code 100, then closes the screen.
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
import com.dalbevex.hydrology.Model.Report.OldCode.ReportTmstItemModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportTmstModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;

public class ReportSelectStationActivity extends BaseActivity {

    // manager
    ReportManager reportManager;

    // UI
    ListView listView;

    // Data
    ArrayList<ReportTmstModel> reportTmstList;
    /**
     * Category id taken from the intent. It is -1 when the extra is missing, and is still passed
     * to getTMSTs.
     */
    int tcid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_select_station);
        initUI();
    }

    private void initUI() {
        reportManager = new ReportManager();

        tcid = getIntent().getIntExtra("tcid", -1);
        String tcName = getIntent().getStringExtra("tcName");
        // tcName goes into the title as given; if the extra is missing, string concatenation
        // prints "null".
        initTitlebar("选择报汛站(" +tcName + ")", true);
        listView = (ListView) findViewById(R.id.dialog_list);

        getTMSTs();
    }

    private void getTMSTs() {
        reportManager.getTMSTs( tcid, new ViewCallBack() {
            @Override
            public void onSuccess() {
                reportTmstList = reportManager.reportTmstList;
                initData();
            }

            // On failure no adapter is set, so the list stays empty and no message is shown.
            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    private void initData() {
        // This runs only after a successful load. The click handler indexes the same list the
        // adapter shows, so position i always maps to the station displayed in that row.
        DialogSelectStationAdapter adapter = new DialogSelectStationAdapter(reportTmstList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                ReportTmstModel reportTmstModel = reportTmstList.get(i);
                Intent intent = new Intent();
                intent.putExtra("selectReportTmst", reportTmstModel);
                // Result code 100, with the station under "selectReportTmst", is what the caller
                // receives.
                setResult(100, intent);
                mActivity.finish();

            }
        });
    }

    class DialogSelectStationAdapter extends BaseAdapter {

        private ArrayList<ReportTmstModel> reportTmstList;

        public DialogSelectStationAdapter(ArrayList<ReportTmstModel> reportTmstList) {
            this.reportTmstList = reportTmstList;
        }

        @Override
        public int getCount() {
            return reportTmstList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View inflate = View.inflate(mActivity, R.layout.item_dialog_select_station, null);

            TextView tvStnm = YCViewHolder.get(inflate, R.id.tv_stnm);
            TextView tvSttpnm = YCViewHolder.get(inflate, R.id.tv_sttpnm);
            TextView tvType = YCViewHolder.get(inflate, R.id.tv_type);
            TextView tvShuiwei = YCViewHolder.get(inflate, R.id.tv_shuiwei);
            TextView tvYuliang = YCViewHolder.get(inflate, R.id.tv_yuliang);

            // Both tags start hidden on each freshly inflated row; each becomes visible only if an
            // item with the matching name is found.
            tvShuiwei.setVisibility(View.GONE);
            tvYuliang.setVisibility(View.GONE);

            ReportTmstModel reportTmstModel = reportTmstList.get(i);
            String stnm = reportTmstModel.getSTNM();
            String sttpnm = reportTmstModel.getSTTPNM();

            ArrayList<ReportTmstItemModel> items = reportTmstModel.getITEMs();
            // Matching uses the exact item name: "水情" shows the water-level tag and "雨情" shows the
            // rainfall tag. Other names are ignored, and a repeated name just sets the tag visible
            // again.
            if (items != null && items.size() > 0) {
                for (ReportTmstItemModel item : items) {
                    String itemnm = item.getITEMNM();
                    if ("水情".equals(itemnm)) {
                        tvShuiwei.setVisibility(View.VISIBLE);
                    } else if ("雨情".equals(itemnm)){
                        tvYuliang.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A null or empty name or type is shown as " - ".
            if (TextUtils.isEmpty(stnm)) stnm = " - ";
            tvStnm.setText(stnm);

            if (TextUtils.isEmpty(sttpnm)) sttpnm = " - ";
            tvSttpnm.setText(sttpnm);

            return inflate;
        }
    }
}
