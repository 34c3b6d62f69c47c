/*
 * Builds and parses a framed binary packet. proto2byte writes the attached msgBody behind a fixed
 * 12-byte header, adds an XOR check byte and escapes the result; byte2proto undoes this and picks
 * the body class from the message id. Ids and body classes are mapped through the shared
 * protoUtils. The companion init must therefore run first, to install the configured
 * TCon2ServerUtils, big-endian order and GBK text. genMsgUnicode hands out wrapping short sequence
 * numbers across threads.
 */
package com.calsavan.driver.model.udp.gen

import com.calsavan.baselibs.proto.absclass.TAProtoUtils
import com.calsavan.baselibs.proto.absclass.TAProtocol
import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.baselibs.proto.interfaces.TIProtocolEnum
import com.calsavan.baselibs.proto.utils.TByteUtil
import com.calsavan.baselibs.proto.utils.TProtoParse
import com.calsavan.baselibs.tools.TFileTools
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.util.TGlobalData
import java.io.InputStream

@Suppress("UNCHECKED_CAST")
class TCon2ServerProtol : TAProtocol() {

    var msgId = 0.toShort()
    var packSize = 0.toShort()
    var clientFlagStart = 0x11.toByte()//起始标志符;
    var clientFlag = TBCD(String::class.java , "xxxxxxxxxx")
    var msgSerial = 0.toShort()//消息流水号;
    var check = 0.toByte()

    override fun proto2byte(): ByteArray? {

        val msgBody = this.msgBody!!

        var bMsgBody = msgBody.proto2byte()
        if (bMsgBody == null) {
            bMsgBody = ByteArray(0)
        } else {
            // Only a non-null body updates msgId; an empty body keeps whatever id was set before.
            msgId = protoUtils.getMsgIdByClass(this.msgBody!!::class)!!.toString().toShort()
        }

        // The header is 2 id bytes, 2 body-length bytes, 1 start flag, 5 client-flag bytes and 2
        // serial bytes, plus 1 check byte, so a 20-byte body gives 33.
        packSize = (bMsgBody.size + 13).toShort()

        var offset = 0

        val data = ByteArray(packSize.toInt())
        byteUtil.putShort(data, msgId, offset)
        offset += 2

        byteUtil.putShort(data, bMsgBody.size.toShort(), offset)
        offset += 2

        data[offset] = clientFlagStart
        offset++

        clientFlag.setValue(TGlobalData.sim.substring(1))
        // Encodes the SIM string, without its first character, that was set into clientFlag just
        // before.
        val bClientFlag = clientFlag.proto2byte()!!
        System.arraycopy(bClientFlag, 0, data, offset, bClientFlag.size)
        // This is an absolute position: the 5 bytes before the flag plus its encoded length;
        // byte2proto assumes 5 flag bytes, which puts the serial at 10.
        offset = bClientFlag.size + 5

        byteUtil.putShort(data, msgSerial, offset)
        offset += 2

        System.arraycopy(bMsgBody, 0, data, offset, bMsgBody.size)

        // The XOR covers every byte except the last slot, which then receives the result.
        check = TCon2ServerUtils.xorCheck(data, packSize - 1)
        data[packSize -1] = check

        this.msgBody!!.parent = this

        // Escaping and framing happen after the check, so the check is computed on the raw bytes.
        return TCon2ServerUtils.escapeJT808Bytes(data)
    }


    override fun byte2proto(msg: ByteArray?, index: Int) {

        if (msg == null) {
            return
        }

        if (msg.size <= 0) {
            return
        }

        // Removes the 0x7e framing and the escape pairs, so the offsets below index the raw
        // header.
        val bs = TCon2ServerUtils.unescapeJT808Bytes(msg)

        var offset = 0
        msgId = byteUtil.getShort(bs, offset)
        offset += 2

        packSize = byteUtil.getShort(bs, offset)
        offset += 2

        clientFlagStart = bs[offset]
        offset++

        clientFlag.byte2proto(bs, offset)
        offset += 5

        msgSerial = byteUtil.getShort(bs, offset)
        offset += 2

        // An unknown id is logged and leaves msgBody as it was; construction and parse errors are
        // also only logged, not thrown.
        val cls = protoUtils.getMsgInfoById(msgId)
        if (cls != null) {
            try {
                msgBody = cls.java.newInstance() as TAProtocolItem
                msgBody!!.byte2proto(bs, offset)
                msgBody!!.parent = this
            } catch (e: ClassCastException) {
                TTools.javaErr(e)
            } catch (e: InstantiationException) {
                TAProtoUtils.javaErr(e)
            } catch (e: IllegalAccessException) {
                TAProtoUtils.javaErr(e)
            } catch (e: Exception) {
                TAProtoUtils.javaErr(e)
            }
        } else {
            TTools.javaErr("cmdflag is null : $msgId")
            TTools.javaErr()
        }

        // The last unescaped byte is the sender's XOR check.
        check = bs[bs.size -1]
    }

    override fun toString(): String {
        return "msgBody=${this.msgBody} TCon2ServerProtol(msgId=$msgId, packSize=${packSize}, clientFlagStart=${clientFlagStart}, clientFlag=${clientFlag}, msgSerial=${msgSerial}, check=$check,)"
    }

    companion object {

        var parse: TProtoParse = TProtoParse()
        private val byteUtil = TByteUtil()
        var protoUtils: TAProtoUtils = object : TAProtoUtils() {}

        /**
         * Configures the shared byteUtil and replaces protoUtils with a TCon2ServerUtils loaded
         * from the enum and the order file stream; it must run before any encoding or decoding.
         */
        fun init() {
            byteUtil.setBig(true)
            byteUtil.charCode = "GBK"
            parse.setByteUtil(byteUtil)
            parse.protoFixLen = 1

            val ceUtils = TCon2ServerUtils()

            val config = object : TAProtoUtils.IInitProtoInfo {
                override fun setInitObj(): Any? {
                    return null
                }
                override val protoEnumType: Class<out TIProtocolEnum> get() {
                    return TCon2ServerEnum::class.java
                }
                override val orderFileStream: InputStream? get() {
                    return TFileTools.getStreamFromName("TCon2ServerProtol")
                }
            }
            ceUtils.init(config)
            protoUtils = ceUtils

        }

        var currMsgUnicode = 0.toShort()

        /**
         * Synchronized so that concurrent callers get distinct values; the counter starts at 0, so
         * the first call returns 1, and 32767 wraps to -32768.
         */
        @Synchronized
        fun genMsgUnicode(): Short {
            if (currMsgUnicode >= Short.MAX_VALUE) {
                currMsgUnicode = Short.MIN_VALUE
            } else {
                currMsgUnicode++
            }

            return currMsgUnicode
        }
    }
}
