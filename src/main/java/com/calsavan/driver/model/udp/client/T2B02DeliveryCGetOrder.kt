/*
 * Message that takes an order by its ID. resendMsg returns its resender as stored, with no
 * changes.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

/**
 * 大联调领取订单
 */
class T2B02DeliveryCGetOrder : TACon2ServerProtoItem(), TIResendMessage {
    var orderID : Int = 0

    @TProAnno(isField = false)
    var resender = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem?
        get() = resender

    override fun toString(): String {
        // Unlike the sibling messages, this text includes the resender as well as orderID.
        return "T2B02DeliveryCGetOrder(orderID=$orderID, resender=$resender)"
    }

}
