package com.calsavan.baselibs.proto.interfaces

import com.calsavan.baselibs.proto.utils.TINeedJavaSerial
import java.io.Serializable

/**
 * 信息体接口
 */
interface TIProtocol : TINeedJavaSerial, Serializable {

	/**
	 * protocol转byte
	 */
	fun proto2byte(): ByteArray?

	/**
	 * byte转protocol
	 */
	fun byte2proto(msg: ByteArray?, index: Int)
}
