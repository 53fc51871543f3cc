/*
 * Gallery of inspection photos where each page is backed by a HashMap of string fields. onCreate
 * pulls the list and the starting index from the Intent, initUI binds the caption views, and
 * displayGallery sets the adapter and keeps the captions in step with the visible page. setInfo
 * runs once for the initial index and again on every page selection, and it reads from the same
 * list the adapter was given.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.ImagePagerAdapter1;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.HackyViewPager;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryActivity1 extends BaseActivity{
    int curIndex;
    ArrayList<HashMap<String, String>> inspectionPicMap;
    Button btnBack;
    TextView tv_descption,tv_index,tv_author,tv_locationText;
    HackyViewPager pager;
    PageIndicator mIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        curIndex = getIntent().getIntExtra("curIndex",0);
        // This is an unchecked cast from the Serializable extra, so the launcher must put an
        // ArrayList of HashMap<String,String> under "inspectionPicMap".
        inspectionPicMap = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("inspectionPicMap");
        if (inspectionPicMap == null) {
            inspectionPicMap = new ArrayList<HashMap<String, String>>();
        }
        initUI();
    }

    private void initUI(){
        btnBack = (Button)findViewById(R.id.Button_GalleryActivity_back);
        tv_descption = (TextView) findViewById(R.id.tv_descption);
        tv_index = (TextView) findViewById(R.id.tv_index);
        tv_author = (TextView) findViewById(R.id.tv_author);
        tv_locationText = (TextView) findViewById(R.id.tv_locationText);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setBackgroundColor(0xFF000000);
        displayGallery();
    }

    private void displayGallery(){
        pager.setAdapter(new ImagePagerAdapter1(inspectionPicMap,this));
        // The listener is added before setCurrentItem, so page selections drive the caption
        // updates. ViewPager reports a selection only when the index changes, so the direct
        // setInfo call below makes sure captions appear when curIndex is 0.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setCurrentItem(curIndex);
        setInfo(curIndex);
    }

    private void setInfo(int position){
        if (inspectionPicMap.isEmpty()) {
            return;
        }
        // A missing key yields null, and string concatenation then prints it as "null" in the
        // captions.
        String descption = inspectionPicMap.get(position).get("description");
        String author = inspectionPicMap.get(position).get("author");
        String locationText = inspectionPicMap.get(position).get("locationText");
        String eventType = inspectionPicMap.get(position).get("eventType");
        String eventTime = inspectionPicMap.get(position).get("eventTime");
        // The caption takes the form "[eventType]description".
        String s = "[" + eventType + "]"+descption;
        tv_descption.setText(s);
        // Position is zero-based, so the counter shows position+1; for example, position 2 of 5
        // items reads "3/5".
        tv_index.setText((position+1)+"/"+inspectionPicMap.size());
        // Author and event time are joined by a fixed Chinese phrase meaning "recorded at".
        tv_author.setText(author+" 记录于 "+eventTime);
        tv_locationText.setText(locationText);
    }
}
