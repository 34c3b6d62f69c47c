/*
 * Sets the inherited parse hook to TCon2ServerProtol.parse for every instance.
 */
package com.calsavan.driver.model.udp.gen

import com.calsavan.baselibs.proto.absclass.TAProtocolItem

open class TACon2ServerProtoItem: TAProtocolItem() {
    init {
        parse = TCon2ServerProtol.parse
    }
}
