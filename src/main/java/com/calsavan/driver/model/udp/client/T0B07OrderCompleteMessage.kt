/*
 * Order-completion message carrying the order ID and service ID as two ints. It supports resending
 * through resendMsg, which returns resender.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

class T0B07OrderCompleteMessage : TACon2ServerProtoItem(),TIResendMessage{
    //订单 id
    var orderID:Int = 0
    //服务Id
    var serviceID:Int = 0
    /**
     * Each instance begins with TResendMessage.generResender; the resendMsg getter reads this
     * property on every call, so a later assignment takes effect.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    override fun toString(): String {
        return "T0B07OrderCompleteMessage(orderID=$orderID, serviceID=$serviceID)"
    }
}
