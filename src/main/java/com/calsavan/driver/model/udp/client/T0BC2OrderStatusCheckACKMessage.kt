package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

class T0BC2OrderStatusCheckACKMessage : TACon2ServerProtoItem(),TIResendMessage {
    /**
     * An inner class, so each entry can only be created through an enclosing
     * T0BC2OrderStatusCheckACKMessage.
     */
    inner class OrderStatusCheckACKMessage{
        //订单 id
        var orderID:Int = 0
        //订单状态
        var orderStatus:Int=0
        override fun toString(): String {
            return "OrderStatusCheckACKMessage(orderID=$orderID, orderStatus=$orderStatus)"
        }

    }
    /**
     * Null until assigned; toString then prints list=null rather than an empty list.
     */
    var list:ArrayList<OrderStatusCheckACKMessage>?=null
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    override fun toString(): String {
        return "T0BC2OrderStatusCheckACKMessage(list=$list)"
    }
}
