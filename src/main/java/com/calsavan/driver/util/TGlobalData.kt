/*
 * Holds app-wide mutable state in static fields: current activity and activity list, driver
 * identity and token, order-taking and alert flags, vehicle type, intents and app key selection,
 * plus string constants whose values match their own names. No access here is synchronized.
 */
package com.calsavan.driver.util

import android.app.Activity
import android.content.Intent

import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.driver.model.TBaseModel
import com.calsavan.driver.model.http.server.TGetDriverInfoRes

class TGlobalData : TSysGlobalData() {
    /**
     * SHOW is 0 and HIDE is 1; both are var, so any code may reassign them.
     */
    object IS_SHOW {
        var SHOW = 0
        var HIDE = 1
    }

    object SP_TAG {
        val ST_CURRENT_ORDERID = "ST_CURRENT_ORDERID"//当前页面的订单号
        val ST_EXECUTING_ORDERID = "ST_EXECUTING_ORDERID"//执行中的订单号
        val ST_IS_RECV_ORDER = "ST_IS_RECV_ORDER"  //立即接单
        val ST_IS_VOICE = "ST_IS_VOICE"   //声音
        val ST_IS_VIBRATE = "ST_IS_VIBRATE"//震动
        val ST_RECV_PRE = "ST_RECV_PRE"//预约
        val ST_RECV_DJ = "ST_RECV_DJ"//代寄
        val ST_IS_USING_PHONE = "ST_IS_USING_PHONE"
        val ST_SIM = "ST_SIM"
        val ST_TOKEN = "ST_TOKEN"
    }

    companion object {
        /**
         * A static strong reference keeps the assigned Activity reachable until it is reset to
         * null.
         */
        var currActivity: Activity? = null

        var baseModel: TBaseModel? = null

        var isRecvOrder = false

        var isVoice = true

        var isVibrate = false

        var isRecvPre = false

        var isRecvDj = false

        var isBindCard = true //是否绑定银行卡

        var isTest = false

        var driverInfo: TGetDriverInfoRes? = null

        var driverCode = ""

        var activies = ArrayList<Activity>()

        var isBindCardToMainAct = false

        var token = ""
        var sim = ""

        var APP_KEY_YD = "your_app_key_1"
            private set
        var APP_KEY_DC = "your_app_key_2"
            private set
        var APP_KEY_HL = "your_app_key_3"
            private set
        /**
         * appkey starts as APP_KEY_YD; the three APP_KEY fields and isTestPro have private
         * setters, so only code inside this class can change them, while appkey itself is open to
         * all callers.
         */
        var appkey = APP_KEY_YD
        var isTestPro = true
            private set

        var velType = TEnums.VELTYPE.NORMAL

        var intent: Intent? = null
        var backServiceIntent: Intent? = null
        var isHaveDelivery = true

        var isYd = false

        var isHL = false
    }
}
