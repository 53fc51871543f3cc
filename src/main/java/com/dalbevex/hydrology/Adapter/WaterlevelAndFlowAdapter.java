/*
 * Lists a station's timed water records, one row per element of listData. River and ZZ stations
 * use a river layout, and reservoir stations use a reservoir layout. The constructor splits the
 * list by count: the first size-minus-count positions are forecasts, which read their time from
 * YMDH and get a "-预" suffix, and the rest are measured and read TM. Rows whose isReal flag is not
 * true are hidden, and the trend word sets the trend color. Backgrounds alternate unless the row
 * is the one passed to setSelectItem.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.List;

/***
 * 
 * @Title: WaterlevelAndFlowAdapter
 * @Package com.dalbevex.hydrology.Adapter
 * @Description: 站点水位流量 ListView适配器
 */
public class WaterlevelAndFlowAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	Context mContext;
	/**
	 * 站点类型
	 */
	int stationType;
	/**
	 * 实测时刻
	 */
	int realDataCount = 0;
	/**
	 * 预测时刻
	 */
	int forecastCount = 0;
	/**
	 * View：分组布局
	 */
	LayoutInflater layoutInflater;
	/**
	 * 颜色值
	 */
	Resources res;
	/**
	 * 选择的item项
	 */
	private int selectItem = -1;
	/**
	 * 站点水位流量
	 */
	List<?> listData;

	public WaterlevelAndFlowAdapter(Context context, int staType,
			List<?> listData, int count) {
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.stationType = staType;
		this.listData = listData;
		this.realDataCount = count;
		// Forecasts come first in listData. For example, 10 items with count 7 give forecastCount
		// 3, so positions 0 to 2 are forecasts and 3 to 9 are measured.
		this.forecastCount = listData.size() - count;
		res = mContext.getResources();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// stationType decides both the layout and the class each element is cast to. The list must
		// hold StationDetailRiverZQModel for river and ZZ types and StationDetailReservoirZQModel
		// for reservoirs.
		if (stationType == StationModel.STATION_TYPE_RIVER
				|| stationType == StationModel.STATION_TYPE_ZZ) {
			convertView = layoutInflater.inflate(
					R.layout.item_stationzqfragment_river, null);

			// 时间
			TextView time = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_riverListView_time);
			// 水位
			TextView grade = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_riverListView_level);
			// 流量
			TextView flux = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_riverListView_flow);
			// 趋势
			TextView WPTN = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_riverListView_potential);
			// 流态
			TextView clff = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_riverListView_clff);

			StationDetailRiverZQModel data = (StationDetailRiverZQModel) listData
					.get(position);

			// 时间
			String YMDH;
			if (position < forecastCount)
				YMDH = data.getYMDH();
			else
				YMDH = data.getTM();
			if (YCTool.isStringNull(YMDH)) {
				YMDH = "-";
			} else {
				// Drops the first five and last three characters of the time text, so the text
				// must be at least eight characters long or substring throws.
				YMDH = YMDH.substring(5, YMDH.length() - 3);
			}
			final boolean isForecast = position < forecastCount ? true : false;
			time.setText(new StringBuilder().append(YMDH)
					.append((isForecast ? "-预" : "")).toString());
			time.setTextColor(res.getColor(R.color.text_black));

			// 水位
			String Z = BaseData.getZ(data.getZ());
			grade.setText(Z);

			// 流量
			String Q = BaseData.getQ(data.getQ());
			flux.setText(Q);
			
			//流态
			String MSQNM  = data.getMSQNM();
			// A null or empty flow state shows nothing rather than "-".
			if(TextUtils.isEmpty(MSQNM)){
				MSQNM = "";
			}
			clff.setText(MSQNM);

			// 涨落
			String W = data.getWPTNString();
			WPTN.setText(W);
			// 涨 is shown red, 落 green, and any other trend text black.
			if (W.equals("涨")) {
				WPTN.setTextColor(mContext.getResources().getColor(
						R.color.text_red));
			} else if (W.equals("落")) {
				WPTN.setTextColor(mContext.getResources().getColor(
						R.color.theme_green));
			} else {
				WPTN.setTextColor(mContext.getResources().getColor(
						R.color.text_black));
			}

			final Boolean isReal = data.getIsReal();
			final int VISIBILITY = isReal != null && isReal == true ? View.VISIBLE
					: View.GONE;
			// Only rows whose isReal is exactly true stay visible. Rows with null or false are
			// GONE but still hold their position in the list.
			convertView.setVisibility(VISIBILITY);
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			convertView = layoutInflater.inflate(
					R.layout.item_stationzqfragment_reservoir, null);

			// 时间
			TextView time = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_reservoirListView_time);
			// 水位
			TextView level = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_reservoirListView_level);
			// 入库量
			TextView flowIn = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_reservoirListView_flowIn);
			// 出库量
			TextView flowOut = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_reservoirListView_flowOut);
			// 趋势
			TextView potential = (TextView) YCViewHolder.get(convertView,
					R.id.TextView_StationZQFragment_reservoirListView_potential);

			StationDetailReservoirZQModel item = (StationDetailReservoirZQModel) listData
					.get(position);

			// 时间
			String YMDH;
			if (position < forecastCount)
				YMDH = item.getYMDH();
			else
				YMDH = item.getTM();
			if (YCTool.isStringNull(YMDH))
				YMDH = "-";
			else {
				// Same trimming as the river branch: five leading and three trailing characters
				// are removed.
				YMDH = YMDH.substring(5, YMDH.length() - 3);
			}
			final boolean isForecast = position < forecastCount ? true : false;
			time.setText(new StringBuilder().append(YMDH)
					.append((isForecast ? "-预" : "")).toString());
			time.setTextColor(res.getColor(R.color.text_black));

			// 水位
			String RZ = BaseData.getZ(item.getRZ());
			level.setText(RZ);

			// 入库量
			String INQ = BaseData.getQ(item.getINQ());
			flowIn.setText(INQ);

			// 出库量
			String OTQ = BaseData.getQ(item.getOTQ());
			flowOut.setText(OTQ);

			// 涨落
			String RWPTN = item.getRWPTNString();
			potential.setText(RWPTN);
			// The reservoir trend uses the same color rule as the river trend: red for 涨, green
			// for 落, black otherwise.
			if (RWPTN.equals("涨")) {
				potential.setTextColor(mContext.getResources().getColor(
						R.color.text_red));
			} else if (RWPTN.equals("落")) {
				potential.setTextColor(mContext.getResources().getColor(
						R.color.theme_green));
			} else {
				potential.setTextColor(mContext.getResources().getColor(
						R.color.text_black));
			}

			final Boolean isReal = item.getIsReal();
			final int VISIBILITY = isReal != null && isReal == true ? View.VISIBLE
					: View.GONE;
			convertView.setVisibility(VISIBILITY);
		}

		// 交替背景色
		int colorTransparent = 0x00000000;
		int colorGray = Color.parseColor("#08000000");
		int color = (position % 2 == 0) ? colorGray : colorTransparent;

		// The selected row takes the theme blue in place of the alternating background, which is
		// gray on even positions and clear on odd ones.
		if (position == selectItem) {
			convertView.setBackgroundColor(res.getColor(R.color.theme_blue));
		} else {
			convertView.setBackgroundColor(color);
		}
		return convertView;
	}

	/**
	 * Only stores the position; the highlight appears when the list next calls getView for that
	 * row.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

}
