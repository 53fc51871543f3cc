// Stand-in for the Umeng share SDK's UMImage (the sign-in/share service is not served here): an
// image to share, kept as its drawable resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
