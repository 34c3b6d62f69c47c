/*
 * Reports order events to MobclickAgent: order results, order grabs and successful cancellations.
 * Each event carries the SIM and the order id as string parameters. Every event uses
 * TSysGlobalData.context, and getOrder also writes a log line after sending.
 */
package com.calsavan.driver.util

import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

/**
 * @Description: 友盟事件通知
 */

object TUmengEventUtils {
    private val DETAIL = "detail"
    private var SIM = "sim"
    private var ORDERID = "orderid"

    fun getOrderResult(sim: String, orderId: Long) {
        val map = HashMap<String, String>()

        map.put(SIM, sim)
        // The order id is converted to a String because the event map holds only string values.
        map.put(ORDERID, orderId.toString())

        MobclickAgent.onEvent(TSysGlobalData.context, "getOrderRes", map)
    }

    fun getOrder(sim: String, orderId: Long) {
        val map = HashMap<String, String>()
        map.put(SIM, sim)
        map.put(ORDERID, orderId.toString())

        MobclickAgent.onEvent(TSysGlobalData.context, "getOrder", map)
        TTools.javaErr("=======MobclickAgent==== getOrder")
    }

    fun cancelOrder(sim: String, orderId: Long) {
        val map = HashMap<String, String>()
        map.put(SIM, sim)
        map.put(ORDERID, orderId.toString())

        MobclickAgent.onEvent(TSysGlobalData.context, "cancelOrderSucc", map)
    }
}
