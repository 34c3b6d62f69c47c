/*
 * Declares the classes implementers expose as sendCls and recvCls.
 */
package com.calsavan.baselibs.proto.interfaces

interface TIProtocolEnum {

	val sendCls: Class<*>

	val recvCls: Class<*>
}
