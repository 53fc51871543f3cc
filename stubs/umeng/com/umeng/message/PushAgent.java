// Stand-in for the Umeng push SDK's PushAgent (the push service is not served here): one agent per
// process; onAppStart, which the base activities call on every start, connects to nothing;
// register reports a fixed device token; setPushIntentServiceClass keeps the app's push service,
// to which receive, the push channel's part, hands a message JSON as the "body" extra of the
// service's start intent (startService; the host then runs the service).
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    private Context context;
    private Class<? extends UmengMessageService> serviceClass;

    public static PushAgent getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess("stub-device-token");
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void receive(String message) {
        context.startService(new Intent(context, serviceClass).putExtra("body", message));
    }
}
