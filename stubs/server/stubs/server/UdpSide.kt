/*
 * Stands in for the dispatch center's UDP side: one loopback DatagramSocket and its receive thread.
 * Frames are read and written with the app's own codec (TCon2ServerProtol, set up by the app's
 * start). Every app message but the 0x0001 answer gets a 0x8001 whose result is computed from
 * DispatchCenter's state; sign-in is checked against the driver's token; each phone's latest
 * address, order filter and position are kept in its Link. Car and chauffeur orders move through
 * their states on the drivers' messages (grab, start, aboard, cancel, meter, checkout, complete).
 * The dispatcher's commands push through push() and offer().
 */
package stubs.server

import android.location.Location
import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.baselibs.proto.baseDataType.TEndString
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.model.udp.client.T0001GenAns
import com.calsavan.driver.model.udp.client.T0002HeartBeat
import com.calsavan.driver.model.udp.client.T0200PositionMessage
import com.calsavan.driver.model.udp.client.T0B01DriverAcceptMessage
import com.calsavan.driver.model.udp.client.T0B07OrderCompleteMessage
import com.calsavan.driver.model.udp.client.T0B08DriverCancelMessage
import com.calsavan.driver.model.udp.client.T0BC0BookedOrderProceedMessage
import com.calsavan.driver.model.udp.client.T0BC1AboardMessage
import com.calsavan.driver.model.udp.client.T0BC2OrderStatusCheckACKMessage
import com.calsavan.driver.model.udp.client.T0BC4SendCurrMoney
import com.calsavan.driver.model.udp.client.T2B01DriverSign
import com.calsavan.driver.model.udp.client.T2B02DeliveryCGetOrder
import com.calsavan.driver.model.udp.client.T2B03DeliveryCCancelOrder
import com.calsavan.driver.model.udp.client.T2B04DeliveryCRecvPack
import com.calsavan.driver.model.udp.client.T2B05DeliveryCFinishOrder
import com.calsavan.driver.model.udp.client.T2BC4NetCheckOutMessage
import com.calsavan.driver.model.udp.client.TSureDjOrder
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.model.udp.gen.TCon2ServerUtils
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import com.calsavan.driver.model.udp.server.T8B00CenterOrderNoticeMessage
import com.calsavan.driver.model.udp.server.TAB02DelivySSendOrder
import com.calsavan.driver.model.udp.server.TAB03DeliverySSendOrderRes
import com.calsavan.driver.model.udp.server.T8B01CenterOrderCreateMessage
import com.calsavan.driver.model.udp.server.T8B09CenterOrderCancelMessage
import com.calsavan.driver.model.udp.server.T8F12CenterSendDjOrder
import com.calsavan.driver.model.udp.server.T8F13CenterResDjRes
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TMapUtil
import com.google.gson.Gson
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread

/** One phone's UDP link as the center sees it. */
class Link {
    /** Where the phone's latest datagram came from; answers and pushes go there. */
    var address: SocketAddress? = null
    var signedIn = false
    /** The heartbeat's order filter: bit 0 booked orders, bit 1 designated orders. */
    var filter = 0
    var lat = 0.0
    var lon = 0.0
    /** While muted the phone's messages are acted on but not answered. */
    var muted = false
    /** Messages heard from the phone, by id. */
    val heard = HashMap<Int, Int>()
    /** The last status report (0x0BC2): order id to state. */
    var reported = listOf<Pair<Int, Int>>()
}

class UdpSide(private val center: DispatchCenter) {
    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
    val ip: String = socket.localAddress.hostAddress
    val port = socket.localPort
    private var serial: Short = 0

    init {
        thread(isDaemon = true, name = "dispatch-udp") {
            while (true) {
                val p = DatagramPacket(ByteArray(1024), 1024)
                socket.receive(p)
                try {
                    receive(p.data.copyOf(p.length), p.socketAddress)
                } catch (e: Exception) {
                    e.printStackTrace(center.out)
                }
            }
        }
    }

    private fun receive(frame: ByteArray, from: SocketAddress) = synchronized(center) {
        val req = TCon2ServerProtol().apply { byte2proto(frame, 0) }
        val phone = "1" + req.clientFlag.getValue()
        val link = center.link(phone)
        link.address = from
        link.heard.merge(req.msgId.toInt(), 1, Int::plus)
        val body = req.msgBody
        if (body == null || body is T0001GenAns) return
        val result = act(phone, link, body)
        if (!link.muted) {
            send(from, T8001ServerGenRes().also { it.serialNum = req.msgSerial; it.ansId = req.msgId; it.result = result })
        }
    }

    /** Acts on one app message; the result its 0x8001 carries: 0 done, 1 refused. */
    private fun act(phone: String, link: Link, body: TAProtocolItem): Byte {
        if (body is T2B01DriverSign) {
            link.signedIn = center.byToken(body.session.orEmpty())?.phone == phone
        }
        if (!link.signedIn) return FAILED
        when (body) {
            is T0002HeartBeat -> link.filter = body.orderFilter.toInt()
            is T0200PositionMessage -> {
                link.lat = body.latitude / TMapUtil.LOCAL_COEFFICIENT_600000
                link.lon = body.longitude / TMapUtil.LOCAL_COEFFICIENT_600000
            }
            is T0BC2OrderStatusCheckACKMessage -> {
                link.reported = body.list.orEmpty().map { it.orderID to it.orderStatus }
                val known = center.orders.filter { it.simno == phone }.map { it.orderid to it.orderstate } +
                        center.parcels.filter { it.driver == phone }.map { it.item.orderid to it.item.orderstate }
                if (!known.containsAll(link.reported)) return FAILED
            }
            is T2B02DeliveryCGetOrder -> {
                val p = center.parcels.firstOrNull { it.item.orderid == body.orderID && it.driver.isEmpty() } ?: return FAILED
                p.driver = phone
                p.item.orderstate = DELIVERY.GET_ORDER_SUCC
                push(phone, TAB03DeliverySSendOrderRes().also {
                    it.orderID = p.item.orderid
                    it.bookTime = TBCD(Date::class.java, Date(), "yyMMddHHmmss")
                    it.latitude = (p.fromLat * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
                    it.longitude = (p.fromLon * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
                    it.desLatitude = (p.toLat * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
                    it.desLongitude = (p.toLon * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
                    it.price = TBCD(Double::class.java, p.price.toDouble(), "xxx.x")
                    it.tip = TBCD(Double::class.java, 0.0, "xxx.x")
                    it.phoneNumber = TEndString(p.item.srcPhone)
                    it.orderDetail = TEndString(p.item.objName)
                })
            }
            is T2B03DeliveryCCancelOrder -> {
                val p = parcel(phone, body.orderID, DELIVERY.GET_ORDER_SUCC) ?: return FAILED
                p.item.orderstate = DELIVERY.DRIVER_CANCEL
                p.reason = body.reason.toInt()
            }
            is T2B04DeliveryCRecvPack -> {
                val p = parcel(phone, body.orderID, DELIVERY.GET_ORDER_SUCC) ?: return FAILED
                p.item.orderstate = DELIVERY.PASS_ON_CAR
                p.pickLat = body.latitude / TMapUtil.LOCAL_COEFFICIENT_600000
                p.pickLon = body.longitude / TMapUtil.LOCAL_COEFFICIENT_600000
                p.taken = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(body.time.getValue() as Date)
            }
            is T2B05DeliveryCFinishOrder -> {
                val p = parcel(phone, body.orderID, DELIVERY.PASS_ON_CAR, DELIVERY.RUNNING) ?: return FAILED
                if (p.code != body.serviceID) return FAILED
                p.item.orderstate = DELIVERY.FINISH
            }
            is T0B01DriverAcceptMessage -> {
                val o = center.orders.firstOrNull { it.orderid == body.orderID } ?: return FAILED
                // a lost grab: 0x8B01 whose body is only the order id, the body of 0x8B09
                if (take(o, phone)) push(phone, created(o)) else send(link.address!!, T8B09CenterOrderCancelMessage().also { it.orderID = o.orderid }, 0x8B01)
            }
            is TSureDjOrder -> {
                val o = center.orders.firstOrNull { it.orderid == body.orderID } ?: return FAILED
                if (body.sureType == TSureDjOrder.SURE_TYPE.GET) {
                    val won: Byte = if (take(o, phone)) 0 else 1
                    push(phone, T8F13CenterResDjRes().also { it.orderID = o.orderid; it.msgType = o.ordertype.toByte(); it.isSuccess = won })
                } else {
                    mine(phone, body.orderID, TAKEN + ABOARD)?.let { it.orderstate = DONE } ?: return FAILED
                }
            }
            is T0BC0BookedOrderProceedMessage -> {
                val o = mine(phone, body.orderID, listOf(TEnums.ORDER_STATE.ACCEPT_SUCCESS)) ?: return FAILED
                if (o.ordertype != TEnums.ORDER_TYPE.ORDER_BOOKING && o.ordertype != TEnums.ORDER_TYPE.NET_ORDER_BOOKING) return FAILED
                o.orderstate = TEnums.ORDER_STATE.ORDER_EXECUTING
            }
            is T0BC1AboardMessage -> {
                val o = mine(phone, body.orderID, TAKEN) ?: return FAILED
                o.orderstate = TEnums.ORDER_STATE.ABOARD
                center.trip(o.orderid).aboardLat = body.latitude / TMapUtil.LOCAL_COEFFICIENT_600000
                center.trip(o.orderid).aboardLon = body.longitude / TMapUtil.LOCAL_COEFFICIENT_600000
            }
            is T0B08DriverCancelMessage -> {
                val o = mine(phone, body.orderID, TAKEN) ?: return FAILED
                o.orderstate = TEnums.ORDER_STATE.APP_CANCEL_ORDER
                center.trip(o.orderid).cancelReason = body.reason.toInt()
                push(phone, T8B09CenterOrderCancelMessage().also { it.orderID = o.orderid })
            }
            is T0B07OrderCompleteMessage -> mine(phone, body.orderID, ABOARD)?.let { it.orderstate = DONE } ?: return FAILED
            is T0BC4SendCurrMoney -> {
                val t = center.trip((mine(phone, body.orderId, ABOARD) ?: return FAILED).orderid)
                meter(t, body.time, body.allDis, body.allMoney, body.money, body.msg.str.orEmpty())
                t.lat = body.latitude / TMapUtil.LOCAL_COEFFICIENT_10000
                t.lon = body.longitude / TMapUtil.LOCAL_COEFFICIENT_10000
            }
            is T2BC4NetCheckOutMessage -> {
                val t = center.trip((mine(phone, body.orderId, ABOARD) ?: return FAILED).orderid)
                meter(t, body.time, body.allDis, body.allMoney, body.tradeAmount, body.sData?.str.orEmpty())
                t.lat = body.latitude / TMapUtil.LOCAL_COEFFICIENT_600000
                t.lon = body.longitude / TMapUtil.LOCAL_COEFFICIENT_600000
            }
        }
        return OK
    }

    /** The order goes to the first driver who grabs it: accepted (5), that driver's. */
    private fun take(o: TOrdersItem, phone: String): Boolean {
        if (o.simno.isNotEmpty() || o.orderstate != 0) return false
        o.simno = phone
        o.orderstate = TEnums.ORDER_STATE.ACCEPT_SUCCESS
        return true
    }

    /** The driver's order [id] when it is in one of [states]. */
    private fun mine(phone: String, id: Int, states: List<Int>) = center.order(phone, id)?.takeIf { it.orderstate in states }

    /** What a meter reading (0x0BC4, 0x2BC4) says of the trip. */
    private fun meter(t: Trip, seconds: Int, metres: Int, sumprice: TBCD, fare: TBCD, data: String) {
        t.seconds = seconds
        t.metres = metres
        t.sumprice = (sumprice.getValue() as Number).toDouble()
        t.fare = (fare.getValue() as Number).toDouble()
        t.data = data
        t.metered = true
    }

    /** The grab's success (0x8B01 in full): the order with its places, fees and the passenger's phone. */
    private fun created(o: TOrdersItem) = T8B01CenterOrderCreateMessage().also {
        it.orderID = o.orderid
        it.orderType = o.ordertype.toByte()
        it.bookTime = TBCD(Date::class.java, Date(), "yyMMddHHmmss")
        it.latitude = (o.latitude * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
        it.longitude = (o.longitude * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
        it.desLatitude = (o.destlat * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
        it.desLongitude = (o.destlng * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
        it.price = TBCD(java.lang.Double.TYPE, o.callfee.toDouble(), "xxx.x")
        it.tip = TBCD(java.lang.Double.TYPE, o.tip.toDouble(), "xxx.x")
        it.phoneNumber = TEndString(center.trip(o.orderid).tel.ifEmpty { " " })
        it.orderDetail = TEndString("订单@" + Gson().toJson(mapOf("ca" to o.info, "da" to o.dest)))
    }

    /** Sends [body] to the phone if it is signed in. */
    fun push(phone: String, body: TAProtocolItem): String {
        val link = center.links[phone]
        if (link?.signedIn != true) return "not signed in: $phone"
        send(link.address!!, body)
        return "sent"
    }

    /**
     * Offers a new order to every signed-in driver whose filter takes its type (0x8B00, or 0x8F12 for
     * a chauffeur order); its detail tells each driver how far away the pickup is. Returns how many.
     */
    fun offer(o: TOrdersItem): Int {
        val booked = o.ordertype == TEnums.ORDER_TYPE.ORDER_BOOKING || o.ordertype == TEnums.ORDER_TYPE.NET_ORDER_BOOKING
        val dj = o.ordertype == TEnums.ORDER_TYPE.ORDER_DJ
        val to = center.links.filter { it.value.signedIn && (!booked || it.value.filter and 1 != 0) && (!dj || it.value.filter and 2 != 0) }
        for ((phone, link) in to) {
            val metres = FloatArray(1)
            Location.distanceBetween(link.lat, link.lon, o.latitude, o.longitude, metres)
            val detail = "订单@" + Gson().toJson(mapOf("ca" to o.info, "da" to o.dest, "dz" to o.callfee.toString(), "xf" to o.tip.toString(),
                    "cF" to o.callfee, "cX" to o.longitude, "cY" to o.latitude, "dX" to o.destlng, "dY" to o.destlat,
                    "dis" to if (link.lat * o.latitude == 0.0) 0f else metres[0] / 1000))
            val time = TBCD(Date::class.java, Date(), "yyMMddHHmmss")
            push(phone, if (dj) T8F12CenterSendDjOrder().also {
                it.orderID = o.orderid
                it.msgType = o.ordertype.toByte()
                it.time = time
                it.desc = TEndString(detail)
            } else T8B00CenterOrderNoticeMessage().also {
                it.orderID = o.orderid
                it.orderType = o.ordertype.toByte()
                it.bookTime = time
                it.orderDetail = TEndString(detail)
            })
        }
        return to.size
    }

    /** Offers a new parcel (0xAB02) to every signed-in driver, with its distance from the driver's last position; returns how many. */
    fun offer(p: Parcel): Int {
        val to = center.links.filter { it.value.signedIn }
        for ((phone, link) in to) {
            val metres = FloatArray(1)
            Location.distanceBetween(link.lat, link.lon, p.fromLat, p.fromLon, metres)
            val detail = Gson().toJson(mapOf("cX" to p.fromLon, "cY" to p.fromLat, "ca" to p.item.srcPlace, "dis" to Math.round(metres[0] / 100) / 10f,
                    "dX" to p.toLon, "dY" to p.toLat, "da" to p.item.dstPlace, "price" to p.price, "sendTime" to p.sent))
            push(phone, TAB02DelivySSendOrder().also {
                it.orderID = p.item.orderid
                it.bookTime = TBCD(Date::class.java, Date(), "yyMMddHHmmss")
                it.orderDetail = TEndString("包裹@$detail")
            })
        }
        return to.size
    }

    /** The phone's parcel [id], if it is in one of [states]. */
    private fun parcel(phone: String, id: Int, vararg states: Int) =
            center.parcels.firstOrNull { it.item.orderid == id && it.driver == phone && it.item.orderstate in states }

    /** Sends [body] in a frame of the id its class has, or of [msgId] (the codec writes no other body for that id). */
    private fun send(to: SocketAddress, body: TAProtocolItem, msgId: Int = 0) {
        serial++
        var out = TCon2ServerProtol().also { it.msgBody = body; it.msgSerial = serial }.proto2byte()!!
        if (msgId != 0) {
            val plain = TCon2ServerUtils.unescapeJT808Bytes(out)
            plain[0] = (msgId shr 8).toByte()
            plain[1] = msgId.toByte()
            plain[plain.size - 1] = TCon2ServerUtils.xorCheck(plain, plain.size - 1)
            out = TCon2ServerUtils.escapeJT808Bytes(plain)
        }
        socket.send(DatagramPacket(out, out.size, to))
    }

    companion object {
        private const val OK: Byte = 0
        private const val FAILED: Byte = 1
        private val DELIVERY = TEnums.DELIVERY_ORDER_STATE
        /** A driver's order before the passenger is aboard (accepted, executing); with the passenger aboard; done. */
        private val TAKEN = listOf(TEnums.ORDER_STATE.ACCEPT_SUCCESS, TEnums.ORDER_STATE.ORDER_EXECUTING)
        private val ABOARD = listOf(TEnums.ORDER_STATE.ABOARD)
        private val DONE = TEnums.ORDER_STATE.DONE
    }
}
