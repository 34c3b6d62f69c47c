/*
 * Sends periodic heartbeat and position messages over UDP. Each doFunc call handles one tick: the
 * counter i wraps at 300, a heartbeat goes out when i is a multiple of 15, sendPosition is tried
 * on every tick, and then the call sleeps 1 s. With repeated calls, a heartbeat therefore leaves
 * about every 15 s.
 */
package com.calsavan.driver.logic.udp

import com.calsavan.baselibs.tools.TACycleThread
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.model.udp.client.T0002HeartBeat
import com.calsavan.driver.model.udp.client.T0200PositionMessage
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import java.util.Date

/**
 * 心跳
 */

class TSendHertThread : TACycleThread() {
    /**
     * 循环次数
     */
    var i = 0

    init {

        TTools.javaDeb("------初始化心跳-----")
    }

    public override fun doFunc() {
        try {

            i %= 300

            if (i % 15 == 0) {
                sendHeartBeat()
            }

            sendPosition(i)

            i++
            Thread.sleep(1000)

        } catch (e: InterruptedException) {
            TTools.javaErr(e)
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    /**
     * 发送 心跳
     */
    private fun sendHeartBeat() {
        val heartBeat = T0002HeartBeat()

        // orderFilter starts at 0 and is OR-ed with 1 when isRecvPre is set and with 3 when
        // isRecvDj is set, so it ends as 0, 1 or 3.
        heartBeat.orderFilter = 0

        if (TGlobalData.isRecvPre) {
            heartBeat.orderFilter = (heartBeat.orderFilter.toInt() or 1).toByte()
        }

        if (TGlobalData.isRecvDj) {
            heartBeat.orderFilter = (heartBeat.orderFilter.toInt() or 3).toByte()
        }

        TUdpManager.instance.send(heartBeat)
    }

    /**
     * 发送 经纬度
     * @param index
     */
    private fun sendPosition(index: Int) {

        // Skips sending while lat or lon is 0.0; otherwise a position goes out on every 15th tick,
        // or on any tick where overMinDis is set.
        if (0.0 != TMapUtil.instance.lat * TMapUtil.instance.lon && (index % 15 == 0 || TMapUtil.instance.overMinDis)) {
            val positionMessage = T0200PositionMessage()

            positionMessage.direction = TMapUtil.instance.direction.toInt().toByte()
            positionMessage.latitude = (TMapUtil.instance.lat * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
            positionMessage.longitude = (TMapUtil.instance.lon * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
            positionMessage.speed = TMapUtil.instance.speed.toInt().toShort()
            positionMessage.time.setValue(Date())
            TUdpManager.instance.send(positionMessage)
        }
    }
}
