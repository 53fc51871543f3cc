/*
 * Binds a list of station readings to rows whose layout depends on the station type the adapter
 * was built for: river and ZZ stations share one row layout, and reservoir stations use another.
 * Each getView call fills a summary area and a collapsible detail area, then wires two listeners.
 * The expand button toggles the detail area and records the choice in isExpanded so that it
 * survives redraws. A tap on the summary opens StationDetailActivity with the station code and
 * name, which are carried as view tags. Differences from reference levels and storages are
 * computed by getDifference and coloured by setTextColor.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StationListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater layoutInflater;
	private List<IndexFragmentItemModel> listData;
	/**
	 * Station type constant set by the constructor; it selects the row layout, which fields
	 * getView fills, and the type sent to the detail screen.
	 */
	int TYPE = StationModel.STATION_TYPE_RIVER;

	/**
	 * One flag per position, filled with false for each item present at construction; getView
	 * reads it and OnExpandableButtonClick writes it, both by position.
	 */
	ArrayList<Boolean> isExpanded;
	Resources res;

	/**
	 * Colours are resolved once in the constructor, so setTextColor returns plain ints without a
	 * resource lookup for every row.
	 */
	int colorTextBlack;
	int colorTextRed;
	int colorTextGreen;

	public StationListAdapter(Context c, int type,
			List<IndexFragmentItemModel> listData) {
		this.mContext = c;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.listData = listData;
		this.TYPE = type;
		this.isExpanded = new ArrayList<Boolean>();

		// Every row starts collapsed.
		for (int i = 0; i < this.listData.size(); i++) {
			this.isExpanded.add(false);
		}

		this.res = this.mContext.getResources();
		this.colorTextBlack = res.getColor(R.color.text_black);
		this.colorTextRed = res.getColor(R.color.text_red);
		this.colorTextGreen = res.getColor(R.color.text_green);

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final IndexFragmentItemModel data = listData.get(position);

		// A row layout is inflated on every call instead of reusing convertView, so everything
		// shown in the row has to be restored from data and isExpanded each time.
		if (TYPE == StationModel.STATION_TYPE_RIVER
				|| TYPE == StationModel.STATION_TYPE_ZZ) {
			convertView = layoutInflater.inflate(R.layout.item_index_fragment_river,
					null);
		} else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {
			convertView = layoutInflater.inflate(
					R.layout.item_index_fragment_reservoir, null);
		}

		// The saved expand state is restored before the button is wired, so a row redrawn after
		// scrolling shows the same open or closed detail area and the matching arrow icon.
		boolean expandFlag = isExpanded.get(position);
		LinearLayout llDisplayLayout = YCViewHolder.get(convertView,
				R.id.LinearLayout_IndexFragmentItem_displayLayout);

		Button btnExpand = YCViewHolder.get(convertView,
				R.id.Button_IndexFragmentItem_expand);

		LinearLayout llExpandableLayout = YCViewHolder.get(convertView,
				R.id.LinearLayout_IndexFragmentItem_expandableLayout);
		llExpandableLayout.setVisibility(expandFlag ? View.VISIBLE
				: View.GONE);
		View vIcon = YCViewHolder.get(convertView,
				R.id.View_IndexFragmentItem_expandIcon);
		vIcon.setBackgroundResource(expandFlag ? R.drawable.icon_expand_up
				: R.drawable.icon_expand_down);
		btnExpand.setOnClickListener(new OnExpandableButtonClick(position,
				llExpandableLayout, vIcon));

		// The station code here and the name below travel on the clicked view as tags, and
		// OnItemClick reads them back with the same ids; the name tag is set only when station
		// detail exists, so otherwise the name extra is null.
		llDisplayLayout.setTag(R.id.tag_first, data.getSTCD());
		llDisplayLayout.setOnClickListener(new OnItemClick(data));

		TextView tvName = YCViewHolder.get(convertView,
				R.id.TextView_IndexFragmentItem_stationName);
		TextView tvTime = YCViewHolder.get(convertView,
				R.id.TextView_IndexFragmentItem_time);
		TextView tvRiverName = YCViewHolder.get(convertView,
				R.id.TextView_IndexFragmentItem_riverName);
		TextView tvZ = YCViewHolder.get(convertView,
				R.id.TextView_IndexFragmentItem_Z);
		TextView tvQ1 = YCViewHolder.get(convertView,
				R.id.TextView_IndexFragmentItem_Q1);

		// set station name
		StationDetailModel stationDetail = data.getStationDetailModel();
		if (stationDetail != null) {
			String name = stationDetail.getSTNM();
			llDisplayLayout.setTag(R.id.tag_second, name);
			// The tag keeps the raw name, while the label falls back to a placeholder text when
			// the name is empty.
			if (YCTool.isStringNull(name)) {
				name = "站点名加载中";
			}
			tvName.setText(name);

			String riverName = data.getStationDetailModel().getRVNM();

			if (YCTool.isStringNull(riverName)) {
				riverName = "-";
			}
			tvRiverName.setText(riverName);

		}

		// set time
		String time = data.getTM();
		// Time strings shorter than 19 characters show a dash; longer ones drop the first five and
		// the last three characters, so a 19-character value keeps the 11 characters from index 5
		// to index 15.
		if (YCTool.isStringNull(time) || time.length() < 19) {
			time = "-";
		} else {
			time = time.substring(5, time.length() - 3);
		}
		tvTime.setText(time);

		// set Z Q
		if (TYPE == StationModel.STATION_TYPE_RIVER
				|| TYPE == StationModel.STATION_TYPE_ZZ) {
			
			tvZ.setText(BaseData.getZ(data.getZ()));
			tvQ1.setText(BaseData.getQ(data.getQ()));
			
			// set river station's characteristic Z and Q values
			StationDetailModel stationDetailModel = data
					.getStationDetailModel();
			// Characteristic river values come from the detail model's RiverFcchb; without it,
			// these fields keep whatever the inflated layout holds.
			if (stationDetailModel != null) {
				StationDetailModel.RiverFcchb fcchb = stationDetailModel
						.getRiverFcchb();
				if (fcchb != null) {
					TextView tvWZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_WZ);
					tvWZ.setText(BaseData.getZ(fcchb.getWRZ()));
					TextView tvGZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_GZ);
					tvGZ.setText(BaseData.getZ(fcchb.getGRZ()));
					TextView tvHZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_HZ);
					tvHZ.setText(BaseData.getZ(fcchb.getOBHTZ()));
					TextView tvHZTM = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_HZTM);
					// Each timestamp of a high or low reading is shown with its last nine
					// characters removed, and an empty value shows a dash; the same rule repeats
					// for the three timestamps below.
					String hztm = fcchb.getOBHTZTM();
					if (YCTool.isStringNull(hztm)) {
						hztm = "-";
					} else {
						hztm = hztm.substring(0, hztm.length() - 9);
					}
					tvHZTM.setText(hztm);
					TextView tvLZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_LZ);
					tvLZ.setText(BaseData.getZ(fcchb.getHLZ()));
					TextView tvLZTM = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_LZTM);
					String lztm = fcchb.getHLZTM();
					if (YCTool.isStringNull(lztm)) {
						lztm = "-";
					} else {
						lztm = lztm.substring(0, lztm.length() - 9);
					}
					tvLZTM.setText(lztm);

					TextView tvWQ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_WQ);
					tvWQ.setText(BaseData.getQ(fcchb.getWRQ()));
					TextView tvGQ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_GQ);
					tvGQ.setText(BaseData.getQ(fcchb.getGRQ()));
					TextView tvHQ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_HQ);
					tvHQ.setText(BaseData.getQ(fcchb.getOBMXQ()));
					TextView tvHQTM = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_HQTM);
					String hqtm = fcchb.getOBMXQTM();
					if (YCTool.isStringNull(hqtm)) {
						hqtm = "-";
					} else {
						hqtm = hqtm.substring(0, hqtm.length() - 9);
					}
					tvHQTM.setText(hqtm);
					TextView tvLQ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_LQ);
					tvLQ.setText(BaseData.getQ(fcchb.getHMNQ()));

					TextView tvLQTM = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_LQTM);
					String lqtm = fcchb.getHMNQTM();
					if (YCTool.isStringNull(lqtm)) {
						lqtm = "-";
					} else {
						lqtm = lqtm.substring(0, lqtm.length() - 9);
					}
					tvLQTM.setText(lqtm);

				}
			}
		} else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {
			// reservoir station display
			Double RZ = data.getRZ();
			tvZ.setText(BaseData.getZ(RZ));
			tvQ1.setText(BaseData.getQ(data.getINQ()));
			TextView tvQ2 = YCViewHolder.get(convertView,
					R.id.TextView_IndexFragmentItem_Q2);
			tvQ2.setText(BaseData.getQ(data.getOTQ()));
			TextView tvW = YCViewHolder.get(convertView,
					R.id.TextView_IndexFragmentItem_W);
			Double W = data.getW();
			tvW.setText(BaseData.getW(W));

			StationDetailModel stationDetailModel = data
					.getStationDetailModel();
			if (stationDetailModel != null) {
				StationDetailModel.RsvrFcchb fcchb = stationDetailModel
						.getRsvrFcchb();
				
				if(fcchb != null)
				{
					// The flood control level and storage come from the detail model's
					// current-value getters, not from fcchb as the normal and dead values do.
					Double FSLTDZ = stationDetailModel.getCurrentFSLTDZvalue();
	
					// flood control level
					TextView tvFloodZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_floodZ);
					tvFloodZ.setText(addParentheses(BaseData.getZ(FSLTDZ)));
					TextView tvDistanceFloodZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_distanceFloodZ);
					// This is the current level minus the reference: RZ 10.5 against FSLTDZ 12.0
					// gives -1.5, drawn green, while RZ 12.5 gives 0.5, drawn red.
					Double floodZDis = getDifference(RZ, FSLTDZ);
					tvDistanceFloodZ.setText(BaseData.getZ(floodZDis));
					tvDistanceFloodZ.setTextColor(setTextColor(floodZDis));
	
					// normal level
					Double NORMZ = fcchb.getNORMZ();
					TextView tvNormalZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_normalZ);
					tvNormalZ.setText(addParentheses(BaseData.getZ(NORMZ)));
					TextView tvDistanceNormalZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_distanceNormalZ);
					Double normalZDis = getDifference(RZ, NORMZ);
					tvDistanceNormalZ.setText(BaseData.getZ(normalZDis));
					tvDistanceNormalZ.setTextColor(setTextColor(normalZDis));
	
					// dead level
					Double DDZ = fcchb.getDDZ();
					TextView tvDeadZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_deadZ);
					tvDeadZ.setText(addParentheses(BaseData.getZ(DDZ)));
					TextView tvDistanceDeadZ = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_distanceDeadZ);
					Double deadZDis = getDifference(RZ, DDZ);
					tvDistanceDeadZ.setText(BaseData.getZ(deadZDis));
					tvDistanceDeadZ.setTextColor(setTextColor(deadZDis));
					
					// flood control storage
					Double FSLTDW = stationDetailModel.getCurrentFSLTDWvalue();
					TextView tvFloodW = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_floodW);
					tvFloodW.setText(addParentheses(BaseData.getW(FSLTDW)));
					TextView tvDistanceFloodW = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_distanceFloodW);
					// Storage differences follow the same rule as the level ones, using W instead
					// of RZ and formatting through BaseData.getW.
					Double floodWDis = getDifference(W, FSLTDW);
					tvDistanceFloodW.setText(BaseData.getW(floodWDis));
					tvDistanceFloodW.setTextColor(setTextColor(floodWDis));
	
					// normal storage
					Double NORMW = stationDetailModel.getRsvrNORMW();
					TextView tvNormalW = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_normalW);
					tvNormalW.setText(addParentheses(BaseData.getW(NORMW)));
					TextView tvDistanceNormalW = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_distanceNormalW);
					Double normalWDis = getDifference(W, NORMW);
					tvDistanceNormalW.setText(BaseData.getW(normalWDis));
					tvDistanceNormalW.setTextColor(setTextColor(normalWDis));
	
					// dead storage
					Double DDCP = fcchb.getDDCP();
					TextView tvDeadW = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_deadW);
					tvDeadW.setText(addParentheses(BaseData.getW(DDCP)));
					TextView tvDistanceDeadW = YCViewHolder.get(convertView,
							R.id.TextView_IndexFragmentItem_distanceDeadW);
					Double deadWDis = getDifference(W, DDCP);
					tvDistanceDeadW.setText(BaseData.getW(deadWDis));
					tvDistanceDeadW.setTextColor(setTextColor(deadWDis));
				
				}
			}

		}

		return convertView;
	}

	/**
	 * Wraps a reference value in parentheses to set it apart from the difference shown beside it.
	 */
	private String addParentheses(String srcStr) {
		return "(" + srcStr + ")";
	}

	/**
	 * Returns A minus B, or null when either operand is missing, so a missing reading passes on to
	 * formatting and to the black text colour instead of failing on unboxing.
	 */
	private Double getDifference(Double A, Double B) {
		if (A == null || B == null) {
			return null;
		} else {
			return (A - B);
		}
	}

	/**
	 * Maps a difference to a colour: null gives black, zero or below gives green, and anything
	 * above zero gives red.
	 */
	private int setTextColor(Double v) {
		if (v == null) {
			return colorTextBlack;
		} else {
			return v <= 0 ? colorTextGreen : colorTextRed;
		}
	}

	/**
	 * Holds the row's position and its detail views, so that one click can toggle visibility, swap
	 * the arrow icon and store the new state in isExpanded.
	 */
	private class OnExpandableButtonClick implements View.OnClickListener {
		int position;
		LinearLayout expandableLayout;
		View icon;

		public OnExpandableButtonClick(int position,
				LinearLayout expandableLayout, View icon) {
			this.position = position;
			this.expandableLayout = expandableLayout;
			this.icon = icon;
		}

		@Override
		public void onClick(View v) {
			// Only VISIBLE and GONE are handled; a layout that is INVISIBLE is left unchanged.
			if (expandableLayout.getVisibility() == View.VISIBLE) {
				expandableLayout.setVisibility(View.GONE);
				icon.setBackgroundResource(R.drawable.icon_expand_down);
				isExpanded.set(position, false);
			} else if (expandableLayout.getVisibility() == View.GONE) {
				expandableLayout.setVisibility(View.VISIBLE);
				icon.setBackgroundResource(R.drawable.icon_expand_up);
				isExpanded.set(position, true);
			}
		}

	}

	/**
	 * Captures the row's model so that the detail screen receives it along with the code and name
	 * taken from the clicked view's tags.
	 */
	private class OnItemClick implements View.OnClickListener {
		IndexFragmentItemModel data;

		public OnItemClick(IndexFragmentItemModel data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			String stationCode = (String) v.getTag(R.id.tag_first);
			String stationName = (String) v.getTag(R.id.tag_second);

			Intent intent = new Intent(mContext, StationDetailActivity.class);
			// Any TYPE other than the three known constants falls back to river.
			int type = StationModel.STATION_TYPE_RIVER;
			if (TYPE == StationModel.STATION_TYPE_RIVER) {
				type = StationModel.STATION_TYPE_RIVER;
			} else if (TYPE == StationModel.STATION_TYPE_ZZ) {
				type = StationModel.STATION_TYPE_ZZ;
			} else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {
				type = StationModel.STATION_TYPE_RESERVOIR;
			}
			intent.putExtra("stationType", type);
			intent.putExtra("stationCode", stationCode);
			intent.putExtra("stationName", stationName);
			intent.putExtra("IndexFragmentItemModel", data);
			mContext.startActivity(intent);
		}

	}
}
