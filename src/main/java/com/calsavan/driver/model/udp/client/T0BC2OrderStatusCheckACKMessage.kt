/*
 * Status-check acknowledgement holding a list of entries, each pairing an order ID with an order
 * status. It also wires resending through resendMsg.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

class T0BC2OrderStatusCheckACKMessage : TACon2ServerProtoItem(),TIResendMessage {
    /**
     * One entry of list; the parser creates entries with the no-argument constructor.
     */
    class OrderStatusCheckACKMessage : TACon2ServerProtoItem() {
        //订单 id
        var orderID:Int = 0
        //订单状态
        var orderStatus:Int=0
        /**
         * Called for each list element when the outer toString prints the list.
         */
        override fun toString(): String {
            return "OrderStatusCheckACKMessage(orderID=$orderID, orderStatus=$orderStatus)"
        }

    }
    /**
     * Nullable but starts as an empty list; toString prints null if it is cleared, otherwise it
     * prints each entry through that entry's own toString.
     */
    var list:ArrayList<OrderStatusCheckACKMessage>?=ArrayList()
    /**
     * Defaults to TResendMessage.generResender.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    override fun toString(): String {
        return "T0BC2OrderStatusCheckACKMessage(list=$list)"
    }
}
