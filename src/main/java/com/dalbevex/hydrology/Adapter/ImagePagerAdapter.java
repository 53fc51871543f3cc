/*
 * Pages over a list of image URLs for the gallery and graphic screens. Each page is the shared
 * image row (an image with a loading spinner) and loads its picture through the app-wide
 * ImageLoader; the spinner shows until the load ends either way.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalbevex.hydrology.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    List<String> images;
    Context mContext;

    public ImagePagerAdapter(List<String> images, Context context) {
        this.images = images;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = showImage(mContext, container, images.get(position));
        container.addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Inflates one page (not yet attached) and starts loading url into it.
     */
    static View showImage(Context context, ViewGroup container, String url) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_pager_image_flood, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.image);
        final ProgressBar spinner = (ProgressBar) page.findViewById(R.id.loading);
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });
        return page;
    }
}
