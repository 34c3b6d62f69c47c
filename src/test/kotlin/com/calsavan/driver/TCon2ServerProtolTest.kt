/*
 * Round-trips every client and server message body through TCon2ServerProtol's frame encoder and
 * decoder. It then checks array, BCD and plain-class parsing, and how the decoder treats frames
 * whose msgId or length does not fit the body. Tests build frames with encode, which fixes the
 * serial and uses the SIM set in setUp, and read them back with decode. retag rewrites the id of
 * an encoded frame, so the decoder gets a body it was not built for. setUp must run first, because
 * TTools and the codec are initialised there.
 */
package com.calsavan.driver

import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.baselibs.proto.baseDataType.TEndString
import com.calsavan.baselibs.proto.utils.TDeclaredFields
import com.calsavan.baselibs.proto.utils.TProtoParse
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.model.udp.client.*
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.model.udp.server.*
import com.calsavan.driver.util.TGlobalData
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date

/** The UDP frame codec, both ways: the app's messages and the server's, and damaged frames. */
@RunWith(RobolectricTestRunner::class)
class TCon2ServerProtolTest {

    /** Body with the array fields the parser knows; sLen gives s its byte count. */
    class ArrayBody : TACon2ServerProtoItem() {
        /**
         * Byte count of s, not its element count: 4 here means two shorts.
         */
        var sLen: Byte = 0
        var s: ShortArray? = null
        var i: IntArray? = null
        var b: Byte = 0
    }

    /** A body that is no protocol item. */
    class Plain {
        var a: Short = 0
        var b: Byte = 0
    }

    @Before
    fun setUp() {
        // TTools and the protocol tables are set up before any frame is built; the SIM set next
        // feeds the client flag that every encoded frame carries.
        TTools.init(RuntimeEnvironment.getApplication())
        TCon2ServerProtol.init()
        TGlobalData.sim = "13812345678"
    }

    /**
     * Every frame gets serial 0x7E7D. Its bytes 0x7E and 0x7D also recur in the status field and
     * in the notice text's } and ~, so round trips pass those byte values through the frame. The
     * !! fails the test if encoding yields null.
     */
    private fun encode(body: TAProtocolItem) =
        TCon2ServerProtol().apply { msgBody = body; msgSerial = 0x7E7D }.proto2byte()!!

    /**
     * Parses from offset 0 and returns the whole frame object, so tests can read msgId, serial and
     * client flag besides the body.
     */
    private fun decode(frame: ByteArray) = TCon2ServerProtol().apply { byte2proto(frame, 0) }

    /** The frame with another msgId (bytes that need no escaping). */
    private fun retag(frame: ByteArray, id: Int) =
        frame.copyOf().also { it[1] = (id shr 8).toByte(); it[2] = id.toByte() }

    @Test
    fun everyMessageSurvivesAFrameRoundTrip() {
        assertTrue(TDeclaredFields.isAndroid) // wire order comes from the asset
        val date = SimpleDateFormat("yyyyMMddHHmmss").parse("20170619103751")!!
        // One instant in two BCD layouts: t6 has a two-digit year (12 pattern characters), t7 the
        // full year (14); m builds money fields, XXXXX.X unless another format is given.
        fun t6() = TBCD(Date::class.java, date, "yyMMddHHmmss")
        fun t7() = TBCD(Date::class.java, date, "yyyyMMddHHmmss")
        fun m(v: Double, f: String = "XXXXX.X") = TBCD(Double::class.java, v, f)
        fun item(id: Int, st: Int) = T0BC2OrderStatusCheckACKMessage.OrderStatusCheckACKMessage().apply { orderID = id; orderStatus = st }
        // The list covers edge values: negative numbers, high bits set in bytes and shorts,
        // multi-byte text in fixed and end strings, an empty end string, and bodies with no fields
        // set.
        val msgs = listOf<TAProtocolItem>(
            T0001GenAns().apply { serialNum = -2; ansId = 0x8b00.toShort(); result = 0x81.toByte() },
            T0002HeartBeat().apply { orderFilter = 3 },
            T0200PositionMessage().apply { flag = -1; status = 0x7e7d7e7d; latitude = 19182000; longitude = 71268000; speed = 300; direction = 200.toByte(); time = t6() },
            T0B01DriverAcceptMessage().apply { orderID = 0x12345678 },
            T0B07OrderCompleteMessage().apply { orderID = 7; serviceID = -9 },
            T0B08DriverCancelMessage().apply { orderID = 8; reason = 2 },
            T0BC0BookedOrderProceedMessage().apply { orderID = 9; latitude = 31; longitude = 118; time = t7() },
            T0BC1AboardMessage().apply { orderID = 10; latitude = 32; longitude = 119; time = t7() },
            T0BC2OrderStatusCheckACKMessage().apply { list!!.add(item(5, 14)); list!!.add(item(6, 25)) },
            T0BC3CheckOutMessage().apply { orderID = 11; driverCode.fixedStr = "D0001"; latitude = 1; longitude = 2; time = t7(); tradeAmount = m(1234.5); orderAmount = m(99.5, "XXX.X") },
            T0BC4SendCurrMoney().apply { orderId = 12; driverCode.fixedStr = "司机7"; latitude = 3; longitude = 4; time = 600; money = m(12.5); allMoney = m(300.0); allDis = 4200; msg = TEndString("js数据") },
            TSureDjOrder().apply { orderID = 13; sureType = 1 },
            T2B01DriverSign().apply { session = "201706191037512750901802" },
            T2B02DeliveryCGetOrder().apply { orderID = 14 },
            T2B03DeliveryCCancelOrder().apply { orderID = 15; reason = 1 },
            T2B04DeliveryCRecvPack().apply { orderID = 16; latitude = 5; longitude = 6; time = t7() },
            T2B05DeliveryCFinishOrder().apply { orderID = 17; serviceID = 4321 },
            T2BC4NetCheckOutMessage().apply { orderId = 18; driverCode.fixedStr = "D2"; latitude = 7; longitude = 8; curTime = t7(); tradeAmount = m(50.5); orderAmount = m(20.5, "XXX.X"); time = 900; allMoney = m(70.5); allDis = 9000; sData = TEndString("rec") },
            T8001ServerGenRes().apply { serialNum = 0x7e; ansId = 0x2B01; result = 1 },
            T8300NoticeMsg().apply { tag = 9; txt = TEndString("通知}~") },
            T8B00CenterOrderNoticeMessage().apply { orderID = 19; orderType = 1; bookTime = t6(); orderDetail = TEndString("x@{\"ca\":\"A\"}") },
            T8B01CenterOrderCreateMessage().apply { orderID = 20; orderType = 2; bookTime = t6(); longitude = 1; latitude = 2; desLongitude = 3; desLatitude = 4; price = m(12.5, "xxx.x"); tip = m(2.5, "xxx.x"); pickRide = 1; phoneNumber = TEndString("13900000000"); orderDetail = TEndString("详情") },
            T8B09CenterOrderCancelMessage().apply { orderID = 21 },
            T8BC1CenterAboardMessage().apply { orderID = 22 },
            T8BC2CenterOrderStatusCheckMessage(),
            T8BC3CenterOrderStatusSyncMessage().apply { orderID = 23; orderStatus = 14 },
            T8BC4CenterOrderSyncMessage(),
            T8F12CenterSendDjOrder().apply { orderID = 24; msgType = 5; time = t6(); desc = TEndString("dj@{}") },
            T8F13CenterResDjRes().apply { orderID = 25; msgType = 5; isSuccess = 1 },
            TAB01Loginout().apply { cont = TEndString("bye") },
            TAB02DelivySSendOrder().apply { orderID = 26; orderType = 3; bookTime = t6(); orderDetail = TEndString("p@{}") },
            TAB03DeliverySSendOrderRes().apply { orderID = 27; orderType = 2; bookTime = t6(); longitude = 1; latitude = 2; desLongitude = 3; desLatitude = 4; price = m(12.5, "xxx.x"); tip = m(2.5, "xxx.x"); pickRide = 1; phoneNumber = TEndString(""); orderDetail = TEndString("详情") },
            TAB04DeliverySCancelOrder().apply { orderID = 28; reason = 2 },
            TAB05DeliverySSyncOrder(),
            TAB06DeliverySSyncOrderStatus().apply { orderID = 29; orderStatus = 200.toByte() },
        )
        for (msg in msgs) {
            val frame = encode(msg)
            val back = decode(frame)
            // Bodies are compared through toString, so every field a body prints has to survive
            // the trip.
            assertEquals(msg.toString(), back.msgBody.toString())
            assertEquals(0x7E7D.toShort(), back.msgSerial)
            // The 11-digit SIM from setUp comes back as its last 10 digits in the client flag.
            assertEquals("3812345678", back.clientFlag.getValue())
            // Re-encoding the decoded body must give the identical frame, byte for byte.
            assertArrayEquals(msg.toString(), frame, encode(back.msgBody!!))
        }
    }

    @Test
    fun arrayFieldsKeepTheFieldsAfterThem() {
        val body = ArrayBody().apply { sLen = 4; s = shortArrayOf(1, -2); i = intArrayOf(7); b = 9 }
        // A stray 0x55 byte follows the encoded body; the assertions below show it lands in none
        // of the fields.
        val back = ArrayBody().apply { byte2proto(body.proto2byte()!! + 0x55, 0) }
        // sLen 4 yields exactly two shorts, and i and b are still read after them.
        assertEquals(listOf(1.toShort(), -2), back.s!!.toList())
        assertEquals(listOf(7), back.i!!.toList())
        assertEquals(9.toByte(), back.b)
    }

    @Test
    fun bcdFieldsKeepEveryDigitAndTheirWidth() {
        // a fare summed from its parts: 0.7 + 0.6 is 1.2999999999999998
        assertArrayEquals(byteArrayOf(0, 0, 0x13), TBCD(Double::class.java, 0.7 + 0.6, "XXXXX.X").proto2byte())
        // Ten digits make five bytes: the eight-digit string is padded on the left with zeros,
        // giving 00 12 34 56 78.
        assertArrayEquals(byteArrayOf(0, 0x12, 0x34, 0x56, 0x78), TBCD(String::class.java, "12345678", "xxxxxxxxxx").proto2byte())
        // Twelve digits are read from six bytes: 12 34 56 78 90 12 becomes 123456789012.
        val long = TBCD(Long::class.java, "xxxxxxxxxxxx").apply { byte2proto(byteArrayOf(0x12, 0x34, 0x56, 0x78, 0x90.toByte(), 0x12), 0) }
        assertEquals(123456789012L, long.getValue())
    }

    @Test
    fun aPlainClassIsCreatedAndParsed() {
        // byte2MsgBody instantiates Plain itself. Bytes 01 02 form the short a big-endian, 03
        // fills b, and the trailing 0x55 is left over.
        val back = TProtoParse().byte2MsgBody(Plain::class.java, byteArrayOf(1, 2, 3, 0x55), 0) as Plain
        assertEquals(0x0102.toShort(), back.a)
        assertEquals(3.toByte(), back.b)
    }

    @Test
    fun damagedFramesGiveNoBodyOrKeepMissingFields() {
        // The source frame carries only orderID in its body; each retag below keeps that body
        // under a different msgId.
        val frame = encode(T8B09CenterOrderCancelMessage().apply { orderID = 21 })
        val unknown = decode(retag(frame, 0x7777))
        // An id the decoder has no body type for still sets msgId but leaves msgBody null.
        assertEquals(0x7777.toShort(), unknown.msgId)
        assertNull(unknown.msgBody)
        // The grab-failed answer carries only the orderID.
        assertFalse((decode(retag(frame, 0x8B01)).msgBody as T8B01CenterOrderCreateMessage).isOrderGrabed)
        // A body cut after orderID: reason keeps its default instead of taking the check byte.
        val cut = decode(retag(frame, 0x0B08)).msgBody as T0B08DriverCancelMessage
        assertEquals(21, cut.orderID)
        assertEquals(0.toByte(), cut.reason)
    }
}
