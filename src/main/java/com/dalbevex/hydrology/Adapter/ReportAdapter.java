/*
 * Lists submitted report records, showing station name, submission time, report kind, review state
 * and smunm in each row. Each row gets its own click listener. That listener opens
 * ReportAddDataActivity in CHECK mode and passes the row's ReportRecordModel as an Intent extra.
 * The record list is read by reference from the constructor argument.
 */
package com.dalbevex.hydrology.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.ReportAddDataActivity;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportRecordModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {

    Activity mActivity;
    ArrayList<ReportRecordModel> reportRecordList;

    public ReportAdapter(Activity activity, ArrayList<ReportRecordModel> reportRecordList) {
        mActivity = activity;

        this.reportRecordList = reportRecordList;
    }

    @Override
    public int getCount() {
        return reportRecordList.size();
    }

    @Override
    public Object getItem(int i) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view = View.inflate(mActivity, R.layout.item_report_record, null);

        TextView text1 = (TextView) YCViewHolder.get(view, R.id.tv_text1);
        TextView text2 = (TextView) YCViewHolder.get(view, R.id.tv_text2);
        TextView text3 = (TextView) YCViewHolder.get(view, R.id.tv_text3);
        TextView text4 = (TextView) YCViewHolder.get(view, R.id.tv_text4);
        TextView text5 = (TextView) YCViewHolder.get(view, R.id.tv_text5);
        text5.setVisibility(View.VISIBLE);

        final ReportRecordModel reportRecordModel = reportRecordList.get(i);

        String stnm = reportRecordModel.getStnm();
        String smtm = reportRecordModel.getSmtm();
        Integer rptp = reportRecordModel.getRptp();
        String smunm = reportRecordModel.getSmunm();
        // An empty or null smunm shows the " - " placeholder, as do the other columns below.
        if (TextUtils.isEmpty(smunm)) {
            smunm = " - ";
        }
        text5.setText(smunm);
        Integer rvst = reportRecordModel.getRvst();

        // TextUtils.isEmpty treats null and "" alike. The time below is trimmed by its last three
        // characters only when it is longer than 16, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
        // HH:mm". A value of 16 characters or fewer shows " - ".
        text1.setText(TextUtils.isEmpty(stnm) ? " - " : stnm);
        //去掉秒
        text2.setText(TextUtils.isEmpty(smtm) || smtm.length() <= 16 ? " - " : smtm.substring(0, smtm.length() - 3));
        //雨情/水情
        text3.setText(" - ");
        // text4 also starts as " - ", so a null or unmatched rptp or rvst keeps the placeholder;
        // for example, rvst 2 shows " - ".
        text4.setText(" - ");
        if (rptp != null) {
            if (rptp == 1) {
                text3.setText("雨情");
            } else if (rptp == 2) {
                text3.setText("水情");
            }

        }

        // Review states -1, 0 and 1 each set both a label and a colour. An unmatched value keeps
        // the layout's default text colour.
        if (rvst != null) {
            if (rvst == -1) {
                text4.setText("待审核");
                text4.setTextColor(mActivity.getResources().getColor(R.color.theme_orange));
            } else if (rvst == 0) {
                text4.setText("未通过");
                text4.setTextColor(mActivity.getResources().getColor(R.color.theme_red));
            } else if (rvst == 1) {
                text4.setText("通过");
                text4.setTextColor(mActivity.getResources().getColor(R.color.theme_green));
            }
        }




        // reportRecordModel is final so the anonymous listener can capture it, which makes each
        // row open its own record.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ReportAddDataActivity.class);
                intent.putExtra("ReportType", ReportAddDataActivity.ReportType.CHECK);
                intent.putExtra("reportRecordModel", reportRecordModel);

                mActivity.startActivity(intent);
            }
        });

        return view;
    }
}
