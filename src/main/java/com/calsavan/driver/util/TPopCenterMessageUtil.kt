/*
 * Queues incoming order notices and opens the grab-order page for them one at a time. popGrapOrder
 * accepts notices only while TGlobalData.isRecvOrder is set, drops a repeated orderID, and calls
 * pop only when the queue was empty. pop consumes the head of noticeList: it clears the queue if
 * the app is in the background, retries every 5 s while the phone-use flag is not "0", and skips
 * real-time or ZP orders while the driver holds an order. startGrabOrderActivity removes the
 * notice it shows.
 */
package com.calsavan.driver.util

import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.activity.order.TGrabOrderActivity
import com.calsavan.driver.model.TOrderController
import com.calsavan.driver.model.udp.server.T8B00CenterOrderNoticeMessage

import java.util.Collections

/**
 * 1.弹出订单信息
 */
class TPopCenterMessageUtil private constructor() {

    /**
     * The first element is the next notice to offer. Every notice is removed either when its page
     * opens or when pop drops it.
     */
    var noticeList: MutableList<T8B00CenterOrderNoticeMessage> = Collections.synchronizedList<T8B00CenterOrderNoticeMessage>(ArrayList<T8B00CenterOrderNoticeMessage>())
    var mapDjOrders: HashMap<Int, T8B00CenterOrderNoticeMessage> = HashMap<Int, T8B00CenterOrderNoticeMessage>()

    init {
        destory()
    }

    /**
     * 2.弹出订单，对于电召以及实时预约，司机正在执行该订单或者接单时，订单自动过滤掉，司机无法再次抢到，为了防止抢单页面和正在执行电召以及实时预约页面来回切换，
     *   这里加一个订单正在执行判断
     */
    fun popGrapOrder(data: T8B00CenterOrderNoticeMessage) {
        if (TGlobalData.isRecvOrder) {
            if (noticeList.isNotEmpty()) {
                // A duplicate orderID is ignored. A new notice is only appended here, and pop is
                // not restarted.
                var isNew = true
                for (message in noticeList) {
                    if (message.orderID == data.orderID) {
                        isNew = false
                    }
                }
                if (isNew) {
                    noticeList.add(data)
                }
            } else {
                noticeList.add(data)
                pop()
            }
        }
    }

    /**
     * 3.定时弹出
     */
    private fun pop() {
        TTools.javaDeb("----准备弹出订单页面")
        if (!TGlobalData.isTest) {
            // Outside test mode, a background app returns here. The orders that cannot be shown are
            // dropped, so the next incoming order starts pop again.
            if (!TSysUtil.isRunningForeground(TSysGlobalData.context!!)) {
                TTools.javaErr("程序在后台，无法弹出")
                noticeList.clear()
                return
            }
        }
        // Any value other than "0" delays the offer. pop runs on the UDP thread, which has no
        // Looper, so the retry goes to the main one.
        if ("0" == TTools.spGetInfo(TGlobalData.SP_TAG.ST_IS_USING_PHONE, "0")) {
            if (noticeList.size > 0) {
                val data = noticeList[0]
                // These three order types are offered only when there is neither a current nor an
                // executing order. Other types are shown unconditionally.
                if (data.orderType == TEnums.ORDER_TYPE.ORDER_REAL.toByte() || data.orderType == TEnums.ORDER_TYPE.ORDER_ZP.toByte()
                        || data.orderType == TEnums.ORDER_TYPE.NET_ORDER_REAL.toByte()) {
                    if (TOrderController.instance.getCurrentOrderID() <= 0 && TOrderController.instance.getExecutingOrderID() <= 0) {
                        startGrabOrderActivity(data)
                    } else {
                        // The blocked head is discarded and the next queued notice is tried
                        // recursively, so the loop ends once the list is empty or a page opens.
                        noticeList.removeAt(0)
                        pop()
                    }
                } else {
                    startGrabOrderActivity(data)
                }
            }
        } else {
            //五秒后再试
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {

                    pop()
                }
            }, 5000)
        }
    }

    /**
     * 4.开始接收订单页面
     */
    private fun startGrabOrderActivity(data: T8B00CenterOrderNoticeMessage?) {
        if (data != null) {
            // The notice is removed before launching, so the same order is not offered twice.
            noticeList.remove(data)
            val dialogIntent = Intent(TSysGlobalData.context, TGrabOrderActivity::class.java)
            // The receiving activity has to read the serialized notice under this same key.
            dialogIntent.putExtra("OrderNoticeMessage", data.proto2byte())
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            TSysGlobalData.activity!!.startActivity(dialogIntent)
        }

    }

    fun destory() {
        try {
            mapDjOrders.clear()
            noticeList.clear()
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    companion object {

        private var ins: TPopCenterMessageUtil? = TPopCenterMessageUtil()

        /**
         * The JVM name avoids a clash with the getter generated for instance. Both return the same
         * object.
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TPopCenterMessageUtil
            get() {
                if (ins == null) {
                    ins = TPopCenterMessageUtil()
                }
                return ins!!
            }
    }
}
