/*
 * Holds a new-order notice from the center: a 32-bit order id, a one-byte order type, a booking
 * time and the order detail text, which starts as an empty TEndString.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

import java.util.Date

//新的订单通知对象
class T8B00CenterOrderNoticeMessage : TACon2ServerProtoItem() {
    var orderID: Int = 0
    var orderType: Byte = 0 //order type
    /**
     * The pattern yyMMddHHmmss stores a two-digit year and resolves to whole seconds, with no time
     * zone part.
     */
    var bookTime = TBCD(Date::class.java, "yyMMddHHmmss")//日期时间
    var orderDetail = TEndString() //订单详细内容
    override fun toString(): String {
        return "T8B00CenterOrderNoticeMessage(orderID=$orderID, orderType=$orderType, bookTime=$bookTime, orderDetail=$orderDetail)"
    }


}
