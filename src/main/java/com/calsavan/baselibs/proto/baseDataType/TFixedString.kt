/*
 * Holds a string that takes exactly len bytes of GBK in a message. proto2byte pads the encoded
 * text with 0x00 or cuts it to len bytes, and byte2proto reads at most len bytes from index and
 * drops trailing zeros. protoItemLen is always len, and the no-argument constructor sets len to 0,
 * so such an item writes and reads nothing.
 */
package com.calsavan.baselibs.proto.baseDataType

import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import java.nio.charset.Charset

/**
 * 定长字符串(GBK)：不足补0，超长截断
 * (A fixed-length GBK string: padded with 0x00 or cut to len bytes.)
 */
class TFixedString(val len: Int) : TAProtocolItem() {

    companion object {
        /**
         * 协议字符集
         */
        const val CHAR_CODE = "GBK"
    }

    /**
     * 无参构造(解析时反射创建)，长度为0
     */
    constructor() : this(0)

    /**
     * 字符串值
     */
    @set:JvmName("assignFixedStr")
    var fixedStr: String = ""

    /**
     * 设置字符串值(Java风格调用)
     */
    fun setFixedStr(s: String?) {
        // Null becomes the empty string. The property's own setter is renamed assignFixedStr on
        // the JVM because it would otherwise have the same signature as this method.
        fixedStr = s ?: ""
    }

    /**
     * 协议长度
     */
    override val protoItemLen: Int
        get() = len

    /**
     * 转协议：len 字节
     */
    override fun proto2byte(): ByteArray? {
        // copyOf(len) fills with zeros or truncates: "abc" with len 5 gives 61 62 63 00 00, and
        // with len 2 gives 61 62.
        return fixedStr.toByteArray(Charset.forName(CHAR_CODE)).copyOf(len)
    }

    /**
     * 转class：读 len 字节，去掉末尾的0
     */
    override fun byte2proto(msg: ByteArray?, index: Int) {
        if (msg == null) {
            return
        }
        // n is capped by the bytes left after index. If index is at or past the end, n is 0 or
        // negative, the loop is skipped and the value becomes empty.
        var n = minOf(len, msg.size - index)
        // Only trailing zeros are removed, so zeros inside the text stay. Example: len 4 over 61
        // 62 00 00 leaves n = 2, giving "ab".
        while (n > 0 && msg[index + n - 1] == 0.toByte()) {
            n--
        }
        fixedStr = if (n > 0) String(msg, index, n, Charset.forName(CHAR_CODE)) else ""
    }

    override fun toString(): String {
        return "TFixedString(len=$len, fixedStr='$fixedStr')"
    }
}
