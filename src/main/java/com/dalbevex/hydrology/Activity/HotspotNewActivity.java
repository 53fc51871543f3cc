/*
 * Paged history list of hydrological events with pull-to-refresh and load-more. Each request asks
 * HotspotManager for one page, then fillUI appends the manager's latest page to hEventAll, the
 * list the adapter reads. Refresh resets the page to 1 and starts a new list, while load-more
 * moves to the next page and appends to the current list. The isPullRefresh and isLoadMore flags
 * record which gesture started the request, so stopPullRefresh ends the gesture animation only
 * when one is active and fillUI can choose between notifying and rebuilding the adapter.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalbevex.hydrology.Manager.HotspotManager;
import com.dalbevex.hydrology.Model.HydrologicalEventModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotspotNewActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
    /**
     * Hides the inherited mActivity field inside this class. It is set to this in onCreate, before
     * any adapter is built.
     */
    Activity mActivity;
    HotspotManager hotspotManager;
    boolean isPullRefresh,isLoadMore;
    PullToRefreshLayout pullToRefreshLayout;
    PullableListView pullableListView;
    MyAdapter adapter;
    int pageNumber = 1;//上拉加载时从2开始
    public List<HydrologicalEventModel> hEventAll = new ArrayList<HydrologicalEventModel>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_hotspot_new);
        initTitlebar("历史消息", true);
        hotspotManager = new HotspotManager();
        mActivity = this;
        inttUI();
        inttData();
    }

    private void inttUI(){
        isPullRefresh = false;
        isLoadMore = false;
        //下拉刷新
        pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullableListView = (PullableListView)findViewById(R.id.PullableListView);
        pullableListView.setCanUp(true);
    }

    private void inttData(){
        getHydrologicalEvents();
    }

    private void getHydrologicalEvents(){
        progressShow("正在加载列表",true);
        // The manager call receives pageNumber as it stands at this moment, so onRefresh and
        // onLoadMore must set it before calling inttData.
        hotspotManager.getHydrologicalEventsHis(pageNumber,new ViewCallBack() {
            @Override
            public void onSuccess() {
                fillUI();
                // refreshFinish gets 0 after success and 1 after failure, and it is called only
                // while a pull gesture is active.
                stopPullRefresh(0);
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isLoadMore){
                    pageNumber -- ;
                }
                stopPullRefresh(1);
                progressHide();
            }
        });
    }

    private void fillUI(){
        List<HydrologicalEventModel> hEventModelList = hotspotManager.hEventModelList;
        // A null page adds nothing and leaves the current adapter untouched.
        if (hEventModelList != null){
            if (!isLoadMore){
                hEventAll = new ArrayList<HydrologicalEventModel>();
            }
            hEventAll.addAll(hEventModelList);
            // Load-more reuses the adapter because hEventAll is still the list object it holds; a
            // first load or a refresh starts a new list, so a new adapter is built on it. For
            // example, a refresh returning 20 items builds a fresh adapter over 20 rows, and a
            // following load-more appends page 2 to that same list and only notifies.
            if (isLoadMore && adapter != null){
                adapter.notifyDataSetChanged();
            }else {
                adapter = new MyAdapter(mActivity, hEventAll);
                pullableListView.setAdapter(adapter);
                pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position indexes hEventAll, the same list the adapter shows, so the
                        // tapped row and the model line up.
                        HydrologicalEventModel hydrologicalEventModel = hEventAll.get(position);
                        Intent intent = new Intent(mActivity,HotspotNewDetailActivity.class);
                        intent.putExtra("shareTitle",hydrologicalEventModel.getTitle());
                        intent.putExtra("shareURL",hydrologicalEventModel.getDetailUrl());
                        intent.putExtra("shareText",hydrologicalEventModel.getContent());
                        // The model object is passed as well, which requires
                        // HydrologicalEventModel to be Serializable or Parcelable.
                        intent.putExtra("hydrologicalEventModel",hydrologicalEventModel);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A new list is created in fillUI once the response arrives, so the next fillUI, with
        // isLoadMore false, builds a new adapter on it.
        isPullRefresh = true;
        pageNumber = 1;
        inttData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // isPullRefresh is set here too, so that stopPullRefresh also ends the load-more
        // animation.
        isPullRefresh = true;
        isLoadMore = true;
        pageNumber ++ ;
        inttData();
    }

    private void stopPullRefresh(int result){
        // The flags are cleared only here, after the response, so a gesture stays marked until its
        // request returns.
        if (isPullRefresh){
            isPullRefresh = false;
            isLoadMore = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    /**
     * Adapter over the activity's event list. getItem returns null, so lookups must go through the
     * list directly.
     */
    class MyAdapter extends BaseAdapter {
        Activity mActivity;
        List<HydrologicalEventModel> hEventAll;
        public MyAdapter(Activity mActivity,List<HydrologicalEventModel> hEventAll){
            this.mActivity = mActivity;
            this.hEventAll = hEventAll;
        }
        @Override
        public int getCount() {
            return hEventAll.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mActivity, R.layout.item_hotspot_hevent, null);
            HydrologicalEventModel hydrologicalEventModel = hEventAll.get(position);
            TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
            TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
            ImageView iv_coverImgUrl = (ImageView)view.findViewById(R.id.iv_coverImgUrl);
            TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
            TextView tv_dayago = (TextView)view.findViewById(R.id.tv_dayago);
            LinearLayout ll_lookmore = (LinearLayout)view.findViewById(R.id.ll_lookmore);
            String title = hydrologicalEventModel.getTitle();
            if (!TextUtils.isEmpty(title)){
                tv_title.setText(title);
            }else {
                tv_title.setText("-");
            }
            String heTime = hydrologicalEventModel.getHeTime();
            // Only times longer than 18 characters are shown. The first 16 characters go to the
            // time label, and the first 19 are parsed as yyyy-MM-dd HH:mm:ss and passed to
            // DateTimeUtil.showTimeSpan to produce the relative age.
            if (!TextUtils.isEmpty(heTime) && heTime.length() > 18){
                heTime = heTime.substring(0,16);
                tv_time.setText(heTime);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = hydrologicalEventModel.getHeTime().substring(0,19);
                    Date date = sdf.parse(time);
                    String dateago = DateTimeUtil.showTimeSpan(date.getTime());
                    tv_dayago.setText(dateago);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else {
                // An empty or short time shows "-" and hides the age label.
                tv_time.setText("-");
                tv_dayago.setVisibility(View.GONE);
            }
            String content = hydrologicalEventModel.getContent();
            if (!TextUtils.isEmpty(content)){
                tv_content.setText(content);
            }else {
                tv_content.setText("");
                // Empty content hides the text view so the row collapses.
                tv_content.setVisibility(View.GONE);
            }
            String coverImgUrl = hydrologicalEventModel.getCoverImgUrl();
            if (!TextUtils.isEmpty(coverImgUrl)){
                // Glide loads the cover into the row's image view; rows without a URL hide the
                // image entirely.
                Glide.with(mActivity).load(coverImgUrl).into(iv_coverImgUrl);
            }else {
                iv_coverImgUrl.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
