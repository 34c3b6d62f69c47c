/*
 * Holds an order-status sync from the center, pairing a 32-bit orderID with a one-byte orderStatus
 * code, both zero by default.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

//订单状态同步信息
class T8BC3CenterOrderStatusSyncMessage : TACon2ServerProtoItem() {

    var orderID: Int = 0
    var orderStatus: Byte = 0


    override fun toString(): String {
        return "T8BC3CenterOrderStatusSyncMessage(orderID=$orderID, orderStatus=$orderStatus)"
    }
}
