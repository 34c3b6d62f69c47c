/*
 * Carries an order's running fare during a trip, plus the driver code, position, today's takings
 * and distance, as a message type that also implements TIResendMessage. The sender fills its
 * mutable properties, and resendMsg hands back the resender. Both money fields are BCD values
 * shaped XXXXX.X, which allows up to five whole digits and one decimal, e.g. 12345.6.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.baselibs.proto.baseDataType.TEndString
import com.calsavan.baselibs.proto.baseDataType.TFixedString

import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.logic.udp.TResendMessage
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TIResendMessage

/**
 * 行驶中发送金额(临时0X0BC4)
 */
class T0BC4SendCurrMoney : TACon2ServerProtoItem(), TIResendMessage {

    /**
     * 任务Id
     */
    var orderId:Int = 0

    /**
     * 司机编号
     */
    var driverCode : TFixedString = TFixedString(19)

    /**
     * 纬度
     */
    var latitude :Int = 0

    /**
     * 经度
     */
    var longitude:Int = 0

    /**
     * 统计开始时间
     */
    var time:Int = 0


    /**
     * 当前金额
     */
    var money:TBCD = TBCD(Double::class.java,"XXXXX.X")

    /**
     * 今日营收
     */
    var allMoney:TBCD = TBCD(Double::class.java,"XXXXX.X")

    /**
     * 今日里程
     */
    var allDis:Int = 0

    /**
     * 大联动标识
     */
    var msg : TEndString = TEndString()


    /**
     * Marked isField = false, unlike the data properties. Each instance takes the value of
     * TResendMessage.generResender when it is constructed.
     */
    @TProAnno(isField = false)
    var resender = TResendMessage.generResender

    override val resendMsg: TAResendMessageItem?
        get() = resender

    /**
     * Lists the data fields only and leaves out the resender.
     */
    override fun toString(): String {
        return "T0BC4SendCurrMoney(orderId=$orderId, driverCode=$driverCode, latitude=$latitude, longitude=$longitude, time=$time, money=$money, allMoney=$allMoney, allDis=$allDis, msg=$msg)"
    }

}
