/*
 * Network checkout message holding the order, driver, position, current time, amounts and daily
 * totals, with an optional trailing string last. resendMsg returns its resender unchanged.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.baseDataType.TEndString
import com.calsavan.baselibs.proto.baseDataType.TFixedString

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

import java.util.Date

/**
 * 网络结算报文（临时0X2BC4）
 */
class T2BC4NetCheckOutMessage: TACon2ServerProtoItem(), TIResendMessage {
    var orderId : Int = 0
    /**
     * Fixed width of 19, the same as the driver code in the running-fare message.
     */
    var driverCode : TFixedString = TFixedString(19)
    var latitude : Int = 0
    var longitude : Int = 0
    /**
     * yyyyMMddHHmmss BCD date, which gives 14 digits from year to seconds.
     */
    var curTime : TBCD = TBCD(Date::class.java,"yyyyMMddHHmmss")
    var tradeAmount : TBCD = TBCD(Double::class.java,"XXXXX.X")
    /**
     * Narrower than tradeAmount: XXX.X allows up to 999.9, while XXXXX.X allows up to 99999.9.
     */
    var orderAmount : TBCD = TBCD(Double::class.java,"XXX.X")
    var time : Int = 0
    var allMoney : TBCD = TBCD(Double::class.java,"XXXXX.X")
    var allDis : Int = 0
    /**
     * Nullable and null by default, whereas the running-fare message starts its trailing string as
     * a TEndString instance.
     */
    var sData : TEndString?=null

    @TProAnno(isField = false)
    var resender = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem?
        get() = resender

    override fun toString(): String {
        return "T2BC4NetCheckOutMessage(orderId=$orderId, driverCode=$driverCode, latitude=$latitude, longitude=$longitude, curTime=$curTime, tradeAmount=$tradeAmount, orderAmount=$orderAmount, time=$time, allMoney=$allMoney, allDis=$allDis, sData=$sData)"
    }

}
