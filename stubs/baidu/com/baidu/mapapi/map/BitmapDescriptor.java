// Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served here): a marker icon,
// either a bitmap already drawn (from a view) or a drawable resource drawn into a bitmap the
// first time the map needs it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resId;
    private volatile Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    Bitmap bitmap(Context context) {
        if (bitmap == null && resId != 0) {
            try {
                Drawable d = context.getResources().getDrawable(resId);
                float density = context.getResources().getDisplayMetrics().density;
                int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (24 * density);
                int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (24 * density);
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(b));
                bitmap = b;
            } catch (RuntimeException e) {
                return null; // a missing resource is drawn as a plain dot
            }
        }
        return bitmap;
    }
}
