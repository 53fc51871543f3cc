/*
 * Lists hydrological events fetched through HotspotManager, with one row per
 * HydrologicalEventModel built by the inner adapter. Pulling down sets isPullRefresh so the fetch
 * callback can end that animation. Tapping a row opens HotspotNewDetailActivity with the event's
 * title, URL, content and the model itself. The title bar's right button opens HotspotNewActivity.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalbevex.hydrology.Activity.HotspotNewActivity;
import com.dalbevex.hydrology.Activity.HotspotNewDetailActivity;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Model.HydrologicalEventModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HotspotNewFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener , View.OnClickListener {

    /**
     * Holds the hosting activity; it is used to inflate rows, as the Glide context and to build
     * the row-click intent.
     */
    Context mContext;
    PullToRefreshLayout pullToRefreshLayout;
    PullableListView pullableListView;
    /**
     * True only between a pull in onRefresh and the next fetch callback.
     */
    boolean isPullRefresh;

    HotspotManager hotspotManager ;
    /**
     * Replaced by the manager's list on every success that returns a list; both the adapter and the
     * row-click listener read this field at the time they run.
     */
    List<HydrologicalEventModel> hEventModelList ;


    @Override
    protected int setContentView() {
        return R.layout.fragment_hotspot_new ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initTitlebar("热点水情");
        hotspotManager = new HotspotManager();

        // 赋值context
        mContext = this.getActivity();

        inttUI();
        inttData();

    }


    private void inttUI() {

        // Registers this fragment as the button's listener; onClick tells it apart by comparing
        // against the inherited btnTitlebarRight.
        setTitlebarRightButton("历史消息", this);

        isPullRefresh = false;
        pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullableListView = (PullableListView)findViewById(R.id.PullableListView);
        pullableListView.setCanUp(false);
    }


    private void inttData(){
        getHydrologicalEvents();
    }


    /**
     * 获取水情事件列表
     */
    private void getHydrologicalEvents(){

        hotspotManager.getHydrologicalEvents(new ViewCallBack() {

            @Override
            public void onSuccess() {

                // 停止刷新动画，同时消失顶部刷新动画提示文字
                stopPullRefresh(0);

                if (hotspotManager.hEventModelList != null) {
                    hEventModelList = hotspotManager.hEventModelList;
                }
                fillUI();

            }

            @Override
            public void onFailure(String errorMsg) {

                // A failed fetch keeps the current list and adapter, and shows no message.
                stopPullRefresh(1);

            }
        });

    }

    private void stopPullRefresh(int result){

        // The first load runs with the flag false, so refreshFinish is called only for a pull.
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }


    /**
     * 填充数据
     */
    private void fillUI() {
        // A null or empty result leaves whatever adapter is already attached.
        if (hEventModelList!=null && hEventModelList.size()>0) {

            // A new adapter is built on every successful fetch, and it reads hEventModelList
            // directly rather than a copy.
            MyAdapter myAdapter = new MyAdapter();
            pullableListView.setAdapter(myAdapter);


            pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The click position is used directly as an index into hEventModelList,
                    // matching getCount, which uses its size.
                    HydrologicalEventModel hydrologicalEventModel = hEventModelList.get(i);
                    Intent intent =new Intent(mContext,HotspotNewDetailActivity.class);
                    intent.putExtra("shareTitle",hydrologicalEventModel.getTitle());
                    intent.putExtra("shareURL",hydrologicalEventModel.getDetailUrl());
                    intent.putExtra("shareText",hydrologicalEventModel.getContent());
                    // putExtra accepts the model only because it is Serializable or Parcelable;
                    // the detail screen receives it under this key.
                    intent.putExtra("hydrologicalEventModel",hydrologicalEventModel);
                    startActivity(intent);
                }
            });

        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        isPullRefresh = true;
        getHydrologicalEvents();

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }


    @Override
    public void onClick(View v) {
        if (v == btnTitlebarRight){
            Intent intent =new Intent(getActivity(),HotspotNewActivity.class);
            startActivity(intent);
        }
    }


    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Depends on fillUI attaching this adapter only after it has checked the list is
            // non-null.
            return hEventModelList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null; the click listener reads rows from hEventModelList instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so the GONE settings applied below never
            // carry over to another position.
            View inflate = View.inflate(mContext, R.layout.item_hotspot_hevent, null);
            HydrologicalEventModel hydrologicalEventModel = hEventModelList.get(i);

            TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
            TextView tv_time = (TextView) inflate.findViewById(R.id.tv_time);
            ImageView iv_coverImgUrl = (ImageView)inflate.findViewById(R.id.iv_coverImgUrl);
            TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
            TextView tv_dayago = (TextView) inflate.findViewById(R.id.tv_dayago);
            LinearLayout ll_lookmore = (LinearLayout)inflate.findViewById(R.id.ll_lookmore);

            String title = hydrologicalEventModel.getTitle();
            if (!TextUtils.isEmpty(title)){
                tv_title.setText(title);
            }else {
                tv_title.setText("-");
            }

            String heTime = hydrologicalEventModel.getHeTime();
            // heTime is expected in "yyyy-MM-dd HH:mm:ss" form, possibly with extra characters.
            // The first 16 characters keep the date and the minutes for display, and the first 19
            // characters are parsed for the elapsed-time text.
            if (!TextUtils.isEmpty(heTime) && heTime.length()>17){
                heTime = heTime.substring(0, 16);
                tv_time.setText(heTime);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String substring = hydrologicalEventModel.getHeTime().substring(0, 19);
                    Date dateTime = sdf.parse(substring);
                    // The parsed date is converted to epoch milliseconds and passed to
                    // DateTimeUtil.showTimeSpan; its text fills tv_dayago.
                    String dateago = DateTimeUtil.showTimeSpan(dateTime.getTime());
                    tv_dayago.setText(dateago);
                } catch (ParseException e) {
                    // On a parse failure tv_dayago keeps the text from the layout.
                    e.printStackTrace();
                }

            } else {
                tv_time.setText("-");
                tv_dayago.setVisibility(View.GONE);
            }

            String content = hydrologicalEventModel.getContent();
            if (!TextUtils.isEmpty(content)){
                tv_content.setText(content);
            }else {
                tv_content.setText("");
                // An empty content collapses the text view so the row does not keep blank space.
                tv_content.setVisibility(View.GONE);
            }

            String coverImgUrl = hydrologicalEventModel.getCoverImgUrl();
            if (!TextUtils.isEmpty(coverImgUrl)){
                //使用glide   可以加载本地图片，也可以加载网络url
                Glide.with(mContext).load(coverImgUrl).into(iv_coverImgUrl);
            }else {
                // Without a cover URL the image view is removed from the layout and Glide is not
                // called.
                iv_coverImgUrl.setVisibility(View.GONE);
            }

            return inflate;
        }
    }
}
