/*
 * Converts between byte arrays and Kotlin primitives, strings and protocol items, reading and
 * writing fixed-width values at a given offset. The mutable isBig flag sets the byte order used by
 * every get and put method, so setBig must be called before encoding or decoding. charCode sets
 * the charset for string conversions. transByteArr2Obj and transObj2ByteArr dispatch on the target
 * or runtime class to the matching getter or putter, and hand TAProtocolItem types to a new
 * TProtoParse that is given this instance. The companion adds bit-flag and hex-string helpers.
 */
package com.calsavan.baselibs.proto.utils

import android.annotation.SuppressLint
import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import com.calsavan.baselibs.tools.TTools
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Formatter

/**
 * 字节与java基本对象对象转换及一些实用方法
 *
 * @property charCode 字节编码标准，默认UTF-8
 * @property isBig    字节序，默认大端：true，小端：false
 */
class TByteUtil : Serializable {


    /**
     * Charset name passed to Charset.forName whenever a String is decoded or encoded in the two
     * trans methods.
     */
    var charCode: String = "UTF-8"

    // 字节序，默认大端：true，小端：false
    private var isBig = true

    /**
     * @param big 字节序，默认大端：true，小端：false
     */
    fun setBig(big: Boolean) {
        // Every getter and putter reads this flag on each call, so changing it part-way through a
        // message changes how all later fields are laid out.
        isBig = big
    }

    /**
     * 解析java的基本对象---char
     *
     * @param b
     * @param index
     * @return
     */
   fun getChar(b: ByteArray, index: Int): Char {
        var r = 0.toChar()
        if (isBig) {
            // Infix and, shl and or share one precedence and apply left to right, so each byte is
            // masked to 0..255 before shifting; this stops a negative byte from sign-extending
            // into the high bits.
            r = ((b[index + 0].toInt() and 0xff shl 8) or (b[index + 1].toInt() and 0xff))
                .toChar()
        } else {
            r = ((b[index + 1].toInt() and 0xff shl 8) or (b[index + 0].toInt() and 0xff))
                .toChar()
        }
        return r
    }

    /**
     * 解析java的基本对象---short int16  --- C 固定字节数
     *
     * @param b
     * @param index
     * @return
     */
   fun getShort(b: ByteArray, index: Int): Short {
        var r: Short = 0
        // 这里再向左移动的时候必须再转成byte缺省会转int
        if (isBig) {
            // In big-endian mode, bytes 0x12,0x34 give 0x1234 = 4660; in little-endian mode the
            // same bytes give 0x3412.
            r = ((b[index + 0].toInt() and 0xff shl 8) or (b[index + 1].toInt() and 0xff)).toShort()
        } else {
            r = ((b[index + 1].toInt() and 0xff shl 8) or (b[index + 0].toInt() and 0xff)).toShort()
        }
        return r
    }

    /**
     * 解析java基本对象---float f32-- c
     *
     * @param b
     * @param index
     * @return
     */
   fun getFloat(b: ByteArray, index: Int): Float {
        var l: Int
        if (isBig) {
            // Each OR of a sign-extended byte is followed by a mask that clears the bits it spread
            // above its own position. The next, higher byte is then ORed in, so only the final top
            // byte keeps its sign, as the IEEE float bit pattern needs.
            l = b[index + 3].toInt()
            l = l and 0xff
            l = l or (b[index + 2].toInt() shl 8)
            l = l and 0xffff
            l = l or (b[index + 1].toInt() shl 16)
            l = l and 0xffffff
            l = l or (b[index + 0].toInt() shl 24)
        } else {
            l = b[index + 0].toInt()
            l = l and 0xff
            l = l or (b[index + 1].toInt() shl 8)
            l = l and 0xffff
            l = l or (b[index + 2].toInt() shl 16)
            l = l and 0xffffff
            l = l or (b[index + 3].toInt() shl 24)
        }
        // The assembled 32 bits are read as an IEEE 754 float, not converted numerically.
        return java.lang.Float.intBitsToFloat(l)
    }

    /**
     * 解析java基本对象---int32---uint16 -- int
     *
     * @param bb
     * @param index
     * @return
     */
    fun getInt(bb: ByteArray, index: Int): Int {
        // With fewer than four bytes left from index, only two bytes are read as a signed short
        // and widened. Fewer than two bytes still throws an index exception from getShort.
        if (bb.size < index + 4) {
            return getShort(bb, index).toInt()
        }
        return if (isBig) {
            bb[index + 0].toInt() and 0xff shl 24 or (bb[index + 1].toInt() and 0xff shl 16
                ) or (bb[index + 2].toInt() and 0xff shl 8
                ) or (bb[index + 3].toInt() and 0xff shl 0)
        } else {
            bb[index + 3].toInt() and 0xff shl 24 or (bb[index + 2].toInt() and 0xff shl 16
                ) or (bb[index + 1].toInt() and 0xff shl 8
                ) or (bb[index + 0].toInt() and 0xff shl 0)
        }
    }

    /**
     * 解析java基本对象---f64---double
     *
     * @param b
     * @param index
     * @return
     */
   fun getDouble(b: ByteArray, index: Int): Double {
        var l: Long
        if (isBig) {
            // Same mask-after-each-OR scheme as getFloat, widened to eight bytes and a 64-bit
            // pattern for longBitsToDouble.
            l = b[index + 7].toLong()
            l = l and 0xffL
            l = l or (b[index + 6].toLong() shl 8)
            l = l and 0xffffL
            l = l or (b[index + 5].toLong() shl 16)
            l = l and 0xffffffL
            l = l or (b[index + 4].toLong() shl 24)
            l = l and 0xffffffffL
            l = l or (b[index + 3].toLong() shl 32)
            l = l and 0xffffffffffL
            l = l or (b[index + 2].toLong() shl 40)
            l = l and 0xffffffffffffL
            l = l or (b[index + 1].toLong() shl 48)
            l = l and 0xffffffffffffffL
            l = l or (b[index + 0].toLong() shl 56)
        } else {
            l = b[index + 0].toLong()
            l = l and 0xffL
            l = l or (b[index + 1].toLong() shl 8)
            l = l and 0xffffL
            l = l or (b[index + 2].toLong() shl 16)
            l = l and 0xffffffL
            l = l or (b[index + 3].toLong() shl 24)
            l = l and 0xffffffffL
            l = l or (b[index + 4].toLong() shl 32)
            l = l and 0xffffffffffL
            l = l or (b[index + 5].toLong() shl 40)
            l = l and 0xffffffffffffL
            l = l or (b[index + 6].toLong() shl 48)
            l = l and 0xffffffffffffffL
            l = l or (b[index + 7].toLong() shl 56)
        }
        return java.lang.Double.longBitsToDouble(l)
    }

    /**
     * 解析java基本对象---int64 ---long
     *
     * @param bb
     * @param index
     * @return
     */
    fun getLong(bb: ByteArray, index: Int): Long {
        // Falls back to getInt when fewer than eight bytes remain, which can in turn fall back to
        // a short read. A 4-byte buffer therefore yields a sign-extended 32-bit value.
        if (bb.size < index + 8) {
            return getInt(bb, index).toLong()
        }
        return if (isBig) {
            bb[index + 0].toLong() and 0xffL shl 56 or (bb[index + 1].toLong() and 0xffL shl 48
                ) or (bb[index + 2].toLong() and 0xffL shl 40
                ) or (bb[index + 3].toLong() and 0xffL shl 32
                ) or (bb[index + 4].toLong() and 0xffL shl 24
                ) or (bb[index + 5].toLong() and 0xffL shl 16
                ) or (bb[index + 6].toLong() and 0xffL shl 8
                ) or (bb[index + 7].toLong() and 0xffL shl 0)
        } else {
            bb[index + 7].toLong() and 0xffL shl 56 or (bb[index + 6].toLong() and 0xffL shl 48
                ) or (bb[index + 5].toLong() and 0xffL shl 40
                ) or (bb[index + 4].toLong() and 0xffL shl 32
                ) or (bb[index + 3].toLong() and 0xffL shl 24
                ) or (bb[index + 2].toLong() and 0xffL shl 16
                ) or (bb[index + 1].toLong() and 0xffL shl 8
                ) or (bb[index + 0].toLong() and 0xffL shl 0)
        }
    }

    fun putShort(b: ByteArray, s: Short, index: Int) {
        if (isBig) {
            // toByte keeps only the low 8 bits, so shr 8 selects the high byte and shr 0 the low
            // byte.
            b[index + 0] = (s.toInt() shr 8).toByte()
            b[index + 1] = (s.toInt() shr 0).toByte()
        } else {
            b[index + 1] = (s.toInt() shr 8).toByte()
            b[index + 0] = (s.toInt() shr 0).toByte()
        }
    }

    fun putInt(bb: ByteArray, x: Int, index: Int) {
        // When the buffer has no room for four bytes, only the low 16 bits of x are written,
        // through putShort.
        if (index + 4 > bb.size) {
            putShort(bb, x.toShort(), index)
        } else {
            if (isBig) {
                // For x = 0x01020304, big-endian writes 01 02 03 04 and little-endian writes 04 03
                // 02 01 from index.
                bb[index + 0] = (x shr 24).toByte()
                bb[index + 1] = (x shr 16).toByte()
                bb[index + 2] = (x shr 8).toByte()
                bb[index + 3] = (x shr 0).toByte()
            } else {
                bb[index + 3] = (x shr 24).toByte()
                bb[index + 2] = (x shr 16).toByte()
                bb[index + 1] = (x shr 8).toByte()
                bb[index + 0] = (x shr 0).toByte()
            }
        }
    }

    fun putLong(bb: ByteArray, x: Long, index: Int) {
        // With fewer than eight bytes of room, only the low 32 bits are written, through putInt,
        // which may narrow again to 16 bits.
        if (index + 8 > bb.size) {
            putInt(bb, x.toInt(), index)
        } else {
            if (isBig) {
                bb[index + 0] = (x shr 56).toByte()
                bb[index + 1] = (x shr 48).toByte()
                bb[index + 2] = (x shr 40).toByte()
                bb[index + 3] = (x shr 32).toByte()
                bb[index + 4] = (x shr 24).toByte()
                bb[index + 5] = (x shr 16).toByte()
                bb[index + 6] = (x shr 8).toByte()
                bb[index + 7] = (x shr 0).toByte()
            } else {
                bb[index + 7] = (x shr 56).toByte()
                bb[index + 6] = (x shr 48).toByte()
                bb[index + 5] = (x shr 40).toByte()
                bb[index + 4] = (x shr 32).toByte()
                bb[index + 3] = (x shr 24).toByte()
                bb[index + 2] = (x shr 16).toByte()
                bb[index + 1] = (x shr 8).toByte()
                bb[index + 0] = (x shr 0).toByte()
            }
        }
    }

    fun putChar(bb: ByteArray, ch: Char, index: Int) {
        var temp = ch.code
        if (isBig) {
            // Two passes: the low byte goes to index+1 and the high byte to index, giving the same
            // layout as putShort in big-endian mode.
            for (i in 0..1) {
                bb[index + 1 - i] = (temp and 0xff).toByte() // 将最低位保存在最后
                temp = temp shr 8 // 向右移8位
            }
        } else {
            for (i in 0..1) {
                bb[index + i] = (temp and 0xff).toByte() // 将最低位保存在最低位
                temp = temp shr 8 // 向右移8位
            }
        }
    }


    fun putFloat(bb: ByteArray, x: Float, index: Int) {
        // Stores the raw IEEE bit pattern, which getFloat reverses with intBitsToFloat.
        var l = java.lang.Float.floatToIntBits(x)
        if (isBig) {
            // Each pass stores the current low byte, from the last slot backward, then shifts the
            // next byte down. Arithmetic shr is harmless because toByte drops the upper bits.
            for (i in 0..3) {
                bb[index + 3 - i] = l.toByte() // 将最低位保存在最后
                l = l shr 8 // 向右移8位
            }
        } else {
            for (i in 0..3) {
                bb[index + i] = l.toByte() // 将最低位保存在最低位
                l = l shr 8 // 向右移8位
            }
        }
    }

    fun putDouble(bb: ByteArray, x: Double, index: Int) {
        // Shares putLong's layout and its size fallback, so a buffer shorter than eight bytes
        // receives only the low half of the bit pattern.
        val longBits = java.lang.Double.doubleToLongBits(x)
        putLong(bb, longBits, index)
    }


    /*
     * 屏蔽顶层对象，直接把byte数组转换成顶层对象
     */
    fun transByteArr2Obj(msg: ByteArray, cls: Class<*>): Any? {
        // Convenience overload that starts parsing at offset 0.
        return transByteArr2Obj(msg, 0, cls)
    }


    /**
     * 将字节数组按传入的类型转换成JAVA基本类型对象
     *
     * @param msg
     * @param index 字节解析的开始点
     * @param cls
     * @return 支持6种基本类型和字符串，还有byte数组，还有对象，如果返回空值，说明解析出问题了
     */
    fun transByteArr2Obj(msg: ByteArray?, index: Int, cls: Class<*>?): Any? {
        // Remains null when msg or cls is null, when the class matches no branch, or when a string
        // decode is caught.
        var o: Any? = null
        if (msg != null && cls != null) {
            // Both the boxed and the primitive Class objects are accepted, because callers may
            // pass either, for example java.lang.Integer or int.
            if (cls == Char::class.javaObjectType || cls == Char::class.javaPrimitiveType) {
                o = getChar(msg!!, index)
            } else if (cls == Double::class.javaObjectType || cls == Double::class.javaPrimitiveType) {
                o = getDouble(msg!!, index)
            } else if (cls == Float::class.javaObjectType || cls == Float::class.javaPrimitiveType) {
                o = getFloat(msg!!, index)
            } else if (cls == Int::class.javaObjectType || cls == Int::class.javaPrimitiveType) {
                o = getInt(msg!!, index)
            } else if (cls == Long::class.javaObjectType || cls == Long::class.javaPrimitiveType) {
                o = getLong(msg!!, index)
            } else if (cls == Short::class.javaObjectType || cls == Short::class.javaPrimitiveType) {
                o = getShort(msg!!, index)
            } else if (cls == String::class.java) {
                try {
                    // Decodes the whole array with charCode, without using index.
                    o = String(msg, Charset.forName(charCode))
                } catch (e: UnsupportedEncodingException) {
                    TTools.javaErr(e)
                }

            }else if(cls==ByteArray::class.java){//如果要求返回的是一个数组类型
                // The same array reference is returned, not a copy, so later writes to msg are
                // visible through the result.
                o=msg
            }
            else if (TAProtocolItem::class.java.isAssignableFrom(cls)) {// 子类判断使用，接口使用
                // Any class assignable to TAProtocolItem, including subclasses and implementers,
                // is decoded by a new TProtoParse. The parser receives this instance through
                // setByteUtil before byte2MsgBody reads from index.
                val parse = TProtoParse()
                parse.setByteUtil(this)
                o = parse.byte2MsgBody(cls, msg, index)
            }
        }
        return o
    }

    /**
     * 将基本类型、字符串、字节数组及协议对象转换成字节数组，空对象或不支持的类型返回null
     *
     * @param obj
     * @return
     */
    fun transObj2ByteArr(obj: Any?): ByteArray? {
        var res: ByteArray? = null
        if (obj != null) {
            // The runtime class of obj selects the branch, and the output size follows from it:
            // Char and Short use 2 bytes, Int and Float use 4, and Long and Double use 8.
            val cls: Class<*> = obj!!::class.java
            if (cls == Char::class.javaObjectType || cls == Char::class.javaPrimitiveType) {
                val r = ByteArray(2)
                putChar(r, obj as Char, 0)
                res = r
            } else if (cls == Double::class.javaObjectType || cls == Double::class.javaPrimitiveType) {
                val r = ByteArray(8)
                putDouble(r, obj as Double, 0)
                res = r
            } else if (cls == Float::class.javaObjectType || cls == Float::class.javaPrimitiveType) {
                val r = ByteArray(4)
                putFloat(r, obj as Float, 0)
                res = r
            } else if (cls == Int::class.javaObjectType || cls == Int::class.javaPrimitiveType) {
                val r = ByteArray(4)
                putInt(r, obj as Int, 0)
                res = r
            } else if (cls == Long::class.javaObjectType || cls == Long::class.javaPrimitiveType) {
                val r = ByteArray(8)
                putLong(r, obj as Long, 0)
                res = r
            } else if (cls == Short::class.javaObjectType || cls == Short::class.javaPrimitiveType) {
                val r = ByteArray(2)
                putShort(r, obj as Short, 0)
                res = r
            } else if (cls == String::class.java) {
                try {
                    // Encodes with charCode; the safe cast makes res null rather than throwing if
                    // obj is not a String.
                    res =(obj as? String)?.toByteArray(Charset.forName(charCode))
                } catch (e: UnsupportedEncodingException) {
                    TTools.javaErr(e)
                }

            } else if ((cls==ByteArray::class.java)) {//如果就是一个字节数组
                // Returned as is, sharing the caller's array.
                res=obj as ByteArray
            }
            else if (TAProtocolItem::class.java.isAssignableFrom(cls)) {
                // The protocol item is serialized by a new TProtoParse that has been given this
                // instance, mirroring the decode path.
                val parse = TProtoParse()
                parse.setByteUtil(this)
                res = parse.msgBody2byte(obj)
            }
        }
        return res
    }

    companion object {
        // 这一方法是用来得到某个整型标志位
        /*
     * @param in 输入长整
     *
     * @param pos 测试的第几位的值
     *
     * @return
     */
        fun getIntegerFlag(`in`: Long, pos: Int): Byte {
            // Returns the bit at position pos as 0 or 1. For example, in = 5 (binary 101) and pos
            // = 2 give 1.
            return (`in` shr pos and 1L).toByte()
        }

        fun hex2String(b: ByteArray?, index: Int): String {
            // Delegates with isPrintLong = false, so arrays of any length are fully formatted.
            return hex2String(b, index, false)
        }

        fun hex2String(b: ByteArray?, index: Int, isPrintLong: Boolean): String {
            var r: String
            if (b == null) {
                r = ""
            } else {
                r = ""
                // With isPrintLong set, arrays longer than 128 bytes are summarised as " len = N"
                // instead of being formatted.
                if (b.size > 128 && isPrintLong) {
                    r = " len = " + b.size
                } else {
                    val formatter = Formatter()
                    var tmp: Byte? = null
                    var i = 0
                    // Bytes before index are skipped. One Formatter accumulates "%02X" for each
                    // remaining byte, and r is reset to its full text each time, so the result is
                    // the joined uppercase hex. For example, [0x0A,0xFF] with index 1 gives "FF".
                    for (ttmp in b) {
                        tmp = ttmp
                        if (i++ < index) {
                            continue
                        }
                        r = formatter.format("%02X", tmp).toString()
                    }
                }
            }
            return r
        }

        @SuppressLint("DefaultLocale")
        fun hexStringToByte(hex: String?): ByteArray? {
            var result: ByteArray? = null
            if (hex != null) {
                val hex2 = hex!!.toUpperCase()
                val HEX_NUMS_STR = "0123456789ABCDEF"
                // The input is upper-cased so lowercase digits match HEX_NUMS_STR. Integer
                // division means an odd trailing character is ignored.
                val resultBytes = hex2!!.length / 2
                result = ByteArray(resultBytes)
                val hexChars = hex2!!.toCharArray()
                for (i in 0 until resultBytes) {
                    // The high nibble comes from the even character and the low nibble from the
                    // odd one. For example, "0aff" gives 0x0A and 0xFF, stored as the signed byte
                    // -1.
                    result!![i] = (HEX_NUMS_STR.indexOf(hexChars[2 * i]) shl 4 or HEX_NUMS_STR.indexOf(hexChars[2 * i + 1])).toByte()
                }
            }
            return result
        }

        fun hex2String(b: ByteArray?): String {
            // Formats the whole array from offset 0.
            return hex2String(b, 0)
        }
    }
}
