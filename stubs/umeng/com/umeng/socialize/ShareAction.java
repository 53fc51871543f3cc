// Stand-in for the Umeng share SDK's ShareAction (the sign-in/share service is not served here):
// open() shows a plain share board (a list dialog of the display list's targets); picking one
// "shares" the text and link to it: the callback gets onStart, then onResult, posted on the main
// thread. With no target to offer, the callback gets onError at once. Closing the board shares
// nothing and calls nothing.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms == null ? new SHARE_MEDIA[0] : platforms.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (displayList.length == 0) {
            if (callback != null)
                callback.onError(null, new IllegalStateException("没有可分享的平台"));
            return;
        }
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++)
            names[i] = displayList[i].toString();
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                }).show();
    }

    private void share(final SHARE_MEDIA platform) {
        if (callback == null)
            return;
        final UMShareListener listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (text == null && web == null)
                    listener.onError(platform, new IllegalStateException("没有分享内容"));
                else
                    listener.onResult(platform);
            }
        });
    }
}
