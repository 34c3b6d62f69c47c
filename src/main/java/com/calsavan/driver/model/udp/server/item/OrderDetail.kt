/*
 * Plain mutable record with defaults for every field, filled in field by field and printed in full
 * through toString.
 */
package com.calsavan.driver.model.udp.server.item

class OrderDetail {
    var cX: Double = 0.toDouble()
    var cY: Double = 0.toDouble()
    var ca: String? = null
    var dis: Float = 0.toFloat()
    var dX: Double = 0.toDouble()
    var dY: Double = 0.toDouble()
    var da: String? = null
    var cF: Float = 0.toFloat()
    var time: String? = null
    var bt: Float = 0.toFloat()
    var dw: String? = null
    /**
     * Unlike the other String fields, dz and xf are non-null and default to empty, so assigning
     * null to them does not compile.
     */
    var dz: String = ""
    var xf: String = ""
    override fun toString(): String {
        return "OrderDetail(cX=$cX, cY=$cY, ca=$ca, dis=$dis, dX=$dX, dY=$dY, da=$da, cF=$cF, time=$time, bt=$bt, dw=$dw, dz='$dz', xf='$xf')"
    }

}
