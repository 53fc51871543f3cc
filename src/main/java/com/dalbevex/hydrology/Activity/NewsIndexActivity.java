/*
 * Builds the news home screen: a banner of up to five carousel items above a tab strip with one
 * NewsItemFragment per channel the user has chosen. onCreate creates the fragment list and
 * NewsManager before initUI and initData, which start the carousel request and then the channel
 * request. Both callbacks read their results from NewsManager fields. The title-bar button opens
 * NewsChannelActivity for a result, and any return rebuilds the tabs. Tapping a banner opens
 * NewsDetailActivity with type 1, the item's link and title, and an id taken from the link when
 * that id is numeric.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.dalbevex.hydrology.Adapter.NewsPagerAdapter;
import com.dalbevex.hydrology.Fragment.NewsItemFragment;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.NewsManager;
import com.dalbevex.hydrology.Model.NewsChannelsModel;
import com.dalbevex.hydrology.Model.NewsLblistModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.Banner;
import com.lidroid.xutils.ViewUtils;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class NewsIndexActivity extends BaseFragmentActivity
        implements View.OnClickListener
{
    private Activity mActivity = this;

    private FrameLayout mFlImgContent;

    private TabLayout mTabTitle;
    private ViewPager mNewsPager;

    private List<NewsItemFragment> fragments;
    private NewsManager newsManager;

    /**
     * Tab titles in channel order; the pager adapter receives this same list.
     */
    private List<String> titles = new ArrayList<String>();// 存放Tab标签题目

    /**
     * Channel ids, kept parallel to titles.
     */
    private List<String> titlesId = new ArrayList<String>();

    /**
     * subpathList, urlList and titleList are parallel: index i of each describes banner item i.
     */
    private List<String> subpathList;
    private List<String> urlList;
    private List<String> titleList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_index);
        ViewUtils.inject(this);
        initTitlebar("新闻", true);
        setTitlebarRightButton("栏目定制", this);
        fragments = new ArrayList<NewsItemFragment>();
        newsManager = new NewsManager();
        initUI();
        initData();
    }

    private void initUI()
    {
        mFlImgContent = (FrameLayout) findViewById(R.id.fl_img_content);

        mTabTitle = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        mNewsPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);
    }

    private void initData()
    {
        subpathList = new ArrayList<String>();
        urlList = new ArrayList<String>();
        titleList = new ArrayList<String>();

        newsManager.newsCarousel(new ViewCallBack()
        {

            @Override
            public void onSuccess()
            {
                List<NewsLblistModel> newsLblistList = newsManager.newsLblistList;
                String basePath = "http://www.cjh.com.cn";
                String urlBasePath = "http://www.cjh.com.cn/data/sc.action?scid=app.news.content&id=";

                // Caps the banner at five items; for example, a response of 3 items gives 3
                // banners and one of 8 gives the first 5.
                int size = 5;

                if (newsLblistList.size() < size)
                {
                    size = newsLblistList.size();
                }

                for (int i = 0; i < size; i++)
                {
                    NewsLblistModel newsLblist = newsLblistList.get(i);
                    String subpath = newsLblist.getSubpath().trim();
                    String url = newsLblist.getUrl().trim();
                    String title = newsLblist.getTitle().trim();
                    // Image subpaths are relative, so the site base is prefixed.
                    subpathList.add(basePath + subpath);

                    // A link that does not start with http is treated as a bare id and appended to
                    // the content query base; for example "88" becomes that base ending in id=88.
                    boolean isUrl = url.startsWith("http");
                    if (!isUrl)
                    {
                        url = urlBasePath + url;
                    }
                    urlList.add(url);
                    titleList.add(title);
                }
                // initData runs only from onCreate, so one banner view is added per successful
                // carousel response.
                addBanner(subpathList, urlList, titleList);

            }

            @Override
            public void onFailure(String errorMsg)
            {

            }
        });

        getuUserColumnList();
    }

    private void getuUserColumnList()
    {
        // Cleared before each request so rebuilding after the channel screen does not duplicate
        // tabs; on failure titles stays empty, so the pager is left with no pages.
        titles.clear();
        titlesId.clear();
        fragments.clear();

        newsManager.userColumnList(new ViewCallBack()
        {

            @Override
            public void onSuccess()
            {
                List<NewsChannelsModel> userChannelList = newsManager.userChannelList;
                for (NewsChannelsModel Channels : userChannelList)
                {
                    String title = Channels.getTitle();
                    String id = Channels.getId();
                    titles.add(title.trim());
                    titlesId.add(id.trim());

                    // Each fragment gets its channel id through its arguments bundle.
                    NewsItemFragment newsItemFragment = new NewsItemFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id.trim());
                    newsItemFragment.setArguments(bundle);
                    fragments.add(newsItemFragment);
                }

                NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(
                        getSupportFragmentManager(), fragments, titles);
                mNewsPager.setAdapter(pagerAdapter);
                mTabTitle.setupWithViewPager(mNewsPager);
                mTabTitle.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            @Override
            public void onFailure(String errorMsg)
            {
                // A fresh empty list gives the pager an adapter with no pages.
                fragments = new ArrayList<NewsItemFragment>();
                NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(
                        getSupportFragmentManager(), fragments, titles);
                mNewsPager.setAdapter(pagerAdapter);
                mTabTitle.setupWithViewPager(mNewsPager);
            }
        }, String.valueOf(HydrologyApplication.getInstance().userModel.getUid()));

    }

    @Override
    public void onClick(View v)
    {
        // btnTitlebarRight is the button set up by setTitlebarRightButton in onCreate.
        if (btnTitlebarRight == v)
        {
            Intent intent = new Intent(mActivity,
                    NewsChannelActivity.class);
            mActivity.startActivityForResult(intent, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the channels for any request or result code, including a cancelled return.
        getuUserColumnList();
    }

    private void addBanner(final List<String> imageUrls,
                           final List<String> linkList, final List<String> titleList)
    {
        Banner rollHeaderView = new Banner(mActivity);
        rollHeaderView.setImgUrlData(imageUrls, titleList);
        rollHeaderView
                .setOnHeaderViewClickListener(
                        new Banner.HeaderViewClickListener()
                        {
                            @Override
                            public void HeaderViewClick(
                                    int position)
                            {
                                // position indexes the parallel lists built in initData.
                                String linkUrl = linkList
                                        .get(position);
                                String title = titleList
                                        .get(position);
                                Intent intent = new Intent(
                                        mActivity,
                                        NewsDetailActivity.class);

                                // For a link ending in "_123.html", index1 is the underscore and
                                // index2 the last dot, so id is "123".
                                int index1 = linkUrl.lastIndexOf("_");
                                int index2 = linkUrl.lastIndexOf(".");
                                // A link without a dot after its last underscore has no id.
                                String id = index1 < index2 ? linkUrl.substring(index1 + 1, index2) : "";
                                try
                                {
                                    // Used only as a check: an empty, non-numeric or
                                    // int-overflowing id throws, and the id extra is left out, so
                                    // NewsDetailActivity loads the link directly.
                                    Integer.valueOf(id);
                                    intent.putExtra("id", id);
                                }
                                catch (Exception e)
                                {
                                }
                                intent.putExtra("url", linkUrl);
                                intent.putExtra("type", 1);
                                intent.putExtra("title", title);
                                mActivity.startActivity(intent);
                            }
                        });

        mFlImgContent.addView(rollHeaderView);
    }

}
