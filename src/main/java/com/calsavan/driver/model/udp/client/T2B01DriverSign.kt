/*
 * Sign-in message holding a session string. Its resendMsg also raises the resender's totalCount
 * before returning it.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

class T2B01DriverSign : TACon2ServerProtoItem(), TIResendMessage {
    var session : String ?= null

    @TProAnno(isField = false)
    var resender = TResendMessage.generResender

    override val resendMsg: TAResendMessageItem?
        get() {
            // Runs on every read of resendMsg, so totalCount is Integer.MAX_VALUE whenever the
            // resender is fetched here, whatever generResender started with.
            resender.totalCount = Integer.MAX_VALUE
            return resender
        }

    override fun toString(): String {
        return "T2B01DriverSign(session=$session)"
    }

}
