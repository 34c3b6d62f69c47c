/*
 * Carries a UDP address as an IP string and an integer port, with defaults "" and 0.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetUdpInfoRes: TABaseHttpModel() {

    var udpip: String = ""
    var udpport: Int = 0


    override fun toString(): String {
        return "TGetUdpInfoRes(udpip='$udpip', udpport=$udpport)"
    }
}
