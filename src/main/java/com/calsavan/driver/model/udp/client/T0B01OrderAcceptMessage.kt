/*
 * Same single orderID payload and resend wiring as T0B01DriverAcceptMessage, but declared as a
 * separate type.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

class T0B01OrderAcceptMessage : TACon2ServerProtoItem() ,TIResendMessage {

    //订单 id Int

    var orderID:Int = 0
    /**
     * Defaults to TResendMessage.generResender and is flagged isField = false, which sets it apart
     * from orderID.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    /**
     * Omits resender.
     */
    override fun toString(): String {
        return "T0B01OrderAcceptMessage(orderID=$orderID)"
    }
}
