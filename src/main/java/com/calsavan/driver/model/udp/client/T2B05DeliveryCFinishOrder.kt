/*
 * Order-finish message pairing an order ID with a service ID. resendMsg exposes its resender
 * unchanged.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

/**
 * 大联调 完成订单
 */
class T2B05DeliveryCFinishOrder : TACon2ServerProtoItem(), TIResendMessage {
    var orderID : Int = 0
    /**
     * Kept apart from orderID, and both default to 0 until the caller sets them.
     */
    var serviceID : Int = 0

    /**
     * Marked isField = false, so it is kept apart from the two data fields.
     */
    @TProAnno(isField = false)
    var resender = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem?
        get() = resender

    override fun toString(): String {
        return "T2B05DeliveryCFinishOrder(orderID=$orderID, serviceID=$serviceID)"
    }

}
