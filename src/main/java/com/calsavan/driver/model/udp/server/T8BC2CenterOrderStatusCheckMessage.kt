/*
 * Holds an order-status query from the center; it declares no fields of its own.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

//订单状态查询请求
class T8BC2CenterOrderStatusCheckMessage : TACon2ServerProtoItem() {

    override fun toString(): String {
        return "T8BC2CenterOrderStatusCheckMessage()"
    }
}
