/*
 * Driver cancel message holding an order ID and a one-byte reason, together with the
 * OrderCancelReason enum and resend wiring through resendMsg.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

class T0B08DriverCancelMessage : TACon2ServerProtoItem(),TIResendMessage{
    //订单 id
    var orderID:Int = 0
    //取消原因
    var reason:Byte = 0

    /**
     * Lists three cancel reasons; reason stays a raw byte, and no code here converts between the
     * byte and this enum.
     */
    enum class OrderCancelReason{
        //意外事故
        Accident,
        //前方拥堵
        Jam,
        //其他
        Other
    }

    override fun toString(): String {
        return "T0B08DriverCancelMessage(orderID=$orderID, reason=$reason)"
    }
    /**
     * Defaults to TResendMessage.generResender.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }
}
