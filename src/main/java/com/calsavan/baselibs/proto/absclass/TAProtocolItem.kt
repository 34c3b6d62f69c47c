/*
 * Base for one node of a protocol message tree. It links to its parent and root node and hands
 * length, encoding and decoding to its TProtoParse instance.
 */
package com.calsavan.baselibs.proto.absclass

import com.calsavan.baselibs.proto.interfaces.TIProtocol
import com.calsavan.baselibs.proto.utils.TProtoParse
import java.io.UnsupportedEncodingException

abstract class TAProtocolItem : TIProtocol {
    /**
     * 父亲节点
     */
    var parent: TIProtocol? = null

    /**
     * 根节点
     */
    var protocol: TAProtocol? = null

    /**
     * 封包，解析工具类
     */
    open var parse: TProtoParse = TProtoParse()

    /**
     * 获取协议项剩余长度
     *
     * @return
     */
    open val protoItemLen: Int
        get() {
            // Returns 0 when getLeftLen throws one of the three caught exceptions, so 0 can mean
            // failure as well as nothing left.
            var len = 0
            try {
                len = parse.getLeftLen(this, null)
            } catch (e: IllegalArgumentException) {
                TAProtoUtils.javaErr(e)
            } catch (e: UnsupportedEncodingException) {
                TAProtoUtils.javaErr(e)
            } catch (e: IllegalAccessException) {
                TAProtoUtils.javaErr(e)
            }

            return len
        }

    override fun proto2byte(): ByteArray? {
        // parse is open, so a subclass can replace how this node is encoded and decoded.
        return parse.msgBody2byte(this)
    }

    override fun byte2proto(msg: ByteArray?, index: Int) {
        parse.byte2MsgBody(this, msg, index)
    }
}
