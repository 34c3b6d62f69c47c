/*
 * Root protocol type that holds the message body item; the companion fixes the Java serialization
 * id.
 */
package com.calsavan.baselibs.proto.absclass

import com.calsavan.baselibs.proto.interfaces.TIProtocol

abstract class TAProtocol : TIProtocol {
    open var msgBody: TAProtocolItem? = null

    companion object {
        private val serialVersionUID: Long = 8387216093490951720
    }
}
