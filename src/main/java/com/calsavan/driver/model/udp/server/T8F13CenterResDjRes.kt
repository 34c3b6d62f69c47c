/*
 * Holds a center result reply for an order: orderID, a one-byte msgType and an isSuccess flag kept
 * as a Byte rather than a Boolean.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class T8F13CenterResDjRes : TACon2ServerProtoItem() {
    var orderID: Int = 0
    var msgType: Byte = 0
    var isSuccess: Byte = 0

    override fun toString(): String {
        return "T8F13CenterResDjRes(orderID=$orderID, msgType=$msgType, isSuccess=$isSuccess)"
    }


}
