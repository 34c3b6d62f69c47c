/*
 * Holds a server notice made of a one-byte tag and an optional TEndString text, which stays null
 * until set.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class T8300NoticeMsg : TACon2ServerProtoItem() {
    var tag: Byte = 0
    var txt: TEndString? = null

    override fun toString(): String {
        return "T8300NoticeMsg(tag=$tag, txt=$txt)"
    }
}
