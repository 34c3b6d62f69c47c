/*
 * Describes one order as mutable properties of an open TIHttpModel class that other classes may
 * extend. The companion object holds the ORDER_ITEM string constant, annotated with
 * TProAnno(isField = false).
 */
package com.calsavan.driver.model.http.server.item

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.model.TIHttpModel

open class TOrdersItem : TIHttpModel {
    companion object {
        @TProAnno(isField = false)
        val ORDER_ITEM = "ORDER_ITEM"
    }

    /**
     * Several defaults are non-zero, so a freshly built item already carries orderid 20147,
     * orderstate 5, findRadius 1000000, callfee 2, ddtj 3, veltype 1 and lcfy 2 until they are
     * assigned.
     */
    var orderid   : Int    = 20147
    var ordertype : Int    = 0
    var carno     : String = ""
    var ordertime : String = ""
    var orderstate: Int    = 5
    var longitude : Double = 0.0
    var latitude  : Double = 0.0
    var findRadius: Int    = 1000000
    var dest      : String = ""
    var destlng   : Double = 0.0
    var destlat   : Double = 0.0
    var callfee   : Int    = 2
    var ddtj      : Int    = 3
    var tip       : Int    = 0
    var carpool   : Int    = 0
    var veltype   : Int    = 1
    var simno     : String = ""

    var info      : String = ""
    var yj        : Int    = 0
    var lcfy      : Int    = 2
    var zxsj      : String = ""
    var dhfy      : Int    = 0


    /**
     * Prints every property under the label DriverOrdersItem rather than the class name, and
     * subclasses keep that label unless they override toString.
     */
    override fun toString(): String {
        return "DriverOrdersItem(orderid=$orderid, ordertype=$ordertype, carno='$carno', ordertime='$ordertime', orderstate=$orderstate, longitude=$longitude, latitude=$latitude, findRadius=$findRadius, dest='$dest', destlng=$destlng, destlat=$destlat, callfee=$callfee, ddtj=$ddtj, tip=$tip, carpool=$carpool, veltype=$veltype, simno='$simno', info='$info', yj=$yj, lcfy=$lcfy, zxsj='$zxsj', dhfy=$dhfy)"
    }

}
