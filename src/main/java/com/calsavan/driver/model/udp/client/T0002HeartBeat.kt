/*
 * Heartbeat payload carrying a single order-filter byte; it implements TIResendMessage by
 * returning its resender through resendMsg.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

class T0002HeartBeat : TACon2ServerProtoItem(),TIResendMessage{
    //订单过滤标记 byte
    var orderFilter:Byte=0
    /**
     * Each instance starts with TResendMessage.generResender; the getter below returns whatever
     * this property currently holds.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    override fun toString(): String {
        return "T0002HeartBeat(orderFilter=$orderFilter)"
    }

}
