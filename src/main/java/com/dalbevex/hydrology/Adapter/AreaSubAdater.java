/*
 * Renders one list row per sub-area: it shows the area name and looks up that area's rainfall
 * record in the manager's map by the QYID. From that record it fills the area precipitation, the
 * station with the highest rainfall and that rainfall, and, when isTime is set, a one-hour time
 * window. Tapping the row's left block opens AreaPrecipitationHydrographActivity with the area id,
 * the name and the dataType given at construction.
 */
package com.dalbevex.hydrology.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.AreaPrecipitationHydrographActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.AreaRainManager;
import com.dalbevex.hydrology.Model.AreaRainDataModel;
import com.dalbevex.hydrology.Model.AreaRainModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AreaSubAdater extends BaseAdapter {

    private Activity mActivity;
    /**
     * The caller's list is kept by reference, so changes to it show after the adapter is told the
     * data changed.
     */
    private List<AreaRainModel> subArea;
    private AreaRainManager areaRainManager;
    /**
     * The time line is only touched when this is true and a rainfall record exists; otherwise
     * tv_TM_time keeps the visibility the layout gives it.
     */
    private boolean isTime = false;
    /**
     * Not used for display; it is forwarded unchanged to the hydrograph screen on click.
     */
    private int dataType;

    public AreaSubAdater(Activity mActivity, List<AreaRainModel> subArea, AreaRainManager areaRainManager, boolean isTime, int dataType) {
        this.mActivity = mActivity;
        this.subArea = subArea;
        this.areaRainManager = areaRainManager;
        this.isTime = isTime;
        this.dataType = dataType;
    }

    @Override
    public int getCount() {
        return subArea.size();
    }

    @Override
    public Object getItem(int position) {
        return subArea.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // call binds a fresh view.
        View convertView = View.inflate(mActivity, R.layout.item_area_subarea, null);
        TextView TextView_AreaPrecipitationActivity_childName = YCViewHolder.get(convertView,
                R.id.TextView_AreaPrecipitationActivity_childName);
        TextView TextView_AreaPrecipitationActivity_areaPrecipitation = YCViewHolder.get(convertView,
                R.id.TextView_AreaPrecipitationActivity_areaPrecipitation);
        TextView TextView_AreaPrecipitationActivity_topStation = YCViewHolder.get(
                convertView, R.id.TextView_AreaPrecipitationActivity_topStation);
        TextView TextView_AreaPrecipitationActivity_topPrecipitation = YCViewHolder
                .get(convertView, R.id.TextView_AreaPrecipitationActivity_topPrecipitation);
        TextView tv_TM_time = YCViewHolder.get(convertView, R.id.tv_TM_time);
        LinearLayout ll_left = YCViewHolder.get(convertView, R.id.ll_left);
        AreaRainModel areaRainModel = subArea.get(position);
        // Captured by the click listener below, which is why they are final locals and not read
        // again at click time.
        final String qyid = areaRainModel.getQYID();
        final String name = areaRainModel.getQYMZ();
        // An area with no entry in the map shows only its name; the precipitation, station and
        // time views keep their layout defaults.
        AreaRainDataModel areaRainDataModel = areaRainManager.areaRainDataModelMap.get(qyid);
        TextView_AreaPrecipitationActivity_childName.setText(areaRainModel
                .getQYMZ());
        if (areaRainDataModel != null) {
            Double P = areaRainDataModel.getP();
            String PString = BaseData.getRainP(P);
            TextView_AreaPrecipitationActivity_areaPrecipitation
                    .setText(PString + "mm");
            String maxStationName = areaRainDataModel.getMAXSTNM();
            // A blank top-station name is shown as "-" so the cell is never empty.
            if (YCTool.isStringNull(maxStationName)) {
                maxStationName = "-";
            }
            TextView_AreaPrecipitationActivity_topStation
                    .setText(maxStationName);
            Double maxP = areaRainDataModel.getMAXP();
            String maxPString = BaseData.getRainP(maxP);
            TextView_AreaPrecipitationActivity_topPrecipitation.setText(maxPString
                    + "mm");
            if (isTime) {
                tv_TM_time.setVisibility(View.VISIBLE);
                String tm = areaRainDataModel.getTM();
                if (TextUtils.isEmpty(tm)){
                    tv_TM_time.setText("-");
                }else {
                    try {
                        // tm must follow "yyyy-MM-dd HH:mm:ss": characters 5–9 give the MM-dd
                        // part, stored in year, and characters 11–12 give the hour.
                        String year = tm.substring(5, 10);
                        String endHour = tm.substring(11, 13);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date currentTime = sdf.parse(tm);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentTime);
                        // The window start is one hour before tm, taken through Calendar so it
                        // rolls over midnight: for hour 00 the start hour is 23 and the label
                        // reads "23时-00时", while the MM-dd part still comes from tm.
                        calendar.add(Calendar.HOUR, -1);
                        Date starttime = calendar.getTime();
                        String format = sdf.format(starttime);
                        String startHour = format.substring(11, 13);
                        tv_TM_time.setText("发生于：" + year + " " + startHour + "时-" + endHour + "时");
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_TM_time.setText("-");
                    }
                }
            }
        }
        ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AreaPrecipitationHydrographActivity.class);
                intent.putExtra("qyid", qyid);
                intent.putExtra("name", name);
                intent.putExtra("dataType", dataType);
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }


}
