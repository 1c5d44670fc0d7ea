/*
 * Wraps LocationManager for one-shot location requests reported through NetLocationListener.
 * requested marks an open request and listening marks registered updates. While a request is still
 * open, calling start after stop registers again. The first fix clears both flags, unregisters and
 * reports the coordinates; having no enabled provider, or getting a SecurityException, ends the
 * request with onLocateFailed.
 */
package com.obletec.bplusc.reader.stealbook;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.obletec.bplusc.util.Logger;

/**
 * 通过系统的 LocationManager 定位：requestLocation 请求一次位置，先用网络定位，不可用时用 GPS；
 * 得到位置后停止监听并回调 onLocated，没有可用的定位方式或没有权限时回调 onLocateFailed。
 */
public class LocationHelper implements LocationListener {
    private final LocationManager manager;

    private final NetLocationListener listener;

    /**
     * True from requestLocation until a fix arrives or the attempt fails; stop leaves it set.
     */
    private boolean requested;

    private boolean listening;

    public LocationHelper(Context context, NetLocationListener listener) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    /** 请求一次位置 */
    public void requestLocation() {
        requested = true;
        start();
    }

    /** 有未完成的请求时开始监听位置 */
    public void start() {
        if (!requested || listening) {
            return;
        }
        String provider = null;
        if (manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        try {
            if (provider != null) {
                // Zero minimum time and distance ask for every update, and the main looper
                // delivers the callbacks on the UI thread.
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                listening = true;
                return;
            }
        } catch (SecurityException e) {
            Logger.error("LocationHelper", "no location permission: " + e);
        }
        // Reached when no provider is enabled (including a null manager) and also after a
        // permission error.
        requested = false;
        listener.onLocateFailed();
    }

    /** 停止监听 */
    public void stop() {
        if (listening) {
            manager.removeUpdates(this);
            listening = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates that arrive after stop are ignored, so a late fix is never reported twice.
        if (!listening) {
            return;
        }
        requested = false;
        stop();
        listener.onLocated(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
