/*
 * Holds a server reply carrying serialNum and ansId as 16-bit Shorts and a single result byte, all
 * zero by default.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class T8001ServerGenRes : TACon2ServerProtoItem() {
    var serialNum: Short = 0
    var ansId: Short = 0
    var result: Byte = 0

    override fun toString(): String {
        return "T8001ServerGenRes(serialNum=$serialNum, ansId=$ansId, result=$result)"
    }
}
