/*
 * Position report with an alarm flag, a status, integer latitude and longitude, speed, direction
 * and a BCD timestamp. It also implements TIResendMessage, and resendMsg returns resender.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

import java.util.Date

class T0200PositionMessage : TACon2ServerProtoItem(),TIResendMessage{
    //告警标志 int
    var flag:Int=0
    //状态 int
    var status:Int=0
    //纬度 int
    var latitude:Int=0
    //经度 int
    var longitude:Int=0
    //速度
    var speed:Short=0
    //方向
    var direction:Byte=0
    //时间 带cd类型
    var time: TBCD=TBCD(Date::class.java,"yyMMddHHmmss")
    /**
     * Flagged isField = false, unlike the payload fields above; each new message starts with
     * TResendMessage.generResender.
     */
    @TProAnno(isField = false)
    var resender: TAResendMessageItem = TResendMessage.generResender

    override val resendMsg: TAResendMessageItem? get() {
        return resender
    }

    /**
     * Leaves resender out, so logs show only payload values.
     */
    override fun toString(): String {
        return "T0200PositionMessage(flag=$flag, status=$status, latitude=$latitude, longitude=$longitude, speed=$speed, direction=$direction, time=$time)"
    }
}
