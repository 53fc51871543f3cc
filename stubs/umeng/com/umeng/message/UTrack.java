// Stand-in for the Umeng push SDK's UTrack (the push service is not served here): the message
// statistics are not sent anywhere; each tracked click or dismissal is kept, in order, in the
// public static lists CLICKED and DISMISSED so a test can read them.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UTrack {
    public static final List<UMessage> CLICKED = new CopyOnWriteArrayList<>();
    public static final List<UMessage> DISMISSED = new CopyOnWriteArrayList<>();
    private static final UTrack INSTANCE = new UTrack();

    public static UTrack getInstance(Context context) {
        return INSTANCE;
    }

    public void trackMsgClick(UMessage msg) {
        CLICKED.add(msg);
    }

    public void trackMsgDismissed(UMessage msg) {
        DISMISSED.add(msg);
    }
}
