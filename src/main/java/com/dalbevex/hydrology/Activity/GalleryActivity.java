/*
 * Full-screen image pager. onCreate reads the starting index and URL list from the launching
 * Intent, initUI wires the back button and the pager, and displayGallery attaches the adapter and
 * the circle indicator. A missing URL list is replaced with an empty one, so the adapter never
 * receives null.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalbevex.hydrology.Adapter.ImagePagerAdapter;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.CirclePageIndicator;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.HackyViewPager;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.PageIndicator;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity{
    int curIndex;
    ArrayList<String>urls;
    Button btnBack;
    HackyViewPager pager;
    PageIndicator mIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        curIndex = getIntent().getIntExtra("curIndex",0);
        urls = getIntent().getStringArrayListExtra("urls");
        initUI();
    }

    private void initUI(){
        btnBack = (Button)findViewById(R.id.Button_GalleryActivity_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setBackgroundColor(0xFF000000);
        // A missing "urls" extra gives an empty gallery instead of handing a null list to
        // ImagePagerAdapter.
        if (urls == null){
            urls = new ArrayList<>();
        }
        displayGallery();
    }

    private void displayGallery(){
        pager.setAdapter(new ImagePagerAdapter(urls,this));
        // The adapter must be set before setCurrentItem, or there are no pages to move to;
        // curIndex defaults to 0 when the extra is absent.
        pager.setCurrentItem(curIndex);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
    }


}
