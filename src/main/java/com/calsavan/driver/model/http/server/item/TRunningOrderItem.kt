/*
 * Holds one order as mutable properties of an open TIHttpModel class. Its text fields are
 * nullable, and destlng, destlat, callfee, tip, yj and lcfy are Float, while the current longitude
 * and latitude are Double.
 */
package com.calsavan.driver.model.http.server.item

import com.calsavan.driver.logic.model.TIHttpModel

/**
 * 行程订单数据模型
 */
open class TRunningOrderItem  : TIHttpModel {


    var orderid       : Int   = 0
    var ordertype     : Int   = 0

    /**
     * Nullable text fields start as null, so callers must check them before use. toString prints
     * them without quotes, showing null when unset.
     */
    var ordertime     : String? = null
    var orderstate    : Int   = 0
    var info          : String? = null
    var longitude     : Double = 0.0
    var latitude      : Double = 0.0

    var carno         : String? = null
    var simno         : String? = null
    var dest          : String? = null
    var destlng       : Float = 0f
    var destlat       : Float = 0f

    var callfee       : Float = 0f
    var tip           : Float = 0f
    var carpool       : Int   = 0
    var yj            : Float = 0f
    var lcfy          : Float = 0f


    override fun toString(): String {
        return "TRunningOrderItem(orderid=$orderid, ordertype=$ordertype, ordertime=$ordertime, orderstate=$orderstate, info=$info, longitude=$longitude, latitude=$latitude, carno=$carno, simno=$simno, dest=$dest, destlng=$destlng, destlat=$destlat, callfee=$callfee, tip=$tip, carpool=$carpool, yj=$yj, lcfy=$lcfy)"
    }

}
