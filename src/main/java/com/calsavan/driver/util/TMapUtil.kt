/*
 * Wraps the AMap location client as a process-wide singleton that keeps the latest successful fix
 * in public fields. init builds a high-accuracy client that reports every 2000 ms and registers
 * aMapLocationListener, and destory stops and releases it. Each successful callback sets
 * overMinDis from the distance to the previous fix, then overwrites the stored position, speed,
 * bearing and, unless locked by selfSetCityCode, the city. hasLocation and updateCurrentNaviLatLng
 * read those fields and do not query the client.
 */
package com.calsavan.driver.util

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.model.NaviLatLng
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.logic.TDataRecvManager

/**
 * 1. 高德地图定位的封装
 */
class TMapUtil private constructor() {

    /**
     * Set by init and cleared by destory, so it is null before init and after destory.
     */
    var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption?=null
    /**
     * Both coordinates stay 0.0 until the first successful callback, and hasLocation depends on
     * that.
     */
    var lat: Double = 0.0
    var lon: Double = 0.0
    var direction: Float = 0.toFloat()
    var speed: Float = 0.toFloat()
    private var location: AMapLocation? = null
    /**
     * On the first fix the previous point is (0.0, 0.0), so the distance is thousands of
     * kilometres and this becomes true.
     */
    var overMinDis: Boolean = false
    /**
     * Stays empty until a fix carries a non-empty city code or selfSetCityCode is called.
     */
    var cityCode = ""
    var cityName = ""
    /**
     * Once set, it is never cleared here, so the listener stops updating cityCode and cityName.
     */
    private var isSelfUpdCityCode: Boolean = false

    /**
     * 1.初始化地图定位
     */
    fun init() {
        TTools.javaDeb("初始化定位")
        // Requires TSysGlobalData.context to be set. The options below are applied before
        // startLocation, so the first report already uses them.
        mLocationClient = AMapLocationClient(TSysGlobalData.context)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption!!.isNeedAddress = true
        //设置是否只定位一次,默认为false
        mLocationOption!!.isOnceLocation = false
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption!!.isWifiActiveScan = true
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption!!.isMockEnable = false
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption!!.interval = 2000
        //设置GPS优先
        mLocationOption!!.isGpsFirst = true
        //给定位客户端对象设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(aMapLocationListener)
        //启动定位
        mLocationClient!!.startLocation()
    }

    /**
     * 2.结束定位
     */
    fun destory() {
        TTools.javaDeb("结束定位")
        if (mLocationClient != null) {
            mLocationClient!!.stopLocation()//停止定位后，本地定位服务并不会被销毁
            mLocationClient!!.onDestroy()//销毁定位客户端，同时销毁本地定位服务。
            mLocationClient = null
            mLocationOption = null
        }
    }

    var aMapLocationListener: AMapLocationListener = AMapLocationListener { location ->
        if (location != null && location.errorCode == 0) {//定位成功回调信息，设置相关消息
            // The distance is measured from the stored fix before lat and lon are overwritten.
            // Swapping these steps would always give a distance of zero.
            val startLatlng = LatLng(lat, lon)
            val endLatlng = LatLng(location.latitude, location.longitude)
            val calculateLineDistance = AMapUtils.calculateLineDistance(startLatlng, endLatlng)
            overMinDis = calculateLineDistance >= MIN_DIS_UPLOAD
            lat = location.latitude
            lon = location.longitude
            direction = location.bearing
            speed = location.speed
            // The city is replaced only when it was not set manually, the new code is non-empty
            // and it differs from the current code.
            if (!isSelfUpdCityCode && !TTools.isNull(location.cityCode) && cityCode != location.cityCode) {
                cityCode = location.cityCode
                cityName = location.city
            }
            this@TMapUtil.location = location
            TTools.javaDeb("gps_service", lat.toString() + "," + lon + " city code : " + cityCode)
        } else {//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
            // On failure the last good lat, lon and overMinDis are kept, and only a toast and a
            // log are produced.
            var s = "定位出现异常，请检查您的网络和GPS是否打开:" + location?.errorCode
            ToastUtils.instance.showToast(s)
            if (location != null) {
                s = s + location.errorCode + "," + location.errorInfo
            }
            TTools.javaErr(s)
        }
    }

    fun hasLocation(): Boolean {
        var res = false
        // The product is zero when either coordinate is zero. For example, lat 30.5 with lon 0.0
        // returns false.
        if (0.0 != lat * lon) {
            res = true
        }
        return res
    }

    fun updateCurrentNaviLatLng() {
        try {
            if (hasLocation()) {
                // Exceptions thrown while notifying the view are logged and not rethrown.
                TDataRecvManager.instance.noticeView(NaviLatLng(lat, lon))
            } else {
                TTools.javaErr("定位失败")
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    /**
     * This override is permanent, because isSelfUpdCityCode blocks later updates from the
     * listener. cityName is left unchanged.
     */
    fun selfSetCityCode(cityCode: String) {
        this.cityCode = cityCode
        isSelfUpdCityCode = true
    }

    companion object {

        /**
         * The JVM name avoids a clash with the getter generated for instance. Both return the same
         * object.
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TMapUtil
            get() {
                if (ins == null) {
                    ins = TMapUtil()
                }
                return ins!!
            }

        //地图返回值标识
        val RES_SUCCESS = 1000//定位成功
        var DEF_FD = 15f
        val LOCAL_COEFFICIENT_600000 = 600000.0
        val LOCAL_COEFFICIENT_10000 = 10000.0

        /**
         * Created eagerly when the companion loads, so the null branch in the getter only runs if
         * ins is set to null.
         */
        private var ins: TMapUtil? = TMapUtil()
    }
    /**
     * The threshold is in metres and is compared with the result of calculateLineDistance in the
     * listener.
     */
    val MIN_DIS_UPLOAD = 100f//距离大于等于100米才上传
}
