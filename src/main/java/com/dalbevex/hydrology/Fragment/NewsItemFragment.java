/*
 * Shows one news column as a paged list with pull-to-refresh, using the column id passed in the
 * fragment arguments under "id". onCreateView only wires up the views. Nothing loads until
 * initData is called or the user pulls to refresh or load more. Each successful non-empty page is
 * appended to newsPagerAll and shown through a new adapter. Tapping a row opens NewsDetailActivity
 * with that item's id. The fields pageno, newsPagerAll and isPullRefresh are shared between the
 * request callbacks and the gesture handlers.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.NewsDetailActivity;
import com.dalbevex.hydrology.Manager.NewsManager;
import com.dalbevex.hydrology.Model.NewsPagerModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableScrollView;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{
    /**
     * Collects every page fetched since the last initData; row clicks index into this list
     * directly.
     */
    public List<NewsPagerModel> newsPagerAll = new ArrayList<>() ;
    /**
     * Page numbers start at 1. initData resets this to 1 and onLoadMore increments it; for
     * example, initData followed by two load-mores requests pages 1, 2 and 3.
     */
    public int pageno = 1 ;
    private View view ;
    private Activity mActivity ;
    private ListView mNewsListView ;
    private NewsManager newsManager ;
    private String cid ;
    private NewsPagerAdapter newsPagerAdapter ;

    PullToRefreshLayout pullToRefreshLayout ;
    PullableScrollView pullableScrollView;
    /**
     * Set only by the gesture handlers, so stopPullRefresh finishes the pull animation only for
     * requests a gesture started, not for plain initData calls.
     */
    boolean isPullRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment returns the result as its own root view.
        view = inflater.inflate(R.layout.fragment_news_item, null);
        initUI () ;
        return view ;
    }

    private void initUI (){
        newsManager = new NewsManager() ;
        mActivity = getActivity() ;
        mNewsListView = (ListView) view.findViewById(R.id.lv_news);
        // The fragment must be created with arguments that contain "id"; that value becomes the
        // column filter for every request.
        cid = getArguments().getString("id") ;

        isPullRefresh = false;
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.PullToRefreshLayout_FloodFragment_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullableScrollView = (PullableScrollView) view.findViewById(R.id.PullableScrollView_FloodFragment_content);
    }

    public void initData(){
        // Assigns a new list instead of appending, so the next successful page starts the
        // collection again from page 1.
        newsPagerAll = new ArrayList<>() ;
        pageno = 1 ;
        getDate() ;
    }

    private void getDate(){

        // On success the pull animation is finished with 0 before the UI is filled; on failure it
        // is finished with 1 and the list is left as it was.
        newsManager.newsColumnList(new ViewCallBack() {
            @Override
            public void onSuccess() {
                stopPullRefresh(0);

                fillUI() ;
            }

            @Override
            public void onFailure(String message) {
                if (pageno > 1) {
                    pageno--;
                }
                stopPullRefresh(1);
            }
        },pageno,cid);
    }

    private void fillUI(){
        List<NewsPagerModel> newsPagerList = newsManager.newsPagerList;
        // A null or empty page changes nothing, so reaching the end of the column shows no new
        // rows and keeps the existing adapter.
        if (newsPagerList!=null && newsPagerList.size()>0) {
            newsPagerAll.addAll(newsPagerList);

            // Every non-empty page gets a new adapter over the whole accumulated list, rather than
            // a change notification on the old one.
            newsPagerAdapter = new NewsPagerAdapter(mActivity,newsPagerAll) ;

            mNewsListView.setAdapter(newsPagerAdapter);

            mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The list has no header, so the clicked position i maps straight onto
                    // the list of the adapter that drew the rows.
                    String id = newsPagerAdapter.newsPagerModels.get(i).getId();
                    Intent intent =new Intent(mActivity, NewsDetailActivity.class) ;
                    intent.putExtra("id",id) ;
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        // The page number advances before the request; if that page comes back empty, the rows
        // already shown stay unchanged.
        pageno++;
        getDate();
    }
    /**
     * failOrSucceed is passed straight to refreshFinish: 0 after success, 1 after failure. The
     * flag is cleared first so a later non-gesture load skips this call.
     */
    private void stopPullRefresh(int failOrSucceed) {
        if (isPullRefresh){
            isPullRefresh=false;
            pullToRefreshLayout.refreshFinish(failOrSucceed);
        }
    }

    /**
     * Binds NewsPagerModel items to rows, inflating a new row for every position.
     */
    class NewsPagerAdapter extends BaseAdapter{

        private Activity mActivity ;
        private List<NewsPagerModel> newsPagerModels ;

        public NewsPagerAdapter(Activity mActivity, List<NewsPagerModel> newsPagerModels) {
            this.mActivity = mActivity;
            this.newsPagerModels = newsPagerModels;
        }

        @Override
        public int getCount() {
            return newsPagerModels.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the model; item data is read from the lists
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Rows are never recycled, so title colour and label visibility start fresh each time
            if (true){
                view = View.inflate(mActivity, R.layout.item_news_pager, null);
                holder=new ViewHolder();
                holder.mNewsTitle=(TextView)view.findViewById(R.id.tv_news_title);
                holder.mPubtime=(TextView)view.findViewById(R.id.tv_pubtime);
                holder.mAuthor=(TextView)view.findViewById(R.id.tv_author);
                holder.tv_pubtime_title=(TextView)view.findViewById(R.id.tv_pubtime_title);
                holder.tv_author_title=(TextView)view.findViewById(R.id.tv_author_title);
                view.setTag(holder);
            } else {
                holder=(ViewHolder)view.getTag();
            }

            NewsPagerModel newsPagerModel = newsPagerModels.get(i);
            String title = newsPagerModel.getTitle();
            holder.mNewsTitle.setText(title);
            holder.mPubtime.setText(newsPagerModel.getPubtime());
            holder.mAuthor.setText(newsPagerModel.getAuthor());
            String topkind = newsPagerModel.getTopkind();
            // Only a topkind of "1", after trimming, turns the title red. Because each row is
            // freshly inflated, other values keep the layout's default colour.
            if (topkind.trim().equals("1")){
                holder.mNewsTitle.setTextColor(getResources().getColor(R.color.theme_red));
            }
            // An empty publish time or author hides the matching caption label, while the value
            // text view stays and shows the empty text.
            if (TextUtils.isEmpty(newsPagerModel.getPubtime())){
                holder.tv_pubtime_title.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(newsPagerModel.getAuthor())){
                holder.tv_author_title.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Caches a row's text views and is stored as the view's tag.
         */
        public class ViewHolder {
            public TextView mNewsTitle,mPubtime,mAuthor,tv_pubtime_title,tv_author_title;
        }
    }

}
