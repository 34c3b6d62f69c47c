/*
 * Pick-up confirmation message with an order ID, position and a time. resendMsg returns its
 * resender as-is.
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
 * 大联调 接客确认
 */
class T2B04DeliveryCRecvPack : TACon2ServerProtoItem(), TIResendMessage {
    var orderID : Int = 0
    /**
     * Latitude and longitude are plain Ints that default to 0, and this class applies no scaling
     * to them.
     */
    var latitude : Int = 0
    var longitude : Int = 0
    /**
     * BCD date laid out as yyyyMMddHHmmss, which gives 14 digits running from year down to
     * seconds.
     */
    var time : TBCD = TBCD(Date::class.java,"yyyyMMddHHmmss")

    @TProAnno(isField = false)
    var resender = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem?
        get() = resender

    override fun toString(): String {
        return "T2B04DeliveryCRecvPack(orderID=$orderID, latitude=$latitude, longitude=$longitude, time=$time)"
    }

}
