/*
 * Holds a center message about an order, with a 32-bit orderID, a one-byte msgType, a timestamp to
 * the second and a TEndString description.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

import java.util.Date

class T8F12CenterSendDjOrder : TACon2ServerProtoItem() {
    var orderID: Int = 0
    var msgType: Byte = 0
    /**
     * Uses the same yyMMddHHmmss layout as the booking time in the other order messages.
     */
    var time = TBCD(Date::class.java, "yyMMddHHmmss")
    var desc = TEndString()

    override fun toString(): String {
        return "T8F12CenterSendDjOrder(orderID=$orderID, msgType=$msgType, time=$time, desc=$desc)"
    }

}
