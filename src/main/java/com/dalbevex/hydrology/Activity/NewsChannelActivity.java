/*
 * News channel customisation, opened from the news screen for a result (which reloads its tabs
 * whatever comes back). The upper list holds the user's subscribed channels in tab order, the
 * lower one the subscribable channels not yet taken. Tapping a channel toggles its subscription
 * through NewsManager.subscribeCancelColumn and moves it to the other list once the server
 * answers; dragging a subscribed channel (long press) reorders the tabs and sends the new order of
 * channel ids, comma-separated, through NewsManager.newsSort.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.NewsManager;
import com.dalbevex.hydrology.Model.NewsChannelsModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.DragSortListView.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class NewsChannelActivity extends BaseActivity implements DragSortListView.DropListener {

    NewsManager newsManager;
    String userid;

    DragSortListView lvMine;
    ListView lvMore;
    /**
     * Channels, and beside each list the titles its adapter shows; refresh rebuilds the titles.
     */
    List<NewsChannelsModel> mine = new ArrayList<>(), more = new ArrayList<>();
    List<String> mineTitles = new ArrayList<>(), moreTitles = new ArrayList<>();
    ArrayAdapter<String> adapterMine, adapterMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_channel);
        initTitlebar("栏目定制", true);
        newsManager = new NewsManager();
        userid = String.valueOf(HydrologyApplication.getInstance().userModel.getUid());

        lvMine = (DragSortListView) findViewById(R.id.DragSortListView_NewsChannelActivity_mine);
        adapterMine = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mineTitles);
        lvMine.setAdapter(adapterMine);
        lvMine.setDropListener(this);
        lvMine.setDragEnabled(true);
        lvMore = (ListView) findViewById(R.id.ListView_NewsChannelActivity_more);
        adapterMore = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, moreTitles);
        lvMore.setAdapter(adapterMore);

        lvMine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mine, more, position);
            }
        });
        lvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(more, mine, position);
            }
        });

        initData();
    }

    /**
     * The user's channels first (none is not an error), then every subscribable channel.
     */
    private void initData() {
        progressShow("加载中", true);
        newsManager.userColumnList(new ViewCallBack() {
            @Override
            public void onSuccess() {
                mine = new ArrayList<>(newsManager.userChannelList);
                loadSubscribable();
            }

            @Override
            public void onFailure(String errorMsg) {
                loadSubscribable();
            }
        }, userid);
    }

    private void loadSubscribable() {
        newsManager.subscribeColumnList(new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                more = new ArrayList<>();
                for (NewsChannelsModel channel : newsManager.subChannelList) {
                    if (indexOf(mine, channel.getId()) < 0) {
                        more.add(channel);
                    }
                }
                refresh();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast(errorMsg);
                refresh();
            }
        });
    }

    private static int indexOf(List<NewsChannelsModel> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).getId()).trim().equals(String.valueOf(id).trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Subscribes or cancels from's channel at position and, when the server has answered, moves it
     * to the end of to.
     */
    private void toggle(final List<NewsChannelsModel> from, final List<NewsChannelsModel> to, int position) {
        final NewsChannelsModel channel = from.get(position);
        progressShow("提交中", true);
        newsManager.subscribeCancelColumn(new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                from.remove(channel);
                to.add(channel);
                refresh();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast(errorMsg);
            }
        }, channel.getId(), userid);
    }

    @Override
    public void drop(int from, int to) {
        mine.add(to, mine.remove(from));
        refresh();
        StringBuilder cids = new StringBuilder();
        for (NewsChannelsModel channel : mine) {
            cids.append(cids.length() == 0 ? "" : ",").append(channel.getId());
        }
        newsManager.newsSort(new ViewCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        }, userid, cids.toString());
    }

    private void refresh() {
        mineTitles.clear();
        for (NewsChannelsModel channel : mine) {
            mineTitles.add(channel.getTitle());
        }
        moreTitles.clear();
        for (NewsChannelsModel channel : more) {
            moreTitles.add(channel.getTitle());
        }
        adapterMine.notifyDataSetChanged();
        adapterMore.notifyDataSetChanged();
    }
}
