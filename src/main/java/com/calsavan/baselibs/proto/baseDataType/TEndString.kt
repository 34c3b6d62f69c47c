package com.calsavan.baselibs.proto.baseDataType

import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import java.nio.charset.Charset

/**
 * 以0x00结尾的字符串(GBK)，可在消息体中连续出现
 * (A 0x00-terminated GBK string; it delimits itself, so two can follow each other in one body.)
 */
class TEndString() : TAProtocolItem() {

    companion object {
        /**
         * 协议字符集
         */
        const val CHAR_CODE = "GBK"

        /**
         * 结束符
         */
        const val END: Byte = 0
    }

    /**
     * byte2proto 读取的字节数(含结束符)，-1 表示值由代码设置
     * (Bytes consumed by byte2proto, terminator included; -1 once str is set in code.)
     */
    private var readLen = -1

    /**
     * 字符串值(不含结束符)
     */
    var str: String? = null
        set(value) {
            field = value
            readLen = -1
        }

    /**
     * 构造方法
     * @param s 字符串值
     */
    constructor(s: String) : this() {
        str = s
    }

    /**
     * 协议长度：解析时为已读字节数，否则为编码长度(字符串+结束符)
     */
    override val protoItemLen: Int
        get() = if (readLen >= 0) readLen else (str?.toByteArray(Charset.forName(CHAR_CODE))?.size ?: 0) + 1

    /**
     * 转协议：字符串字节 + 0x00
     */
    override fun proto2byte(): ByteArray? {
        val bs = str?.toByteArray(Charset.forName(CHAR_CODE)) ?: ByteArray(0)
        return bs + END
    }

    /**
     * 转class：从index读到0x00；没有0x00时读到消息体末尾(末尾 protoFixLen 字节为校验，不读)
     * (Reads up to the 0x00; without one, up to the end of the body, leaving the fixed tail.)
     */
    override fun byte2proto(msg: ByteArray?, index: Int) {
        if (msg == null) {
            return
        }
        val end = msg.size - parse.protoFixLen
        var i = index
        while (i < end && msg[i] != END) {
            i++
        }
        str = if (i > index) String(msg, index, i - index, Charset.forName(CHAR_CODE)) else ""
        // 找到结束符时，结束符也算已读
        readLen = if (i < end) i - index + 1 else maxOf(i - index, 0)
    }

    override fun toString(): String {
        return "TEndString(str=$str)"
    }
}
