/*
 * Records push-message statistics from a broadcast whose extras hold a message as a JSON string
 * plus an action. A "click" action records a click through UTrack and opens SplashActivity, and an
 * "ignore" action records a dismissal. Any other action does nothing.
 */
package com.dalbevex.hydrology.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbevex.hydrology.Activity.SplashActivity;
import com.dalbevex.hydrology.HydrologyApplication;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.galbenia.Utils.YCDebug;

import org.json.JSONObject;

public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        YCDebug.Print("消息统计");
        if (intent != null) {
            try {
                String messageJSONString = intent.getStringExtra("MessageJSONString");
                // A missing or malformed MessageJSONString throws here, and the catch below
                // swallows it, so nothing is tracked.
                UMessage msg = new UMessage(new JSONObject(messageJSONString));
                String action = intent.getStringExtra("action");
                // A missing action extra gives null, and the resulting exception is likewise
                // caught.
                if (action.equals("click")) {
                    UTrack.getInstance(HydrologyApplication.getInstance().getApplicationContext()).trackMsgClick(msg);
                    YCDebug.Print("消息的点击统计");
                    Intent nIntent = new Intent(context, SplashActivity.class);
                    // The receiver's context is not an Activity, so the new-task flag is required
                    // to start one from it.
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(nIntent);
                } else if (action.equals("ignore")) {
                    UTrack.getInstance(HydrologyApplication.getInstance().getApplicationContext()).trackMsgDismissed(msg);
                    YCDebug.Print("消息的忽略统计");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
