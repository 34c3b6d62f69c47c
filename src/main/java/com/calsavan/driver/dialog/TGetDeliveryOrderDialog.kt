/*
 * Shows a full-screen offer for one delivery order that the back key cannot close, and lets the
 * driver claim it before a countdown runs out. Assigning order parses the JSON in its detail
 * string and fills the price, address and distance views. show() then reads that detail aloud
 * through TTSController, or dismisses at once when none was set. The countdown starts in the
 * constructor, writes the remaining seconds on screen each tick and dismisses when it finishes. A
 * companion flag shared by all instances lets only one dialog show at a time, and dismiss() clears
 * it, stops the timer and stops speech.
 */
package com.calsavan.driver.dialog

import android.app.Dialog
import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.eldero.youdi.driver.R
import com.google.gson.Gson
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.udp.client.T2B02DeliveryCGetOrder
import com.calsavan.driver.model.udp.server.TAB02DelivySSendOrder
import com.calsavan.driver.model.udp.server.item.DeliveryOrderDetail
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TTSController

/**
 * 配送司机抢单对话框
 */
class TGetDeliveryOrderDialog : Dialog {
    /**
     * Kotlin runs property initialisers before a constructor body, so the timer already exists
     * when init() calls startCountDown().
     */
    private val mCountDownTimer: GrabCountDownTimer = GrabCountDownTimer(TEnums.SETTINGS.GRAB_ORDER_COUNT_DOWN_TIME, TEnums.SETTINGS.GRAB_ORDER_COUNT_DOWN_INTERVAL)

    /**
     * 订单内容
     */
    var order: TAB02DelivySSendOrder? = null
        set(order) {
            field = order

            // A null order only clears the field and leaves the views as they were; otherwise
            // orderDetail.str must contain an '@', since index 1 of the split is the text between
            // the first '@' and any second one, so "x@{...}" yields "{...}".
            if (order != null) {
                // 订单详情字符串中 "@" 之后为 JSON 内容
                val orderDetailStr = order.orderDetail.str!!.trim().split("@")[1]
                // orderDetail is filled here, so order must be assigned before show(), which needs
                // it to speak.
                this.orderDetail = Gson().fromJson(orderDetailStr, DeliveryOrderDetail::class.java)

                findViewById<TextView>(R.id.tv_price)!!.text = "${orderDetail!!.price}元"
                findViewById<TextView>(R.id.tv_address_from)!!.text = orderDetail!!.ca
                findViewById<TextView>(R.id.tv_address_to)!!.text = orderDetail!!.da
                findViewById<TextView>(R.id.tvDgdo_dis)!!.text = "距您 : ${orderDetail!!.dis}公里"
            }
        }

    /**
     * 所抢单详细信息
     */
    var orderDetail: DeliveryOrderDetail? = null

    constructor(context: Context) : super(context, R.style.dgdo_back) {
        init()
    }

    constructor(context: Context, theme: Int) : super(context, theme) {
        init()
    }

    private fun init() {
        setContentView(R.layout.dialog_get_delivery_order)
        // This acts only once order is set: it sends a grab request carrying the order ID over UDP
        // and closes at once, without waiting for a reply.
        findViewById<LinearLayout>(R.id.btn_grab_order)!!.setOnClickListener {
            if (order != null) {
                val getOrder = T2B02DeliveryCGetOrder()
                getOrder.orderID = order!!.orderID
                TUdpManager.getInstance().send(getOrder)
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.btn_close)!!.setOnClickListener { dismiss() }

        // The window is centred and sized to the screen dimensions held in TSysGlobalData.
        val lp: WindowManager.LayoutParams = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = TSysGlobalData.ScreenInfo.screenWidth;
        lp.height = TSysGlobalData.ScreenInfo.screenHeight;

        window!!.attributes = lp
        // The back key cannot close the dialog, so it closes only through the close button, a grab
        // or the end of the countdown.
        setCancelable(false)
        // The countdown starts when the dialog is built, not when it is shown, so any time before
        // show() counts against the driver.
        startCountDown()
    }

    /**
     * 开始订单响应倒计时
     */
    private fun startCountDown() {
        mCountDownTimer.start()
    }

    override fun show() {
        if (showing) {
            TTools.javaErr(this.javaClass.toString() + " 不显示")
            // A refused dialog is never dismissed, so its countdown is stopped here.
            mCountDownTimer.cancel()
        } else {
            super.show()
            showing = true

            // Speaking needs both the order and its parsed detail; a dialog shown without them
            // logs and closes at once.
            if (order != null && orderDetail != null) {
                val playText = "有一个包裹在${orderDetail!!.ca},运费：${orderDetail!!.price}元"
                TTSController.getInstance().playText(playText)
            } else {
                TTools.javaErr()
                dismiss()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the shared flag lets the next dialog show.
        showing = false
        mCountDownTimer.cancel()
        TTSController.getInstance().stopSpeaking()
    }

    private inner class GrabCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            dismiss()
        }

        /**
         * Integer division floors the remaining time, so 9500 ms is shown as "9秒".
         */
        override fun onTick(millisUntilFinished: Long) {
            this@TGetDeliveryOrderDialog.findViewById<TextView>(R.id.tv_grab_order_count_down_time)!!
                .text = "${millisUntilFinished / 1000}秒"

        }
    }

    companion object {
        /**
         * 是否已有抢单对话框在显示
         */
        private var showing: Boolean = false
    }
}
