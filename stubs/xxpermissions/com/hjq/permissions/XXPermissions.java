// Stand-in for XXPermissions (the library is not served here): requests runtime permissions through
// the platform. request() checks each permission; when all are held, hasPermission(all, true) is
// called at once. Otherwise a headless fragment added to the activity asks for the missing ones
// and, from its onRequestPermissionsResult, calls hasPermission(granted, false) for a partial
// grant, then noPermission(denied, quick), where quick means the system will no longer show the
// request for one of them; if all are granted, hasPermission(all, true). gotoPermissionSettings
// opens the app's page in the system settings.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups)
            for (String p : group)
                if (!permissions.contains(p))
                    permissions.add(p);
        return this;
    }

    public void request(OnPermission callback) {
        boolean allHeld = true;
        for (String p : permissions)
            allHeld &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        if (allHeld) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Invisible fragment that makes one platform request and hands its result to the callback. */
    public static final class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5A5A;
        String[] permissions;
        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) { // recreated without its request: nothing to report to
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null)
                return;
            List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
            boolean quick = false;
            for (String p : permissions) {
                int i = indexOf(names, p);
                if (i >= 0 && i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(p);
                } else {
                    denied.add(p);
                    quick |= !shouldShowRequestPermissionRationale(p);
                }
            }
            OnPermission cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                cb.hasPermission(granted, true);
            } else {
                if (!granted.isEmpty())
                    cb.hasPermission(granted, false);
                cb.noPermission(denied, quick);
            }
        }

        private static int indexOf(String[] names, String p) {
            return names == null ? -1 : Arrays.asList(names).indexOf(p);
        }
    }
}
