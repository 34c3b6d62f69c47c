/*
 * Stands in for the dispatch system the app talks to (query server, city services, update server,
 * dispatch center). This file: its state, kept in memory, and the dispatcher's command lines.
 * HttpSide.kt answers the app's HTTP requests from this state, UdpSide.kt its UDP messages.
 */
package stubs.server

import com.calsavan.baselibs.proto.baseDataType.TEndString
import com.calsavan.driver.activity.packs.TPackProtoWebActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.update.TAppUpdate
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.model.http.server.item.TPackListItem
import com.calsavan.driver.model.udp.server.T8300NoticeMsg
import com.calsavan.driver.model.udp.server.T8B09CenterOrderCancelMessage
import com.calsavan.driver.model.udp.server.T8BC1CenterAboardMessage
import com.calsavan.driver.model.udp.server.T8BC2CenterOrderStatusCheckMessage
import com.calsavan.driver.model.udp.server.T8BC3CenterOrderStatusSyncMessage
import com.calsavan.driver.model.udp.server.T8BC4CenterOrderSyncMessage
import com.calsavan.driver.model.udp.server.TAB01Loginout
import com.calsavan.driver.model.udp.server.TAB05DeliverySSyncOrder
import com.calsavan.driver.model.udp.server.TAB06DeliverySSyncOrderStatus
import com.calsavan.driver.util.TEnums
import java.io.PrintStream
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class City(val code: String, val name: String, val carHead: String)

class Driver(val phone: String, var password: String, val city: String) {
    var token = ""
    var name = ""
    var sjdm = ""
    var carno = ""
    var sfzh = ""
    var jykh = ""
    var veltype = TEnums.VELTYPE.NORMAL
}

/** A driver card, issued to the holder of ID number [sfzh]; a driver's jykh names the card bound. */
class Card(val number: String, val sfzh: String) {
    val records = ArrayList<CardRecord>()

    /** Credits (type 6) less spending (type 7). */
    fun balance(): BigDecimal = records.fold(BigDecimal.ZERO) { sum, r -> if (r.type == 6) sum + r.amount else sum - r.amount }
}

/** One card record: [type] 6 a credit, 7 spending; [time] yyyy-MM-dd HH:mm:ss. */
class CardRecord(val type: Int, val time: String, val amount: BigDecimal, val place: String) {
    val month get() = time.substring(0, 7).replace("-", "")
}
/** A parcel (delivery order) and the phone of the driver who carries it ("" while it is offered). */
class Parcel(var driver: String, val item: TPackListItem) {
    var sender = ""
    var receiver = ""
    var weight = ""
    var price = "0"
    /** DELIVERY_ORDER_LEVEL: how soon it is to arrive. */
    var level = 0
    /** The receiver's check code; the driver types it to finish the delivery. */
    var code = 0
    var fromLat = 0.0
    var fromLon = 0.0
    var toLat = 0.0
    var toLon = 0.0
    /** yyyy-MM-dd HH:mm:ss: when it was sent, and when the driver took it (0x2B04) at pickLat/pickLon. */
    var sent = ""
    var taken = ""
    var pickLat = 0.0
    var pickLon = 0.0
    /** The driver's cancel reason (0x2B03), -1 while not cancelled. */
    var reason = -1
}

/**
 * What the center keeps of a car order besides its row: the passenger's phone, where the driver
 * said the passenger got in, the driver's cancel reason, and the fare as the driver's meter last
 * reported it (0x0BC4, 0x2BC4): seconds, metres, the sum of its steps and the fare, in yuan.
 */
class Trip {
    var tel = ""
    var aboardLat = 0.0
    var aboardLon = 0.0
    var cancelReason = -1
    var seconds = 0
    var metres = 0
    var sumprice = 0.0
    var fare = 0.0
    var lat = 0.0
    var lon = 0.0
    var data = ""
    var metered = false
}

class DispatchCenter {
    val cities = LinkedHashMap<String, City>()
    val drivers = HashMap<String, Driver>()
    /** SMS codes sent, by phone; a phone whose code was checked stays verified until used. */
    val smsCodes = HashMap<String, String>()
    val verified = HashSet<String>()
    /** Car orders; simno is the phone of the driver who has the order. */
    val orders = ArrayList<TOrdersItem>()
    /** Parcels, and each phone's UDP link (address, sign-in, order filter, position). */
    val parcels = ArrayList<Parcel>()
    val links = HashMap<String, Link>()
    lateinit var udp: UdpSide
    /** 0 shows the invite-code row at registration. */
    var yqm = 0
    /** The newest app release; 0 while none is published. */
    var appVersionCode = 0
    var appVersionName = ""
    var appMemo = ""
    /** Driver cards by number (16 digits). */
    val cards = HashMap<String, Card>()
    /** Passengers' ratings of finished orders (receivers' of parcels), 0-3 stars by order id; 3 counts as praise. */
    val ratings = HashMap<Int, Int>()
    var out: PrintStream = System.out
    lateinit var http: HttpSide
    /** Car orders' trips by order id; the fare rule's parameters (getPriceParm) and its script (getPriceFunc). */
    val trips = HashMap<Int, Trip>()
    val fareParam = "{\"start\":10,\"perKm\":2}"
    val fareScript = """
        |/* The stand-in's fare rule: the start fare covers 3 km, then a price per km; parm = {"start":..,"perKm":..}. */
        |function calPrice(singleDis, singleTime, kilometer, localParm, parm, recordData) {
        |    var p = JSON.parse(parm);
        |    var all = p.start + Math.max(0, kilometer - 3) * p.perKm;
        |    return {singlePrice: all - JSON.parse(localParm).sumActprice, allPrice: all, errCode: 0, detail: "",
        |            showText: kilometer.toFixed(1) + "公里 车费" + all.toFixed(1) + "元", jsData: String((Number(recordData) || 0) + 1)};
        |}
        |""".trimMargin()

    fun trip(id: Int) = trips.getOrPut(id) { Trip() }

    /** The car order [id] when it is the driver's with [phone]. */
    fun order(phone: String, id: Int) = orders.firstOrNull { it.orderid == id && it.simno == phone }

    init {
        command("city 025 南京 苏A")
        command("city 0512 苏州 苏E")
    }

    /**
     * The dispatcher's side, one command line at a time:
     *   city <code> <name> <plate prefix>
     *   driver <phone> <password> <city code> [name] [certificate] [plate] [id number]
     *   finished <phone> <order id> <state> <yyyy-MM-dd> <HH:mm:ss> <from> <to> [stars] [fare]
     *   card <number> <holder's id number>
     *   cardrec <number> <6 credit|7 spending> <yyyy-MM-dd> <HH:mm:ss> <amount> <place>
     *   release <versionCode> <versionName> [what is new]
     *   pack <id> <name> <weight> <price> <level> <check code> <sender> <phone> <from> <lat,lon>
     *        <receiver> <phone> <to> <lat,lon>   a new parcel no driver has yet, offered by 0xAB02
     * and those that tell the drivers over UDP (see [dispatch]).
     */
    @Synchronized
    fun command(line: String): String {
        val w = line.trim().split(Regex("\\s+"))
        val res = when (w[0]) {
            "city" -> { cities[w[1]] = City(w[1], w[2], w[3]); "ok" }
            "driver" -> if (w[3] !in cities) "no city ${w[3]}" else {
                val d = Driver(w[1], w[2], w[3])
                d.name = w.getOrElse(4) { "" }
                d.sjdm = w.getOrElse(5) { "" }
                d.carno = w.getOrElse(6) { "" }
                d.sfzh = w.getOrElse(7) { "" }
                drivers[d.phone] = d
                "ok"
            }
            "finished" -> if (w[1] !in drivers) "no driver ${w[1]}" else {
                val o = TOrdersItem()
                o.orderid = w[2].toInt()
                o.orderstate = w[3].toInt()
                o.ordertime = w[4] + " " + w[5]
                o.info = w[6]
                o.dest = w[7]
                o.carno = drivers[w[1]]!!.carno
                o.simno = w[1]
                orders.add(o)
                w.getOrNull(8)?.let { ratings[o.orderid] = it.toInt() }
                w.getOrNull(9)?.let { trip(o.orderid).fare = it.toDouble() }
                "ok"
            }
            "card" -> { cards[w[1]] = Card(w[1], w[2]); "ok" }
            "cardrec" -> cards[w[1]]?.let { it.records.add(CardRecord(w[2].toInt(), w[3] + " " + w[4], BigDecimal(w[5]), w[6])); "ok" }
                    ?: "no card ${w[1]}"
            "release" -> {
                appVersionCode = w[1].toInt()
                appVersionName = w[2]
                appMemo = w.drop(3).joinToString(" ")
                "ok"
            }
            "pack" -> {
                val p = Parcel("", TPackListItem())
                p.item.orderid = w[1].toInt()
                p.item.orderstate = TEnums.DELIVERY_ORDER_STATE.WAIT_DRIVER
                p.item.objName = w[2]
                p.weight = w[3]
                p.price = BigDecimal(w[4]).toPlainString()
                p.level = w[5].toInt()
                p.code = w[6].toInt()
                p.sender = w[7]
                p.item.srcPhone = w[8]
                p.item.srcPlace = w[9]
                w[10].split(',').let { p.fromLat = it[0].toDouble(); p.fromLon = it[1].toDouble() }
                p.receiver = w[11]
                p.item.dstPhone = w[12]
                p.item.dstPlace = w[13]
                w[14].split(',').let { p.toLat = it[0].toDouble(); p.toLon = it[1].toDouble() }
                p.sent = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                parcels.add(p)
                "offered to " + udp.offer(p)
            }
            in DISPATCH -> dispatch(w)
            "dj" -> dispatch(listOf("order", w[1], TEnums.ORDER_TYPE.ORDER_DJ.toString()) + w.drop(2))
            else -> "unknown command: $line"
        }
        out.println("dispatch> $line : $res")
        return res
    }

    fun byToken(token: String): Driver? = if (token.isEmpty()) null else drivers.values.firstOrNull { it.token == token }

    /** A new session; the driver's earlier token is no longer known. */
    fun signIn(d: Driver): String {
        d.token = UUID.randomUUID().toString().replace("-", "")
        return d.token
    }

    fun link(phone: String) = links.getOrPut(phone) { Link() }

    /**
     * The dispatcher's order and link commands; each pushes its message to the driver concerned,
     * when signed in:
     *   order <id> <type> <from> <to> [<lat> <lon> <dest lat> <dest lon> <call fee> <tip> <passenger's phone>]
     *                                         a new car order no driver has yet, offered by 0x8B00
     *   dj <id> <from> <to> [<lat> <lon> <dest lat> <dest lon>]   a new chauffeur order, offered by 0x8F12
     *   state <id> <state> [phone]            a car order moves on (to that driver); 0x8BC3
     *   cancel <id>                           the center cancels it: state 6, 0x8B09
     *   aboard <id>                           the passenger is aboard: state 14, 0x8BC1
     *   check <phone>                         0x8BC2: the driver reports its orders' states (0x0BC2)
     *   sync <phone>                          0x8BC4: the driver reloads its orders
     *   parcel <id> <phone> <state> <name> <from> <to>   the driver's parcel, new or moved on; 0xAB06
     *   parcels <phone>                       0xAB05: the driver reloads its parcels
     *   notice <phone> <tag> <text>           0x8300 (tag bit 0 red, bit 3 spoken)
     *   logout <phone> [text]                 0xAB01: the driver's link is closed
     *   mute <phone> | unmute <phone>         the phone's messages go unanswered, or are answered again
     */
    private fun dispatch(w: List<String>): String {
        val id = w[1].toIntOrNull() ?: 0
        val o = orders.firstOrNull { it.orderid == id }
        if (o == null && w[0] in ORDER_MOVES) return "no order ${w[1]}"
        return when (w[0]) {
            "order" -> {
                val n = TOrdersItem()
                n.orderid = id
                n.ordertype = w[2].toInt()
                n.orderstate = 0
                n.info = w[3]
                n.dest = w[4]
                n.ordertime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                if (w.size > 8) {
                    n.latitude = w[5].toDouble()
                    n.longitude = w[6].toDouble()
                    n.destlat = w[7].toDouble()
                    n.destlng = w[8].toDouble()
                }
                w.getOrNull(9)?.let { n.callfee = it.toInt() }
                w.getOrNull(10)?.let { n.tip = it.toInt() }
                trip(id).tel = w.getOrElse(11) { "" }
                orders.add(n)
                "offered to " + udp.offer(n)
            }
            "state" -> {
                o!!.simno = w.getOrElse(3) { o.simno }
                o.orderstate = w[2].toInt()
                udp.push(o.simno, T8BC3CenterOrderStatusSyncMessage().also { it.orderID = id; it.orderStatus = o.orderstate.toByte() })
            }
            "cancel" -> {
                o!!.orderstate = TEnums.ORDER_STATE.CENTER_CANCEL_ORDER
                udp.push(o.simno, T8B09CenterOrderCancelMessage().also { it.orderID = id })
            }
            "aboard" -> {
                o!!.orderstate = TEnums.ORDER_STATE.ABOARD
                udp.push(o.simno, T8BC1CenterAboardMessage().also { it.orderID = id })
            }
            "check" -> udp.push(w[1], T8BC2CenterOrderStatusCheckMessage())
            "sync" -> udp.push(w[1], T8BC4CenterOrderSyncMessage())
            "parcel" -> {
                val p = parcels.firstOrNull { it.item.orderid == id } ?: Parcel(w[2], TPackListItem()).also { parcels.add(it) }
                p.driver = w[2]
                p.item.orderid = id
                p.item.orderstate = w[3].toInt()
                p.item.objName = w.getOrElse(4) { p.item.objName }
                p.item.srcPlace = w.getOrElse(5) { p.item.srcPlace }
                p.item.dstPlace = w.getOrElse(6) { p.item.dstPlace }
                udp.push(p.driver, TAB06DeliverySSyncOrderStatus().also { it.orderID = id; it.orderStatus = p.item.orderstate.toByte() })
            }
            "parcels" -> udp.push(w[1], TAB05DeliverySSyncOrder())
            "notice" -> udp.push(w[1], T8300NoticeMsg().also { it.tag = w[2].toByte(); it.txt = TEndString(w.drop(3).joinToString(" ")) })
            "logout" -> {
                val text = w.drop(2).joinToString(" ").ifEmpty { "您已被调度中心下线" }
                udp.push(w[1], TAB01Loginout().also { it.cont = TEndString(text) }).also { link(w[1]).signedIn = false }
            }
            "mute", "unmute" -> { link(w[1]).muted = w[0] == "mute"; "ok" }
            else -> "unknown command"
        }
    }

    companion object {
        private val DISPATCH = setOf("order", "state", "cancel", "aboard", "check", "sync", "parcel", "parcels", "notice", "logout", "mute", "unmute")
        private val ORDER_MOVES = setOf("state", "cancel", "aboard")
        private var running: DispatchCenter? = null

        /**
         * Starts the stand-in once per class loader (a Robolectric sandbox has its own) on loopback,
         * on the port given or one picked, and points the app's query and update URLs at it.
         */
        @Synchronized
        fun start(httpPort: Int = 0): DispatchCenter {
            running?.let { return it }
            val c = DispatchCenter()
            c.http = HttpSide(c, httpPort)
            c.udp = UdpSide(c)
            THttpUtils.QUERY_RSITE_HTTP = c.http.base + "HttpMCU"
            TAppUpdate.QUERYRSITEHTTP = c.http.base + "checkAppUpdate"
            TPackProtoWebActivity.PROTO_URL = c.http.base + "proto.html?phone="
            c.out.println("dispatch stand-in on " + c.http.base)
            running = c
            return c
        }
    }
}
