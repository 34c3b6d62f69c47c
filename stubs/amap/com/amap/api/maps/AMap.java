/*
 * Stand-in for the AMap SDK: the map behind a MapView. Nothing is drawn; it keeps the markers and
 * the location source it is given. While a location source is set and my-location is enabled the
 * source is active (activate is called with a listener that keeps the latest position), as the
 * app's LocationSource only starts locating when the map activates it.
 */
package com.amap.api.maps;

import android.location.Location;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean sourceActive;
    private Location myLocation;

    public UiSettings getUiSettings() { return uiSettings; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() { return markers; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { this.onMarkerClickListener = listener; }

    public void setLocationSource(LocationSource source) {
        deactivateSource();
        this.locationSource = source;
        activateSource();
    }

    public LocationSource getLocationSource() { return locationSource; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        if (enabled) activateSource(); else deactivateSource();
    }

    public void setMyLocationType(int type) {
    }

    /** The last position the location source reported, or null. */
    public Location getMyLocation() { return myLocation; }

    void destroy() {
        deactivateSource();
    }

    private void activateSource() {
        if (sourceActive || !myLocationEnabled || locationSource == null) return;
        sourceActive = true;
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = location;
            }
        });
    }

    private void deactivateSource() {
        if (!sourceActive) return;
        sourceActive = false;
        locationSource.deactivate();
    }
}
