/*
 * Holds the detail of one pack order as mutable properties on top of TABaseHttpModel: driver and
 * vehicle, the object with its sender and receiver, two coordinate pairs, times, amounts, and
 * order and pay states. The only logic is toString, which prints each property in declaration
 * order.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetPackOrderDetailRes :TABaseHttpModel() {

    /**
     * Each property starts as an empty string or zero, so readers never see null, but an empty or
     * zero value cannot tell an unset field from a real one.
     */
    var carno: String = ""
    var name: String = ""
    var sex: String = ""
    var starlevel: Int = 0
    var ownername: String = ""
    var empcode: String = ""
    var tel: String = ""
    var ordercount: Int = 0
    var cancelcount: Int = 0
    /**
     * 0.toFloat() gives 0.0f; the Double fields below start at 0.0 the same way.
     */
    var praiserate: Float = 0.toFloat()
    var pjxx: Int = 0
    var jylx: Int = 0
    var objName: String = ""
    var recvName: String = ""
    var recvPhone: String = ""
    var sendName: String = ""
    var sendPhone: String = ""
    var objSize: String = ""
    var objPrice: String = ""
    var objLevel: String = ""
    /**
     * This pair and destlng/destlat both default to 0.0, which is a real coordinate, so a missing
     * position cannot be detected from the value alone.
     */
    var mLongitude: Double = 0.toDouble()
    var mLatitude: Double = 0.toDouble()

    var addr: String = ""
    var sendtime: String = ""
    var recvtime: String = ""
    var dest: String = ""
    var destlng: Double = 0.toDouble()
    var destlat: Double = 0.toDouble()
    var xf: Double = 0.toDouble()
    var yyje: Double = 0.toDouble()
    var yylc: Double = 0.toDouble()
    var orderState: Int = 0
    var paystate: Int = 0
    var note: String = ""

    /**
     * String values are wrapped in single quotes and numbers are not, so tel "123" prints as
     * tel='123'; unlike TRePwdRes, this does not append super.toString().
     */
    override fun toString(): String {
        return ("TGetPackOrderDetailRes(carno='" + carno + '\''
                + ", name='" + name + '\''
                + ", sex='" + sex + '\''
                + ", starlevel=" + starlevel
                + ", ownername='" + ownername + '\''
                + ", empcode='" + empcode + '\''
                + ", tel='" + tel + '\''
                + ", ordercount=" + ordercount
                + ", cancelcount=" + cancelcount
                + ", praiserate=" + praiserate
                + ", pjxx=" + pjxx
                + ", jylx=" + jylx
                + ", objName='" + objName + '\''
                + ", recvName='" + recvName + '\''
                + ", recvPhone='" + recvPhone + '\''
                + ", sendName='" + sendName + '\''
                + ", sendPhone='" + sendPhone + '\''
                + ", objSize='" + objSize + '\''
                + ", objPrice='" + objPrice + '\''
                + ", objLevel='" + objLevel + '\''
                + ", mLongitude=" + mLongitude
                + ", mLatitude=" + mLatitude
                + ", addr='" + addr + '\''
                + ", sendtime='" + sendtime + '\''
                + ", recvtime='" + recvtime + '\''
                + ", dest='" + dest + '\''
                + ", destlng=" + destlng
                + ", destlat=" + destlat
                + ", xf=" + xf
                + ", yyje=" + yyje
                + ", yylc=" + yylc
                + ", orderState=" + orderState
                + ", paystate=" + paystate
                + ", note='" + note + '\''
                + ')')
    }
}
