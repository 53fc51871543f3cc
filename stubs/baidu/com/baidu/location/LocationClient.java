// Stand-in for the Baidu location SDK's LocationClient (the SDK is not served here): a location
// device whose position comes from a setting, the JVM system properties baidu.location.lat,
// baidu.location.lng and baidu.location.addr (read at each fix, so they may change). start()
// reports a satellite fix to every registered listener on the main thread a second after it returns, as a
// device takes a moment for its first fix (a Handler of the main Looper), then again every scan span while started when the span is at least
// 1000 ms. The position is taken to be in the coordinate type asked for. With no position set
// (or one that does not parse) nothing is reported, so the caller's own timeout applies.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started)
                return;
            BDLocation location = readSetting(option.needAddress);
            if (location != null) {
                for (BDLocationListener l : new ArrayList<>(listeners))
                    l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000)
                handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started)
            return;
        started = true;
        handler.postDelayed(fix, 1000);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public boolean isStarted() {
        return started;
    }

    private static BDLocation readSetting(boolean withAddress) {
        try {
            String lat = System.getProperty("baidu.location.lat");
            String lng = System.getProperty("baidu.location.lng");
            if (lat == null || lng == null)
                return null;
            BDLocation location = new BDLocation();
            location.setLatitude(Double.parseDouble(lat.trim()));
            location.setLongitude(Double.parseDouble(lng.trim()));
            location.locType = BDLocation.TypeGpsLocation;
            if (withAddress)
                location.setAddrStr(System.getProperty("baidu.location.addr"));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
