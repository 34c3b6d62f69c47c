/*
 * Carries login results: a UDP IP and port, a token and unique_code, all defaulting to empty or
 * zero.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TLoginRes : TABaseHttpModel() {

    var udpip: String = ""
    var udpport: Int = 0
    var token: String = ""
    var unique_code: String = ""


    override fun toString(): String {
        // The output includes the token and unique_code values as they are.
        return "TLoginRes(udpip='$udpip', udpport=$udpport, token='$token', unique_code='$unique_code')"
    }
}
