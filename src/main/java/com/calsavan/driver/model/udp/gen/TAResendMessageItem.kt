/*
 * Stores four mutable retry counters, which start at zero unless the secondary constructor sets
 * the interval and limit. Subclasses supply doSelf and disposeReceive, which checks a pending item
 * against a received one.
 */
package com.calsavan.driver.model.udp.gen

import com.calsavan.baselibs.proto.absclass.TAProtocolItem

abstract class TAResendMessageItem() {

    constructor(timespan:Long, totalcount:Int) : this() {
        this.timeSpan = timespan
        this.totalCount = totalcount
    }

    var lastTime: Long = 0
    var sendCount: Int = 0
    var timeSpan: Long = 0
    var totalCount: Int = 0

    override fun toString(): String {
        return "TAResendMessageItem(lastTime=$lastTime, sendCount=$sendCount, timeSpan=$timeSpan, totalCount=$totalCount)"
    }


    abstract fun doSelf(obj: Any?):Any?
    //发送成功,需要对处理相关动作从队列中移除
    abstract fun disposeReceive(pre2Resend: TAProtocolItem, recvItem: TAProtocolItem): Boolean
}
