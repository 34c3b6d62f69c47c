/*
 * Stand-in for the AMap SDK: the navigation engine (one shared instance). It keeps its listeners
 * and tells each one the engine is ready when it is added. calculateDriveRoute plans a straight
 * route from the first "from" point to the last "to" point; startNavi reports the start and one
 * spoken guidance text with the straight-line distance of that route. Like the real engine the
 * callbacks arrive later, posted to the main looper, to the listeners registered at that time.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.navi.model.NaviLatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AMapNavi {
    public static final int GPSNaviMode = 1;

    private static AMapNavi instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private int emulatorNaviSpeed = 60;
    private NaviLatLng routeStart;
    private NaviLatLng routeEnd;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) listener.onInitNaviSuccess();
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public int getEmulatorNaviSpeed() { return emulatorNaviSpeed; }
    public void setEmulatorNaviSpeed(int speed) { this.emulatorNaviSpeed = speed; }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        NaviLatLng start = (from == null || from.isEmpty()) ? null : from.get(0);
        NaviLatLng end = (to == null || to.isEmpty()) ? null : to.get(to.size() - 1);
        if (start == null || end == null) {
            routeStart = null;
            routeEnd = null;
            post(l -> l.onCalculateRouteFailure(-1));
            return false;
        }
        routeStart = start;
        routeEnd = end;
        post(AMapNaviListener::onCalculateRouteSuccess);
        return true;
    }

    public boolean startNavi(int type) {
        if (routeStart == null || routeEnd == null) return false;
        float[] metres = new float[1];
        Location.distanceBetween(routeStart.getLatitude(), routeStart.getLongitude(),
                routeEnd.getLatitude(), routeEnd.getLongitude(), metres);
        final String text = "前方直行" + Math.round(metres[0]) + "米到达目的地";
        post(l -> {
            l.onStartNavi(type);
            l.onGetNavigationText(type, text);
        });
        return true;
    }

    public void stopNavi() {
    }

    public void destroy() {
        listeners.clear();
        routeStart = null;
        routeEnd = null;
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }

    /** Runs call later on the main looper for each listener still registered then. */
    private void post(Consumer<AMapNaviListener> call) {
        mainHandler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                if (listeners.contains(l)) call.accept(l);
            }
        });
    }
}
