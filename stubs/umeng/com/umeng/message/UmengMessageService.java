// Stand-in for the Umeng push SDK's UmengMessageService (the push service is not served here): a
// Service to which a push message is handed as the "body" extra (the message JSON) of its start
// intent, or directly by calling onMessage, which subclasses implement.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {
    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("body"))
            onMessage(this, intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
