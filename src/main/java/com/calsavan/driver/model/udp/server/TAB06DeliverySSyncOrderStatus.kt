/*
 * Holds an order-status sync that pairs a 32-bit orderID with a one-byte orderStatus code, the
 * same layout as T8BC3CenterOrderStatusSyncMessage.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class TAB06DeliverySSyncOrderStatus : TACon2ServerProtoItem() {
    var orderID: Int = 0
    var orderStatus: Byte = 0

    override fun toString(): String {
        return "TAB06DeliverySSyncOrderStatus(orderID=$orderID, orderStatus=$orderStatus)"
    }
}
