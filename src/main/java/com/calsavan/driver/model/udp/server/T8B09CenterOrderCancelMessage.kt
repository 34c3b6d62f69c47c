/*
 * Holds an order-cancel notice from the center that carries only the 32-bit orderID, zero until
 * set.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

//订单取消通知
class T8B09CenterOrderCancelMessage : TACon2ServerProtoItem() {

    var orderID: Int = 0

    override fun toString(): String {
        return "T8B09CenterOrderCancelMessage(orderID=$orderID)"
    }

}
