/*
 * Shows a list of MessageModel rows, each with a read marker, title, send time and content. It
 * reads directly from the list held by reference since the constructor, so changes to that list
 * show up in getCount and getView once the adapter is refreshed.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {



    LayoutInflater layoutInflater;

    Context mContext;

    List<MessageModel> listData;


    public MessageListAdapter(Context context, List<MessageModel> inputData) {

        mContext = context;

        layoutInflater = LayoutInflater.from(context);

        this.listData = inputData;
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

        View view = layoutInflater.inflate(R.layout.item_message_list, null);

        MessageModel data = listData.get(position);

        View vIsread = YCViewHolder.get(view, R.id.View_MessageItem_isread);
        TextView tvTitle = (TextView) YCViewHolder.get(view, R.id.TextView_MessageItem_title);
        TextView tvTime = (TextView) YCViewHolder.get(view, R.id.TextView_MessageItem_time);
        TextView tvContent = (TextView) YCViewHolder.get(view, R.id.TextView_MessageItem_content);


        // The marker is hidden only when isread is exactly 1; null or any other value keeps it
        // visible. INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
        // shift between read and unread.
        Integer isread = data.getIsread();

        if (isread != null && isread == 1) {
            vIsread.setVisibility(View.INVISIBLE);
        } else {
            vIsread.setVisibility(View.VISIBLE);
        }


        // Each text is set only when non-empty; otherwise the view keeps whatever text the layout
        // defines.
        String title = data.getTitle();
        if (!YCTool.isStringNull(title)) {
            tvTitle.setText(title);
        }

        String time = data.getSendTime();
        if (!YCTool.isStringNull(time)) {
            tvTime.setText(time);
        }

        String content = data.getContent();
        if (!YCTool.isStringNull(content)) {
            tvContent.setText(content);
        }


        return view;
    }

}
