/*
 * Holds a delivery order-sync message that declares no fields of its own.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class TAB05DeliverySSyncOrder : TACon2ServerProtoItem() {
    override fun toString(): String {
        return "TAB05DeliverySSyncOrder "
    }
}
