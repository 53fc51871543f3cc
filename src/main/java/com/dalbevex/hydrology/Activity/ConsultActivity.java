/*
 * Menu of consult-document categories, in the form of SimpleListViewActivity: a titled list whose
 * rows open ConsultFileActivity with the row's category id ("ccid") and label ("title"). The
 * "mode" extra names the menu; its one value, 0 (sent for an analysis-result message), is the
 * analysis results, so the extra needs no reading.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConsultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 分析成果的分类：分类id（会商文件的CCID）与名称一一对应
     */
    static final int[] ANALYSIS_CCID = new int[]{1, 2, 3};
    static final String[] ANALYSIS_LABEL = new String[]{"水情分析", "雨情分析", "洪水预报"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitlebar("分析成果", true);

        ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        for (String label : ANALYSIS_LABEL) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.icon_file);
            map.put("label", label);
            listData.add(map);
        }
        ListView lvList = (ListView) findViewById(R.id.ListView_ListActivity_list);
        lvList.setAdapter(new SimpleAdapter(this, listData, R.layout.item_list_activity,
                new String[]{"img", "label"},
                new int[]{R.id.ImageView_ListActivityItem_icon, R.id.TextView_ListActivityItem_label}));
        lvList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ConsultFileActivity.class);
        intent.putExtra("ccid", ANALYSIS_CCID[position]);
        intent.putExtra("title", ANALYSIS_LABEL[position]);
        startActivity(intent);
    }
}
