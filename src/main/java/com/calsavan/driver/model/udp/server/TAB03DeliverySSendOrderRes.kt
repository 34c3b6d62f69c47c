/*
 * Holds an order reply with the same field list and formats as T8B01CenterOrderCreateMessage. It
 * has neither the isOrderGrabed flag nor the byte2proto override, so decoding goes straight to the
 * base class with no length check.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

import java.util.Date

class TAB03DeliverySSendOrderRes : TACon2ServerProtoItem() {
    var orderID: Int = 0
    var orderType: Byte = 0 //order type
    var bookTime = TBCD(Date::class.java, "yyMMddHHmmss")//日期时间

    var longitude: Int = 0
    var latitude: Int = 0
    var desLongitude: Int = 0
    var desLatitude: Int = 0
    var price = TBCD(java.lang.Double.TYPE, "xxx.x")
    var tip = TBCD(java.lang.Double.TYPE, "xxx.x")
    var pickRide: Byte = 0
    /**
     * phoneNumber and orderDetail stay null until set, unlike the TEndString fields that other
     * order messages create up front.
     */
    var phoneNumber: TEndString? = null
    var orderDetail: TEndString? = null

    override fun toString(): String {
        return "TAB03DeliverySSendOrderRes(orderID=$orderID, orderType=$orderType, bookTime=$bookTime, longitude=$longitude, latitude=$latitude, desLongitude=$desLongitude, desLatitude=$desLatitude, price=$price, tip=$tip, pickRide=$pickRide, phoneNumber=$phoneNumber, orderDetail=$orderDetail)"
    }

}
