/* Stand-in for the AMap SDK: a position reported during navigation. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private NaviLatLng coord;

    public AMapNaviLocation(NaviLatLng coord) {
        this.coord = coord;
    }

    public NaviLatLng getCoord() { return coord; }
    public void setCoord(NaviLatLng coord) { this.coord = coord; }
}
