/*
 * Stands in for the dispatch center's UDP side: one loopback DatagramSocket and its receive thread.
 * Frames are read and written with the app's own codec (TCon2ServerProtol, set up by the app's
 * start). Every app message but the 0x0001 answer gets a 0x8001 whose result is computed from
 * DispatchCenter's state; sign-in is checked against the driver's token; each phone's latest
 * address, order filter and position are kept in its Link. The dispatcher's commands push through
 * push() and offer().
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
import com.calsavan.driver.model.udp.client.T0BC2OrderStatusCheckACKMessage
import com.calsavan.driver.model.udp.client.T2B01DriverSign
import com.calsavan.driver.model.udp.client.T2B02DeliveryCGetOrder
import com.calsavan.driver.model.udp.client.T2B03DeliveryCCancelOrder
import com.calsavan.driver.model.udp.client.T2B04DeliveryCRecvPack
import com.calsavan.driver.model.udp.client.T2B05DeliveryCFinishOrder
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import com.calsavan.driver.model.udp.server.T8B00CenterOrderNoticeMessage
import com.calsavan.driver.model.udp.server.TAB02DelivySSendOrder
import com.calsavan.driver.model.udp.server.TAB03DeliverySSendOrderRes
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
        }
        return OK
    }

    /** Sends [body] to the phone if it is signed in. */
    fun push(phone: String, body: TAProtocolItem): String {
        val link = center.links[phone]
        if (link?.signedIn != true) return "not signed in: $phone"
        send(link.address!!, body)
        return "sent"
    }

    /** Offers a new order (0x8B00) to every signed-in driver whose filter takes its type; returns how many. */
    fun offer(o: TOrdersItem): Int {
        val booked = o.ordertype == TEnums.ORDER_TYPE.ORDER_BOOKING || o.ordertype == TEnums.ORDER_TYPE.NET_ORDER_BOOKING
        val to = center.links.filter { it.value.signedIn && (!booked || it.value.filter and 1 != 0) }.keys
        val detail = Gson().toJson(mapOf("ca" to o.info, "da" to o.dest, "dz" to o.callfee.toString(), "xf" to o.tip.toString()))
        for (phone in to) {
            push(phone, T8B00CenterOrderNoticeMessage().also {
                it.orderID = o.orderid
                it.orderType = o.ordertype.toByte()
                it.bookTime = TBCD(Date::class.java, Date(), "yyMMddHHmmss")
                it.orderDetail = TEndString("订单@$detail")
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

    private fun send(to: SocketAddress, body: TAProtocolItem) {
        serial++
        val out = TCon2ServerProtol().also { it.msgBody = body; it.msgSerial = serial }.proto2byte()!!
        socket.send(DatagramPacket(out, out.size, to))
    }

    companion object {
        private const val OK: Byte = 0
        private const val FAILED: Byte = 1
        private val DELIVERY = TEnums.DELIVERY_ORDER_STATE
    }
}
