/*
 * Reads and writes single string settings in the app's "config" SharedPreferences file.
 */
package com.dalbevex.hydrology.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {
    private static final String SP_NAME = "config";

    /**
     * Every call opens the same private "config" file, so a value stored by setString is what
     * getString later returns for that key anywhere in the app.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        // commit writes the change to disk before returning, so a following getString already sees
        // it.
        sp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
