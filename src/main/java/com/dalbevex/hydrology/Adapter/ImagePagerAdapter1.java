/*
 * Pages over inspection photos, each given as a map of string fields; the picture is the map's
 * "url" (the other fields are the captions GalleryActivity1 shows). Pages are built like
 * ImagePagerAdapter's.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

public class ImagePagerAdapter1 extends PagerAdapter {

    List<HashMap<String, String>> pics;
    Context mContext;

    public ImagePagerAdapter1(List<HashMap<String, String>> pics, Context context) {
        this.pics = pics;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return pics == null ? 0 : pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = ImagePagerAdapter.showImage(mContext, container, pics.get(position).get("url"));
        container.addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
