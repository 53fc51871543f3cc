/*
 * Lists the stations behind an area rainfall figure, one row per AreaRainDetailDataModel. Each row
 * shows the station name, the station code in parentheses and the precipitation in mm.
 */
package com.dalbevex.hydrology.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Model.AreaRainDetailDataModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCViewHolder;

import java.util.List;

public class AreaSTCDAdater extends BaseAdapter {

    /**
     * Keeps the caller's list by reference. getCount and getView read it directly, so it must not
     * be null.
     */
    public AreaSTCDAdater(Activity mActivity, List<AreaRainDetailDataModel> rainDetailList) {
        super();
        this.mActivity = mActivity;
        this.rainDetailList = rainDetailList;
    }

    private Activity mActivity;
    private List<AreaRainDetailDataModel> rainDetailList;


    @Override
    public int getCount() {
        return rainDetailList.size();
    }

    @Override
    public Object getItem(int i) {
        return rainDetailList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the view argument is not reused, so every field
        // below is set fresh.
        View convertView = View.inflate(mActivity, R.layout.item_area_stcd, null);

        TextView STCDName = YCViewHolder.get(convertView, R.id.TextView_STCDName);
        TextView TextView_STCD = YCViewHolder.get(convertView, R.id.TextView_STCD);
        TextView TextView_Precipitation = YCViewHolder.get(convertView, R.id.TextView_Precipitation);

        AreaRainDetailDataModel areaRainDetailDataModel = rainDetailList.get(i);

        String stnm = areaRainDetailDataModel.getSTNM();
        // A null or empty name or code is replaced by a dash, so an entry with no code reads
        // "(-)".
        if (TextUtils.isEmpty(stnm)) {
            stnm = "-";
        }
        STCDName.setText(stnm);

        String stcd = areaRainDetailDataModel.getSTCD();
        if (TextUtils.isEmpty(stcd)) {
            stcd = "-";
        }
        TextView_STCD.setText("(" + stcd + ")");

        Double drp = areaRainDetailDataModel.getDRP();
        // Number formatting is left to BaseData.getRainP; only the unit suffix is added here.
        String drpStr = BaseData.getRainP(drp);
        TextView_Precipitation.setText(drpStr + "mm");


        return convertView;
    }
}
