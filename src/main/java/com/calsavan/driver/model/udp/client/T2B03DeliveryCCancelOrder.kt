/*
 * Order-cancel message carrying an order ID and a one-byte reason. resendMsg exposes its resender
 * unchanged.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

/**
 * 大联调 DJ取消订单
 */
class T2B03DeliveryCCancelOrder : TACon2ServerProtoItem(), TIResendMessage {
    var orderID : Int = 0
    /**
     * Stays 0 unless the caller sets a reason code.
     */
    var reason: Byte = 0

    @TProAnno(isField = false)
    var resender = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem?
        get() = resender

    /**
     * Prints both data fields and omits the resender.
     */
    override fun toString(): String {
        return "T2B03DeliveryCCancelOrder(orderID=$orderID, reason=$reason)"
    }

}
