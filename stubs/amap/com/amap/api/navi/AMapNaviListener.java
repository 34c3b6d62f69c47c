/*
 * Stand-in for the AMap SDK: navigation engine callbacks. onTrafficStatusUpdate has a default body
 * because not every implementer overrides it.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

public interface AMapNaviListener {
    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onStartNavi(int type);

    /**
     * In the AMap SDK this method is abstract, so every implementer must override it; this stub
     * lets implementers leave it out.
     */
    default void onTrafficStatusUpdate() {
    }

    void onLocationChange(AMapNaviLocation location);

    void onGetNavigationText(int type, String text);

    void onEndEmulatorNavi();

    void onArriveDestination();

    void onArriveDestination(NaviStaticInfo info);

    void onArriveDestination(AMapNaviStaticInfo info);

    void onArrivedWayPoint(int index);

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorCode);

    void onCalculateMultipleRoutesSuccess(int[] routeIds);

    void onReCalculateRouteForYaw();

    void onReCalculateRouteForTrafficJam();

    void onGpsOpenStatus(boolean enabled);

    void onNaviInfoUpdated(AMapNaviInfo info);

    void onNaviInfoUpdate(NaviInfo info);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info);

    void OnUpdateTrafficFacility(TrafficFacilityInfo info);

    void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos);

    void showCross(AMapNaviCross cross);

    void hideCross();

    void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo);

    void hideLaneInfo();

    void notifyParallelRoad(int parallelRoadType);

    void updateAimlessModeStatistics(AimLessModeStat stat);

    void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);
}
