/*
 * Adds a dispatch execution state, starting at 0, to an order item and prints it before the
 * parent's toString.
 */
package com.calsavan.driver.model

import com.calsavan.driver.model.http.server.item.TOrdersItem

//订单在列表中的显示样式
class TShowDeliveryOrderItem:TOrdersItem(){
    var deliveryState = 0 //派发订单的执行状态
    override fun toString(): String {
        return "TShowDeliveryOrderItem(deliveryState=$deliveryState" +
                " ,super.toString()=${super.toString()})"
    }
}
