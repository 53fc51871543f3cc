/*
 * Shows precipitation rows built from maps, copying the value under each key in from into the view
 * with the matching id in to, so both arrays must have the same length and order. The first column
 * is shown as text, and every later column is parsed as a Double and formatted through
 * BaseData.getP. Rows alternate between two background colours, and the row at selectItem is
 * painted theme blue instead.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCViewHolder;

import java.util.List;
import java.util.Map;

public class StationPrecipitationAdapter extends BaseAdapter {
	
	Context mContext;
	List<Map<String, Object>> mData;
	int resource;
	String[] from;
	int[] to;
	LayoutInflater layoutInflater;
	private int selectItem = -1;
	private TextView[] textViews;

	public StationPrecipitationAdapter(Context c,
			List<Map<String, Object>> data, int resource, String[] from,
			int[] to) {
		super();
		this.mContext = c;
		this.mData = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.layoutInflater = LayoutInflater.from(mContext);
		textViews = new TextView[to.length];
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = layoutInflater.inflate(resource, null);
		Map<String, Object> data = mData.get(position);
		
		
		// A missing key or a value that does not parse ends the loop, leaving the later columns of
		// that row unset.
		try {
			for (int i = 0; i < textViews.length; i++) {
				
				textViews[i] = YCViewHolder.get(convertView, to[i]);
				
				// first column is the label, the others are precipitation values
				if(i > 0){
					Double value = Double.valueOf(data.get(from[i]).toString()); 
					textViews[i].setText(BaseData.getP(value));}
				else
				{
					textViews[i].setText(data.get(from[i]).toString());
				}
			}
		} catch (Exception e) {
		}
		
		int color;
		if (position % 2 == 0) {
			color = Color.parseColor("#08000000");
		} else {
			color = Color.parseColor("#00000000");
		}

		if (position == selectItem) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.theme_blue));
		} else {
			convertView.setBackgroundColor(color);
		}
		return convertView;
	}

	/**
	 * A value of -1 highlights nothing; a new selection appears only on later getView calls, so
	 * the list has to be redrawn.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

}
