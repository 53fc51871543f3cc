/*
 * Lets the user reorder the favourite stations of one tab, opened with the parallel name and code
 * lists "stationName" and "stationCode" in their current order. The names are shown in a
 * DragSortListView: a long press picks a row up and dropping it moves that name and its code
 * together. "完成" saves the new order and closes; back leaves the old order. The order is kept on
 * the device as a map of station code to order number under KEY_FAVORITE_ORDER, which
 * FavoriteManager applies to the stations' order numbers before it sorts the favourites, so both
 * favourites screens follow it; the favourites list is flagged to reload.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Widget.DragSortListView.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SortActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener {

    /**
     * SimpleStorageUtil key of the saved order: HashMap<String, Double>, station code to order
     * number. Codes of every tab share the one map; each tab numbers its own stations from 0.
     */
    public static final String KEY_FAVORITE_ORDER = "favoriteOrder";

    DragSortListView listView;
    ArrayList<String> stationName;
    ArrayList<String> stationCode;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        initTitlebar("编辑顺序", true);
        setTitlebarRightButton("完成", this);

        stationName = getIntent().getStringArrayListExtra("stationName");
        stationCode = getIntent().getStringArrayListExtra("stationCode");
        if (stationName == null || stationCode == null || stationName.size() != stationCode.size()) {
            stationName = new ArrayList<>();
            stationCode = new ArrayList<>();
        }
        if (stationName.isEmpty()) {
            makeToast("没有可以排序的站点");
        }

        listView = (DragSortListView) findViewById(R.id.DragSortListView_SortActivity_listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stationName);
        listView.setAdapter(adapter);
        listView.setDropListener(this);
        listView.setDragEnabled(true);
    }

    @Override
    public void drop(int from, int to) {
        stationName.add(to, stationName.remove(from));
        stationCode.add(to, stationCode.remove(from));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == btnTitlebarRight) {
            saveOrder();
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    private void saveOrder() {
        SimpleStorageUtil storage = new SimpleStorageUtil();
        Object saved = storage.load(KEY_FAVORITE_ORDER);
        HashMap<String, Double> order = saved instanceof HashMap ? (HashMap<String, Double>) saved : new HashMap<String, Double>();
        for (int i = 0; i < stationCode.size(); i++) {
            order.put(stationCode.get(i), (double) i);
        }
        storage.save(KEY_FAVORITE_ORDER, order);
        HydrologyApplication.isNeedRefreshFavorList = 1;
    }
}
