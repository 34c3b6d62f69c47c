/*
 * Converts between packed BCD byte arrays and numbers, digit strings and dates, with a format
 * string setting the byte length and decimal places. Numbers and dates are first turned into a
 * string of letters and digits, then packed two characters per byte by str2bcd. Decoding goes the
 * other way: bcd2Str gives a digit string, which bcd2int parses as an integer and str2Date reads
 * with the letters of a date pattern. A format such as "000.00" sets the result width and the
 * implied decimal shift.
 */
package com.calsavan.baselibs.proto.utils

import android.annotation.SuppressLint

import com.calsavan.baselibs.proto.absclass.TAProtoUtils

import java.lang.System.arraycopy
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.pow

/**
 * BCD工具类
 */
@SuppressLint("SimpleDateFormat")
object TBCDUtil {
    /**
     * @param bcd bcd码
     * @param format 小数格式
     * @return 浮点型
     */
    fun bcd2float(bcd: ByteArray, format: String): Float {
        val index = format.indexOf(".")
        // The number of decimals is the count of characters after the first dot: "000.00" has its
        // dot at 3, so segmentLen is 4 and 6 − 4 = 2; a format without a dot gives 0.
        val segmentLen = if (index >= 0) index + 1 else format.length
        // Bytes 0x01 0x23 read as 123, and 123 divided by 100 gives 1.23.
        return (bcd2int(bcd) / 10.0.pow(
            (format.length - segmentLen).toDouble()
        )).toFloat()
    }

    /**
     * @param bcd bcd码
     * @return 整型
     */
    fun bcd2int(bcd: ByteArray): Int {
        var ret = 0
        // When parsing fails, for example on an empty array giving "" or on digits beyond the Int
        // range, the error is printed and 0 is returned.
        try {
            ret = bcd2Str(bcd).toInt()
        } catch (e: Exception) {
            println(e)
        }
        return ret
    }

    /**
     * @param bcd BCD码
     * @return 数字字符串
     */
    fun bcd2Str(bcd: ByteArray?): String {
        var result = ""
        if (bcd != null) {
            for (i in 0 until bcd.size) {
                var v = bcd[i].toInt()
                if (v < 0) {
                    v += 256
                }
                // High nibble times ten plus low nibble, so 0x25 (37) gives 2 * 10 + 5 = 25, and
                // 0x07 is padded to "07".
                v = v / 16 * 10 + v % 16
                result += if (v < 10) {
                    "0$v"
                } else {
                    v.toString()
                }
            }
        }
        // A null array gives an empty string.
        return result
    }

    /**
     * @param d 浮点数
     * @param format 小数点格式
     * @return BCD码
     */
    fun double2bcd(d: Double, format: String): ByteArray? {
        val index: Int = format.indexOf(".")
        val segmentLen = if (index >= 0) index + 1 else format.length
        // Rounded to the nearest unit, so 0.29 with "000.00" gives 29 although 0.29 * 100 is
        // 28.999999999999996.
        val int = Math.round(
                d * 10.0.pow(
                    (format.length - segmentLen).toDouble()
                )
                ).toInt()
        return int2bcd(int, format)
    }

    /**
     * @param i 整型值
     * @param format 格式字符串
     * @return BCD码
     */
    fun int2bcd(i: Int, format: String): ByteArray? {
        // str2bcd drops every character that is not a letter or digit, so a negative value loses
        // its minus sign.
        return str2bcd("" + i.toString(), format)
    }

    /**
     * @param sIn 数字字符串，无分隔符
     * @return BCD码
     */
    fun str2bcd(sIn: String?): ByteArray? {
        // The digits act as their own format, so "12345" packs into exactly 3 bytes.
        return str2bcd(sIn, sIn)
    }

    /**
     * @param sIn  数值字符串
     * @param formatIn 格式字符串
     * @return BCD码
     */
    fun str2bcd(sIn: String?, formatIn: String?): ByteArray? {
        var result: ByteArray? = null
        // A null sIn returns null, while a null format throws NullPointerException outside the
        // try.
        if (sIn != null) {
            var s = ""
            for (c in sIn) {
                if (c in '0'..'9' || c in 'a'..'z' || c in 'A'..'Z') {
                    s += c
                }
            }
            var format = ""
            if (formatIn != null) {
                for (c in formatIn) {
                    if (c in '0'..'9' || c in 'a'..'z' || c in 'A'..'Z') {
                        format += c
                    }
                }
            } else {
                throw NullPointerException()
            }
            try {
                // A leading zero on odd lengths makes the digits pair up from the right.
                if (s.length % 2 != 0) {
                    s = "0$s"
                }
                if (format.length % 2 != 0) {
                    format = "0$format"
                }
                // The format alone sets the output length, one byte per two characters.
                val allLen = format.length / 2
                val bcd = ByteArray(s.length / 2)
                run {
                    var i = 0
                    while (i <= s.length - 2) {
                        // Each pair is packed with the high nibble first, so "12" becomes 0x12.
                        bcd[i / 2] = ((s[i].code - 0x30).toByte() * 0x10
                                + (s[i + 1].code - 0x30).toByte())
                            .toByte()
                        i += 2
                    }
                }
                result = ByteArray(allLen)
                // 右对齐填入结果，高位补0
                if (allLen >= bcd.size) {
                    arraycopy(bcd, 0, result!!, result!!.size - bcd.size, bcd.size)
                }
            } catch (e: Exception) {
                // Exceptions go to javaErr and whatever result holds is returned.
                TAProtoUtils.javaErr(e)
            }
        }
        return result
    }

    /**
     * @param d 日期
     * @param formatIn 日期格式
     * @return BCD码
     */
    fun date2bcd(d: Date, formatIn: String): ByteArray? {
        val format = formatIn
        // Separators are stripped from both the formatted date and the pattern, so "yyyy-MM-dd"
        // becomes an 8-character format packed into 4 bytes.
        val sDate: String = date2Str(d, format)
            .replace("[^a-zA-Z0-9]*".toRegex(), "")
        val format2: String =
            format.replace("[^a-zA-Z0-9]*".toRegex(), "")
        return str2bcd(sDate, format2)
    }

    /**
     * @param bcd BCD码
     * @param sFormat 格式字符串
     * @return 日期
     */
    fun bcd2Date(bcd: ByteArray?, sFormat: String): Date? {
        // A null array yields the current time rather than null.
        return if (bcd == null) {
            Date()
        } else {
            str2Date(bcd2Str(bcd), sFormat)
        }
    }

    /**
     * @param date 日期
     * @param type 格式
     * @return 格式字符串
     */
    fun date2Str(date: Date?, type: String): String {
        var s = ""
        // A null date gives an empty string.
        if (date != null) {
            val simpleDateFormat = SimpleDateFormat(type)
            s = simpleDateFormat.format(date)
        }
        return s
    }

    /**
     * @param s 数字字符串
     * @param sFormat 格式字符串
     * @return 格式日期
     */
    fun str2Date(s: String?, sFormat: String): Date? {
        var date: Date? = null
        if (s != null) {
            var sFormat2Parse = ""
            var s2Parse = ""
            // Only the pattern's letters and the input's digits are kept, so both line up without
            // separators.
            for (c in sFormat) {
                if (c in 'A'..'Z' || c in 'a'..'z') {
                    sFormat2Parse += c
                }
            }
            for (c in s) {
                if (c in '0'..'9') {
                    s2Parse += c
                }
            }
            val sdf = SimpleDateFormat(sFormat2Parse)
            // On a parse failure the error goes to javaErr and null is returned.
            try {
                date = sdf.parse(s2Parse)
            } catch (e: ParseException) {
                TAProtoUtils.javaErr(e)
            } catch (e: Exception) {
                TAProtoUtils.javaErr(e)
            }
        }
        return date
    }
}
