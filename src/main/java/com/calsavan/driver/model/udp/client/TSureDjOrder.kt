/*
 * Confirms a dispatched task by order ID and a one-byte sureType. resendMsg returns its resender
 * unchanged.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

/**
 * 确认电召任务
 */
class TSureDjOrder : TACon2ServerProtoItem(), TIResendMessage {
    var orderID : Int = 0
    var sureType : Byte = 0

    @TProAnno(isField = false)
    var resender = TResendMessage.generResender
    override val resendMsg: TAResendMessageItem?
        get() = resender

    /**
     * Byte codes for sureType: GET is 0 and FINISH is 1, so sureType's default of 0 equals GET.
     */
    object SURE_TYPE {
        var GET: Byte = 0
        var FINISH: Byte = 1
    }

    override fun toString(): String {
        // Omits the resender.
        return "TSureDjOrder(orderID=$orderID, sureType=$sureType)"
    }

}
