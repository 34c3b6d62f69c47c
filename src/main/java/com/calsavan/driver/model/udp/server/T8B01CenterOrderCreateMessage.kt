/*
 * Holds an order-creation message from the center, with origin and destination coordinates as
 * Ints, price and tip as decimal TBCD values, a phone number and detail text. Decoding goes
 * through byte2proto. It first checks how many bytes remain and only hands off to the base decoder
 * when the payload is long enough. Otherwise it just clears isOrderGrabed and leaves every field
 * at its default.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

import java.util.Date

//新的订单创建对象
class T8B01CenterOrderCreateMessage : TACon2ServerProtoItem() {
    var orderID: Int = 0
    var orderType: Byte = 0 //order type
    var bookTime = TBCD(Date::class.java, "yyMMddHHmmss")//日期时间

    var longitude: Int = 0
    var latitude: Int = 0
    var desLongitude: Int = 0
    var desLatitude: Int = 0
    /**
     * The pattern xxx.x allows three digits before the point and one after; tip uses the same
     * layout.
     */
    var price = TBCD(java.lang.Double.TYPE, "xxx.x")
    var tip = TBCD(java.lang.Double.TYPE, "xxx.x")
    var pickRide: Byte = 0
    var phoneNumber: TEndString? = null
    var orderDetail: TEndString? = null
    /**
     * Marked with isField = false, which sets this flag apart from the message fields; it starts
     * as true before any decoding.
     */
    @TProAnno(isField = false)
    var isOrderGrabed = true

    override fun toString(): String {
        return "T8B01CenterOrderCreateMessage(orderID=$orderID, orderType=$orderType, bookTime=$bookTime, longitude=$longitude, latitude=$latitude, desLongitude=$desLongitude, desLatitude=$desLatitude, price=$price, tip=$tip, pickRide=$pickRide, phoneNumber=$phoneNumber, orderDetail=$orderDetail)"
    }

    override fun byte2proto(msg: ByteArray?, index: Int) {
        if (msg == null) {
            throw NullPointerException()
        }
        // Counts the bytes from index, less the last two. With size 12 and index 6 this gives 4,
        // so nothing is decoded; with size 13 it gives 5 and decoding runs.
        if (msg.size - index - 2 <= 4) {
//            dev not order grabbed
            isOrderGrabed = false
        } else {
            isOrderGrabed = true
            super.byte2proto(msg, index)
        }

    }
}
