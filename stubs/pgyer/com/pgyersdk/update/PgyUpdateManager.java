// Stand-in for the Pgyer SDK's PgyUpdateManager (the update service is not served here): every
// check answers "no update", so, as with the real service when the installed build is the newest,
// nothing is shown; the check is only logged.
package com.pgyersdk.update;

import android.content.Context;
import android.util.Log;

public class PgyUpdateManager {
    public static void register(Context context, String fileProviderAuthority) {
        Log.i("PgyUpdateManager", "update check: no update");
    }
}
