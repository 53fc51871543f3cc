// Stand-in for the Umeng push SDK's PushAgent (the push service is not served here): one agent per
// process; onAppStart, which the base activities call on every start, connects to nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void onAppStart() {
    }
}
