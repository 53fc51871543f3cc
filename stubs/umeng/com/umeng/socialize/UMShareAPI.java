// Stand-in for the Umeng share SDK's UMShareAPI (the sign-in/share service is not served here): no
// share target app ever answers on this host, so activity results forwarded to it are ignored.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
