/*
 * Holds an order sent to the device with the same four fields as T8B00CenterOrderNoticeMessage:
 * orderID, order type, booking time and detail text, which starts as an empty TEndString rather
 * than null.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

import java.util.Date

class TAB02DelivySSendOrder : TACon2ServerProtoItem() {
    var orderID: Int = 0
    var orderType: Byte = 0
    var bookTime = TBCD(Date::class.java, "yyMMddHHmmss")
    var orderDetail = TEndString()

    override fun toString(): String {
        return "TAB02DelivySSendOrder(orderID=$orderID, orderType=$orderType, bookTime=$bookTime, orderDetail=$orderDetail)"
    }
}
