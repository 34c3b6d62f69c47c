/*
 * Serializable price record for one order: time, distance, fare, actual price, display text,
 * position and the last time and data of the previous calculation. Each instance copies the
 * current latitude and longitude from the TMapUtil singleton when it is constructed.
 */
package com.calsavan.driver.cal

import com.calsavan.driver.util.TMapUtil

import java.io.Serializable

class PriceInfo : Serializable {
    var orderId: Int = 0
    var sumtime: Double = 0.toDouble() //时间
    var kilometer: Double = 0.toDouble() //路程
    var sumprice: Double = 0.toDouble() //里程费
    var sumActprice: Double = 0.toDouble() //实际价格
    var showText: String = ""
    var longitude: Double = 0.toDouble()//经度
    var latitude: Double = 0.toDouble()//纬度
    /**
     * Stays 0 until it is set explicitly.
     */
    var lastTime: Long = 0//上次时间
    var recordData: String = ""//上次用户自定义数据

    init {
        this.latitude = TMapUtil.getInstance().lat
        this.longitude = TMapUtil.getInstance().lon
    }

    override fun toString(): String {
        return "PriceInfo(orderId=$orderId, sumtime=$sumtime, kilometer=$kilometer, sumprice=$sumprice, sumActprice=$sumActprice, longitude=$longitude, latitude=$latitude, lastTime=$lastTime, showText='$showText', recordData='$recordData')"
    }

}
