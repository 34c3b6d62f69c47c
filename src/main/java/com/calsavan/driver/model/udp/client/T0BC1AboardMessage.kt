/*
 * Aboard message with the same layout as T0BC0BookedOrderProceedMessage: order ID, latitude,
 * longitude and a TBCD time using yyyyMMddHHmmss. It also carries a resender, which resendMsg
 * returns for TIResendMessage.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

import java.util.Date

/**
 * 上车消息
 */
class T0BC1AboardMessage : TACon2ServerProtoItem(),TIResendMessage {
    //订单 id
    var orderID:Int = 0
    //纬度 int
    var latitude:Int=0
    //经度 int
    var longitude:Int=0
    //时间 带cd类型
    var time:TBCD = TBCD(Date::class.java,"yyyyMMddHHmmss")
    /**
     * Starts as TResendMessage.generResender and is marked isField = false, which sets it apart
     * from the payload fields.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    /**
     * Prints the four payload fields and excludes resender.
     */
    override fun toString(): String {
        return "T0BC1AboardMessage(orderID=$orderID, latitude=$latitude, longitude=$longitude, time=$time)"
    }
}
