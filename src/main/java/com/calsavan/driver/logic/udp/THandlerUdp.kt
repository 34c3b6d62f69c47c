/*
 * Takes decoded UDP protocol packets and dispatches each message body by reflection to the private
 * handler overload whose parameter type matches the body's runtime class. Before dispatch, the
 * first packet seen while TUdpManager is not CONNECTED switches it to CONNECTED and announces the
 * change. Most handlers first return a generic answer that echoes the packet's message id and
 * serial number. They then update the order controller, show a toast or speak text, write a notice
 * to the database, or start an HTTP request. The isHandelMsg flag gates all processing: destory
 * turns it off and init turns it back on.
 */
package com.calsavan.driver.logic.udp

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Message

import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TRemindDialogManager
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.cal.TCalPriceManager
import com.calsavan.driver.dialog.TGetDeliveryOrderDialog
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.model.TUdpConnStateChange
import com.calsavan.driver.model.TOrderController
import com.calsavan.driver.model.db.TDBNoticeMsg
import com.calsavan.driver.model.http.client.TGetPackOrders
import com.calsavan.driver.model.udp.client.T0001GenAns
import com.calsavan.driver.model.udp.client.T2B01DriverSign
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import com.calsavan.driver.model.udp.server.T8300NoticeMsg
import com.calsavan.driver.model.udp.server.T8B00CenterOrderNoticeMessage
import com.calsavan.driver.model.udp.server.T8B01CenterOrderCreateMessage
import com.calsavan.driver.model.udp.server.T8B09CenterOrderCancelMessage
import com.calsavan.driver.model.udp.server.T8BC1CenterAboardMessage
import com.calsavan.driver.model.udp.server.T8F12CenterSendDjOrder
import com.calsavan.driver.model.udp.server.T8F13CenterResDjRes
import com.calsavan.driver.model.udp.server.TAB01Loginout
import com.calsavan.driver.model.udp.server.TAB02DelivySSendOrder
import com.calsavan.driver.model.udp.server.TAB03DeliverySSendOrderRes
import com.calsavan.driver.model.udp.server.TAB04DeliverySCancelOrder
import com.calsavan.driver.model.udp.server.TAB05DeliverySSyncOrder
import com.calsavan.driver.model.udp.server.TAB06DeliverySSyncOrderStatus
import com.calsavan.driver.util.TDatabaseTools
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TPopCenterMessageUtil
import com.calsavan.driver.util.TTSController
import com.calsavan.driver.util.TUmengEventUtils

import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.experimental.and

/**
 * Singleton; the companion creates the only instance eagerly, so mHandler is bound to the looper
 * of the thread that first loads this class.
 */
@SuppressLint("HandlerLeak")
/**
 * UDP消息处理器
 */
class THandlerUdp private constructor() {
    /**
     * When false, handlerData skips dispatch, but the finally block still forwards the body.
     */
    private var isHandelMsg: Boolean = true


    companion object {
        private var ins: THandlerUdp? = THandlerUdp()
        /**
         * Without the JvmName, the getter for this property would also compile to getInstance()
         * and clash with the function below.
         */
        @get:JvmName("instanceVal") val instance get() = getInstance()
        fun getInstance(): THandlerUdp {
            if (ins == null) {
                ins = THandlerUdp()
            }
            return ins!!
        }
    }

    /**
     * Undoes destory so that incoming packets are dispatched again.
     */
    fun init() {
        isHandelMsg = true
    }

    /**
     * A null packet throws at the first !!, and the generic Exception catch logs it; the finally
     * block then forwards nothing.
     */
    fun handlerData(con2Server: TCon2ServerProtol?) {
        try {
            TTools.javaDeb("recv : ${con2Server!!}")
            if (!isHandelMsg) {
                TTools.javaErr("UDP已经关闭,不再处理本消息:$con2Server")
                return
            }

            // Only the transition is announced; later packets find the state already CONNECTED and
            // skip this block.
            if (TEnums.TCONN_STATE.CONNECTED != TUdpManager.getInstance().connState) {
                TUdpManager.getInstance().connState = TEnums.TCONN_STATE.CONNECTED
                val changed = TUdpConnStateChange()
                changed.conn = TUdpManager::class.java
                changed.state = TUdpManager.getInstance().connState
                TDataRecvManager.getInstance().noticeView(changed)
            }
            // dispatch to the handler overload matching the message body type
            val cls = con2Server.msgBody!!::class.java
            // getDeclaredMethod needs an exact parameter-type match. A body whose class has no
            // overload here, including a subclass of a handled type, raises NoSuchMethodException,
            // which is logged under the TCrash tag.
            val method = this.javaClass.getDeclaredMethod("handler", cls)
            // Anything a handler throws reaches the caller wrapped in InvocationTargetException,
            // so a failing handler never stops later packets.
            method.invoke(this, con2Server.msgBody!!)

        } catch (e: IllegalArgumentException) {
            TTools.javaErr(e)
        } catch (e: IllegalAccessException) {
            TTools.javaErr(e)
        } catch (e: InvocationTargetException) {
            TTools.javaErr(e)
        } catch (e: NoSuchMethodException) {
            TTools.javaErr("TCrash", e)
        } catch (e: Exception) {
            TTools.javaErr(e)
        } finally {
            // This runs for every packet: handled, failed, or dropped because handling is switched
            // off. A packet without a body has nothing to forward.
            con2Server?.msgBody?.let { TDataRecvManager.getInstance().noticeView(it) }
        }
    }

    /**
     * Null data sends nothing. Otherwise the body's parent must be the TCon2ServerProtol packet,
     * because msgId and msgSerial are echoed from it with result 0.
     */
    private fun sendGenAck(data: TACon2ServerProtoItem?) {
        if (data != null) {
            val ans = T0001GenAns()
            ans.ansId = (data.parent as TCon2ServerProtol).msgId
            ans.result = 0
            ans.serialNum = (data.parent as TCon2ServerProtol).msgSerial
            TUdpManager.getInstance().send(ans)
        }

    }

    /**
     * Server answers are not acknowledged. Only an answer to the driver sign-in (T2B01) with
     * result 0 marks the session as logged in; every other answer is ignored.
     */
    private fun handler(data: T8001ServerGenRes) {
        if (TCon2ServerProtol.protoUtils.getMsgIdByClass(T2B01DriverSign::class)!! == data.ansId) {
            if (data.result.toInt() == 0) {
                TTools.javaDeb("---------UDP登录成功-----------")
                TUdpManager.getInstance().isLogined = true
            }
        }
    }

    /**
     * The answer is handed to TUdpManager before destory is called on it. The disconnected state
     * is then set and announced, just as connecting is announced in handlerData.
     */
    private fun handler(data: TAB01Loginout) {
        sendGenAck(data)
        TTools.javaErr("---------UDP退出-----------" + data)
        TUdpManager.getInstance().destory()
        TUdpManager.getInstance().connState = TEnums.TCONN_STATE.DIS_CONN
        val changed = TUdpConnStateChange()
        changed.conn = TUdpManager::class.java
        changed.state = TUdpManager.getInstance().connState
        TDataRecvManager.getInstance().noticeView(changed)

    }

    /**
     * Acknowledges the order offer, then lets TPopCenterMessageUtil show the grab-order popup.
     */
    private fun handler(data: T8B00CenterOrderNoticeMessage) {
        TUmengEventUtils.getOrder(TGlobalData.sim, data.orderID.toLong())
        sendGenAck(data)
        TPopCenterMessageUtil.getInstance().popGrapOrder(data)
    }


    /**
     * Only a successful grab of a real-time order (ORDER_REAL) becomes the current order; other
     * order types only get the toast and speech.
     */
    private fun handler(data: T8B01CenterOrderCreateMessage) {
        TUmengEventUtils.getOrderResult(TGlobalData.sim, data.orderID.toLong())
        sendGenAck(data)
        if (data.isOrderGrabed) {// 抢单成功
            ToastUtils.getInstance().showToast("抢单成功")
            TTSController.getInstance().playText("抢单成功")
            if (data.orderType.toInt() == TEnums.ORDER_TYPE.ORDER_REAL) {
                TOrderController.getInstance().setCurrentOrderID(data.orderID)
            }
        } else {
            ToastUtils.getInstance().showToast("抢单失败")
            TTSController.getInstance().playText("抢单失败")
        }
    }

    /**
     * Converts this order into a T8B00 message so it goes through the same popup path, with
     * msgType stored as orderType. It is kept in mapDjOrders under its orderID until the matching
     * T8F13 result arrives.
     */
    private fun handler(data: T8F12CenterSendDjOrder) {
        TUmengEventUtils.getOrder(TGlobalData.sim, data.orderID.toLong())
        sendGenAck(data)
        val order = T8B00CenterOrderNoticeMessage()
        order.orderID = data.orderID
        order.orderType = data.msgType
        order.bookTime = data.time
        order.orderDetail = data.desc
        TPopCenterMessageUtil.getInstance().mapDjOrders.put(data.orderID, order)
        TPopCenterMessageUtil.getInstance().popGrapOrder(order)
    }

    /**
     * Only failure is shown and spoken. The pending entry is removed from mapDjOrders whatever the
     * result.
     */
    private fun handler(data: T8F13CenterResDjRes) {
        TUmengEventUtils.getOrderResult(TGlobalData.sim, data.orderID.toLong())
        sendGenAck(data)
        if (data.isSuccess == TEnums.SETTINGS.FAILURE) {
            ToastUtils.getInstance().showToast("抢单失败")
            TTSController.getInstance().playText("抢单失败")
        }
        TPopCenterMessageUtil.getInstance().mapDjOrders.remove(data.orderID)
    }

    /**
     * The current and executing order ids are checked separately; each is reset to -1 only if it
     * equals the cancelled id.
     */
    private fun handler(data: T8B09CenterOrderCancelMessage) {
        TUmengEventUtils.cancelOrder(TGlobalData.sim, data.orderID.toLong())
        sendGenAck(data)
        if (TOrderController.getInstance().getCurrentOrderID() == data.orderID) {
            TOrderController.getInstance().setCurrentOrderID(-1)
        }
        if (TOrderController.getInstance().getExecutingOrderID() == data.orderID) {
            TOrderController.getInstance().setExecutingOrderID(-1)
        }
    }

    /**
     * 有乘客上车通知
     */
    private fun handler(data: T8BC1CenterAboardMessage) {
        //网约车预先计算价格
        if (TEnums.VELTYPE.NET == TGlobalData.velType) {
            // No answer is sent for this message, and prices are pre-calculated only when the
            // vehicle type is NET.
            TCalPriceManager.getInstance().preCalPrice(data.orderID)
        }
    }

    /**
     * 拼车单
     */
    private fun handler(data: TAB02DelivySSendOrder) {
        sendGenAck(data)
        val msg = Message()
        msg.obj = data
        // The dialog is not opened here; the order is posted to mHandler, which opens it on the
        // looper thread it is bound to.
        mHandler.sendMessage(msg)
    }

    /**
     * Acknowledged and otherwise ignored, as are TAB04 and TAB06 below.
     */
    private fun handler(data: TAB03DeliverySSendOrderRes) {
        sendGenAck(data)
    }

    private fun handler(data: TAB04DeliverySCancelOrder) {
        sendGenAck(data)
    }

    private fun handler(data: TAB06DeliverySSyncOrderStatus) {
        sendGenAck(data)
    }

    private fun handler(data: TAB05DeliverySSyncOrder) {
        sendGenAck(data)
        val packOrders = TGetPackOrders()
        packOrders.mobilenumber = TGlobalData.sim
        // Requests this driver's pack orders over HTTP, filtered by a comma-joined list of four
        // delivery states.
        packOrders.orderState = TEnums.DELIVERY_ORDER_STATE.HAVE_DRIVER.toString() + "," + TEnums.DELIVERY_ORDER_STATE.GET_ORDER_SUCC.toString() + "," + TEnums.DELIVERY_ORDER_STATE.RUNNING.toString() + "," + TEnums.DELIVERY_ORDER_STATE.PASS_ON_CAR
        THttpUtils.getInstance().sendData(packOrders)

    }

    /**
     * 拼车单信息
     */
    private val mHandler = object : Handler() {
        // Only the TAB02 handler posts to this Handler, so obj is always a TAB02DelivySSendOrder.
        // TSysGlobalData.context must be set, or the !! throws.
        override fun handleMessage(msg: Message?) {
            val order = msg!!.obj as TAB02DelivySSendOrder
            TGetDeliveryOrderDialog(TSysGlobalData.context!!).apply {
                this.order = order
                show()
            }
        }
    }
    /**
     * The parameter is nullable, but sendGenAck already returns without sending for null, and the
     * body below is skipped.
     */
    private fun handler(data: T8300NoticeMsg?) {
        sendGenAck(data)

        if (data != null) {
            var color = Color.BLACK
            val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = Date()
            date.setTime(System.currentTimeMillis())
            val sTime = fmt.format(date)
            val notice = TDBNoticeMsg()
            notice.tag = data.tag
            notice.phone = TGlobalData.sim
            notice.tag = data.tag
            notice.txt = data.txt!!.str!!
            notice.time = sTime
            // Keeps only the 500 newest rows by id before the insert. A table holding 500 rows
            // therefore grows to 501, and the next notice trims it back to 500 before adding one.
            var sql = "delete from T_TDBNoticeMsg where id not in (select id from  T_TDBNoticeMsg order by id desc limit 500)"
            TDatabaseTools.getInstance().execSQL(sql)
            TDatabaseTools.getInstance().insData(notice)
            // Bit 0 of tag selects red text, and bit 3 has the text spoken aloud; for example, tag
            // 0x09 does both, and tag 0x08 speaks the text in black.
            if ((data.tag and 0x01).toByte() == 0x01.toByte()) {
                color = Color.RED
            }
            if (((data.tag.toInt() shr 3).toByte() and 0x01) == 0x01.toByte()) {
                TTSController.getInstance().playText(data.txt!!.str!!)
            }
            TRemindDialogManager.getInstance().showDialog(data.txt!!.str!!, 30000, color)
        }
    }

    /**
     * Stops dispatch only; nothing is closed here, and init can switch handling back on.
     */
    fun destory() {
        TTools.javaDeb("-------关闭UDP处理------")
        isHandelMsg = false
    }


}
