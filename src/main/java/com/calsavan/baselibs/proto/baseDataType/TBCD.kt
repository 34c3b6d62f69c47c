/*
 * Holds one BCD-encoded protocol item as a pair: the decoded value and the send bytes. setValue
 * encodes a value into send by cls and format. byte2proto copies bytes out of a message and
 * decodes them into value. proto2byte and protoItemLen expose send. Both directions size the
 * buffer from format, so format must be set before either call.
 */
package com.calsavan.baselibs.proto.baseDataType

import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import com.calsavan.baselibs.proto.anno.TProAnno
import com.calsavan.baselibs.proto.utils.TBCDUtil
import java.util.Arrays
import java.util.Date

/**
 * BCD 编码支持Int,Float,Double,String,Date, 解码另支持Short,Long,Byte
 */
class TBCD: TAProtocolItem {

    companion object {
        /**
         * 序列化版本号
         */
        @TProAnno(isField = false)
        private val serialVersionUID = -2785811023053851080L
    }

    /**
     * 发送值
     */
    var send: ByteArray? = null

    /**
     * 真实值
     */
    private var value: Any? = null

    /**
     * 格式化
     */
    val format: String?

    /**
     * 需要的class
     */
    val cls: Class<*>

    /**
     * 构造方法
     * @param cls 类
     */
    constructor(cls: Class<*>, format: String?) : super() {
        // format may be null here, but setValue and byte2proto dereference it, so such an instance
        // fails on either call.
        this.format = format
        this.cls = cls
    }

    /**
     * 构造方法
     * @param cls 类
     * @param value 值
     * @param format 格式
     */
    constructor(cls: Class<*>, value: Any, format: String) : this(cls, format) {
        // Encoding at construction makes send ready for proto2byte without a separate setValue
        // call.
        setValue(value)
    }

    /**
     * 协议长度
     */
    override val protoItemLen: Int get() {
        return send?.size ?: 0
    }

    /**
     * 转协议
     */
    override fun proto2byte(): ByteArray? {
        return send
    }

    /**
     * 转class
     */
    override fun byte2proto(msg: ByteArray?, index: Int) {
        if (msg != null) {
            // Length is half the count of letters and digits in format, rounded up. "yyyy-MM-dd"
            // keeps 8 characters, so (8+1)/2 = 4 bytes, and 5 characters give 3.
            var len = format!!.replace("[^a-zA-Z0-9]*".toRegex(), "").length + 1
            // 创建buff
            len /= 2
            send = ByteArray(len)
            // 字节copy
            System.arraycopy(msg, index, send!!, 0, send!!.size)
           //value 赋值
            if (send != null) {
                if (Long::class.javaPrimitiveType == cls ||
                    Long::class.java == cls) {
                    // A BCD string that is not a valid long yields 0 rather than failing.
                    value = TBCDUtil.bcd2Str(send).toLongOrNull() ?: 0L
                } else if (Int::class.javaPrimitiveType == cls ||
                    Int::class.java == cls ||
                    Byte::class.javaPrimitiveType == cls ||
                    Byte::class.java == cls ||
                    Short::class.javaPrimitiveType == cls ||
                    Short::class.java == cls
                ) {
                    // Byte and Short decode through bcd2int.
                    value = TBCDUtil.bcd2int(send!!)
                } else if (Double::class.javaPrimitiveType == cls ||
                    Double::class.java == cls ||
                    Float::class.javaPrimitiveType == cls ||
                    Float::class.java == cls) {
                    value = TBCDUtil.bcd2float(send!!,format)
                }  else if (String::class.java == cls) {
                    value = TBCDUtil.bcd2Str(send)
                }  else if (Date::class.java == cls) {
                    value = TBCDUtil.bcd2Date(send, format)
                }
            }
        }
    }

    /**
     * 获取value
     */
    fun getValue(): Any? {
        return value
    }

    /**
     * 设置Value
     */
    fun setValue(value: Any?) {
        this.value = value

        // This has the same sizing as byte2proto. The zero-filled buffer stays as send when value
        // is null or cls is Long, Short, Byte or any type without an encoder below.
        var len = format!!.replace("[^a-zA-Z0-9]*".toRegex(), "").length + 1
        len /= 2
        // create buff
        send = ByteArray(len)
        // set bcd value
        if (value != null && send!=null) {
            if (Int::class.javaPrimitiveType == cls ||
                Int::class.java == cls
                ) {
                // Only an Int value is accepted; a Long or other boxed number here throws
                // ClassCastException.
                send = TBCDUtil.int2bcd(value as Int, format)
            } else if (Double::class.javaPrimitiveType == cls ||
                Double::class.java == cls ||
                Float::class.javaPrimitiveType == cls ||
                Float::class.java == cls) {
                // Casting to Number lets an Int or Float value feed a Double or Float field.
                send = TBCDUtil.double2bcd((value as Number).toDouble(), format)
            } else if (String::class.java == cls) {
                send = TBCDUtil.str2bcd(value as String, format)
            } else if (Date::class.java == cls) {
                send = TBCDUtil.date2bcd(value as Date, format)
            }
        }
    }

    /**
     * toString
     * @return String
     */
    override fun toString(): String {
        return "TBCD [send=" + Arrays.toString(send) + ", value=" + value + ", format=" + format + "]"
    }

}
