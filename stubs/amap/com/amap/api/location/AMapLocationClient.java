/*
 * Stand-in for the AMap SDK: the location client. It hands on to the host's LocationManager:
 * startLocation listens to the GPS provider on the main looper and gives each fix to the listener
 * as an AMapLocation with errorCode 0. City code and city name come from the fix's extras
 * (keys "citycode" and "city") when set. stopLocation / onDestroy stop listening.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener hostListener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        if (hostListener != null) return; // already listening
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        hostListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                deliver(fix);
            }
        };
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f,
                    hostListener, Looper.getMainLooper());
        } catch (RuntimeException e) { // e.g. SecurityException without the location permission
            hostListener = null;
            AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
            failed.setErrorCode(12); // any non-zero code is a failure to the caller
            failed.setErrorInfo(String.valueOf(e.getMessage()));
            if (listener != null) listener.onLocationChanged(failed);
        }
    }

    public void stopLocation() {
        if (hostListener == null) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(hostListener);
        hostListener = null;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        AMapLocation location = new AMapLocation(fix);
        location.setErrorCode(0);
        Bundle extras = fix.getExtras();
        if (extras != null) {
            if (extras.getString("citycode") != null) location.setCityCode(extras.getString("citycode"));
            if (extras.getString("city") != null) location.setCity(extras.getString("city"));
        }
        if (option.isOnceLocation()) stopLocation();
        if (listener != null) listener.onLocationChanged(location);
    }
}
