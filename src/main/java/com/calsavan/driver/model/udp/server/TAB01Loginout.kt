/*
 * Holds a message whose sole payload is a TEndString, created empty rather than left null.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class TAB01Loginout : TACon2ServerProtoItem() {
    var cont = TEndString()

    override fun toString(): String {
        return "TAB01Loginout(cont=$cont)"
    }
}
