/*
 * Serializable event that pairs a connection class with a TEnums.TCONN_STATE value. By default it
 * describes TUdpManager as disconnected. THandlerUdp fills it in and passes it to noticeView when
 * UDP traffic first arrives and again on logout.
 */
package com.calsavan.driver.logic.model

import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.util.TEnums

import java.io.Serializable

class TUdpConnStateChange : Serializable {
    var conn: Class<TUdpManager> = TUdpManager::class.java
    var state: Int = TEnums.TCONN_STATE.DIS_CONN

    override fun toString(): String {
        return "TUdpConnStateChange(conn=$conn, state=$state)"
    }


}
