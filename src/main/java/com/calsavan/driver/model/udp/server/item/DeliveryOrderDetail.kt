/*
 * Plain mutable record in which every field has a default, so an instance can be filled in field
 * by field and printed in full through toString.
 */
package com.calsavan.driver.model.udp.server.item

class DeliveryOrderDetail {
    var cX: Double = 0.toDouble()
    var cY: Double = 0.toDouble()
    var ca: String? = null
    var dis: Float = 0.toFloat()
    var dX: Double = 0.toDouble()
    var dY: Double = 0.toDouble()
    var da: String? = null
    var cF: Float = 0.toFloat()
    /**
     * The default is a formatted string, not a number, so a caller that never sets price still
     * gets a displayable value.
     */
    var price: String? = "0.0元"//价格
    var sendTime: String? = ""//发货时间
    var recvTime: String? = ""//收货时间
    override fun toString(): String {
        return "DeliveryOrderDetail(cX=$cX, cY=$cY, ca=$ca, dis=$dis, dX=$dX, dY=$dY, da=$da, cF=$cF, price=$price, sendTime=$sendTime, recvTime=$recvTime)"
    }
}
