/*
 * Holds a center message whose only payload is a 32-bit orderID, defaulting to zero.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class T8BC1CenterAboardMessage : TACon2ServerProtoItem() {

    var orderID: Int = 0

    override fun toString(): String {
        return "T8BC1CenterAboardMessage(orderID=$orderID)"
    }
}
