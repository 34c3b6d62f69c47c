/*
 * Check-out message carrying an order ID, a TFixedString(19) driver code, latitude, longitude, a
 * BCD time and two BCD amounts, plus a resender exposed by resendMsg. Both amounts are TBCD values
 * typed Double, with pattern XXXXX.X for the trade amount and XXX.X for the order amount.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.baseDataType.TFixedString

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

import java.util.Date

class T0BC3CheckOutMessage : TACon2ServerProtoItem(),TIResendMessage{
    //订单 id
    var orderID:Int = 0
    //司机code
    var driverCode: TFixedString = TFixedString(19)
    //纬度 int
    var latitude:Int=0
    //经度 int
    var longitude:Int=0
    //时间 带cd类型
    var time: TBCD = TBCD(Date::class.java,"yyyyMMddHHmmss")
    //交易额度
    var tradeAmount: TBCD = TBCD(Double::class.java,"XXXXX.X")
    //订单额度
    var orderAmount: TBCD = TBCD(Double::class.java,"XXX.X")
    /**
     * Marked isField = false and initialized from TResendMessage.generResender, unlike the payload
     * fields declared above.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    /**
     * Lists every payload field in declaration order and leaves out resender.
     */
    override fun toString(): String {
        return "T0BC3CheckOutMessage(orderID=$orderID, driverCode=$driverCode, latitude=$latitude, longitude=$longitude, time=$time, tradeAmount=$tradeAmount, orderAmount=$orderAmount)"
    }
}
