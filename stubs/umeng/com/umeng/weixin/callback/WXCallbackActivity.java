// Stand-in for the Umeng share SDK's WeChat callback activity (the sign-in/share service is not
// served here): WeChat never calls back on this host, so the activity closes as soon as it opens.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
