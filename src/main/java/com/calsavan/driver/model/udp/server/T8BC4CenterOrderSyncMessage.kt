/*
 * Holds a center order-sync message that declares no fields of its own.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class T8BC4CenterOrderSyncMessage : TACon2ServerProtoItem() {

    override fun toString(): String {
        return "T8BC4CenterOrderSyncMessage()"
    }
}
