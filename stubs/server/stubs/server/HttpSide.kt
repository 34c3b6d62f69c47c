/*
 * Stands in for the dispatch system's HTTP side: the query server (qDriverUrl, qDriverServiceSite),
 * the update check and the release's APK, each city's service, the registration and parcel agreement pages
 * and the fare script, on one loopback HttpServer. Every answer is computed from DispatchCenter's
 * state, written with the app's own models.
 */
package stubs.server

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.model.http.client.TCheckValidateCode
import com.calsavan.driver.model.http.client.TCitizenCardRealnameAuth
import com.calsavan.driver.model.http.client.TDriverReg
import com.calsavan.driver.model.http.client.TGetDriverCardInfo
import com.calsavan.driver.model.http.client.TGetDriverCardPayRecord
import com.calsavan.driver.model.http.client.TGetDriverInfo
import com.calsavan.driver.model.http.client.TGetHisOrder
import com.calsavan.driver.model.http.client.TGetLastPriceInfo
import com.calsavan.driver.model.http.client.TGetMsgValidateCode
import com.calsavan.driver.model.http.client.TGetPackOrderDetail
import com.calsavan.driver.model.http.client.TGetOrderDetail
import com.calsavan.driver.model.http.client.TGetPackOrders
import com.calsavan.driver.model.http.client.TGetPriceParm
import com.calsavan.driver.model.http.client.TGetPriceScript
import com.calsavan.driver.model.http.client.TGetRunningOrder
import com.calsavan.driver.model.http.client.TGetUdpInfo
import com.calsavan.driver.model.http.client.TLogin
import com.calsavan.driver.model.http.client.TRePwd
import com.calsavan.driver.model.http.client.TUpdPwd
import com.calsavan.driver.model.http.gen.TABaseHttpModel
import com.calsavan.driver.model.http.server.TCheckMsgValidateRes
import com.calsavan.driver.model.http.server.TCheckUpdateRes
import com.calsavan.driver.model.http.server.TCitizenCardRealnameAuthRes
import com.calsavan.driver.model.http.server.TCityGroup
import com.calsavan.driver.model.http.server.TDriverRegRes
import com.calsavan.driver.model.http.server.TGetDriverCardInfoRes
import com.calsavan.driver.model.http.server.TGetDriverCardPayRecordRes
import com.calsavan.driver.model.http.server.TGetDriverInfoRes
import com.calsavan.driver.model.http.server.TGetHisOrderRes
import com.calsavan.driver.model.http.server.TGetHttpHostRes
import com.calsavan.driver.model.http.server.TGetLastPriceInfoRes
import com.calsavan.driver.model.http.server.TGetMsgValidateCodeRes
import com.calsavan.driver.model.http.server.TGetPackOrderDetailRes
import com.calsavan.driver.model.http.server.TGetOrderDetailRes
import com.calsavan.driver.model.http.server.TGetPackOrdersRes
import com.calsavan.driver.model.http.server.TGetPriceParmRes
import com.calsavan.driver.model.http.server.TGetPriceScriptRes
import com.calsavan.driver.model.http.server.TGetRunningOrderRes
import com.calsavan.driver.model.http.server.TGetUdpInfoRes
import com.calsavan.driver.model.http.server.TLoginRes
import com.calsavan.driver.model.http.server.TRePwdRes
import com.calsavan.driver.model.http.server.TUpdPwdRes
import com.calsavan.driver.model.http.server.item.TCity
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

class HttpSide(private val center: DispatchCenter, port: Int) {
    private val gson = Gson()
    private val random = Random()
    /**
     * Port 0 lets the system pick a free port, and backlog 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    /**
     * Set only after start, from the bound address, so it holds the real port even when 0 was
     * asked for.
     */
    val base: String

    init {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path.trim('/').split('/')
            // Any exception thrown while routing, such as a bad number or params that are not a
            // JSON object, becomes a JSON fail answer; the stack trace goes to center.out.
            val body = try {
                synchronized(center) { route(path, query(ex.requestURI.rawQuery)) }
            } catch (e: Exception) {
                e.printStackTrace(center.out)
                gson.toJson(fail("服务器错误：$e"))
            }
            val bytes = body.toByteArray(Charsets.UTF_8)
            // A request for "/" splits into [""], so path[0] always exists; only the two agreement
            // pages are sent as HTML.
            ex.responseHeaders.add("Content-Type", (if (path[0] == "xy" || path[0] == "proto.html") "text/html" else "application/json") + ";charset=utf-8")
            // The status is 200 even for fail answers; the outcome is carried in the body.
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        // HttpServer picks the context with the longest matching prefix, so /apk/ paths come here
        // rather than to the root handler.
        server.createContext("/apk/") { ex ->
            val bytes = synchronized(center) {
                // Only the current release's name is served: with release 12, only
                // "/apk/driver-12.apk" gives bytes; any other name, or no release at all, gives
                // 404.
                if (center.appVersionCode > 0 && ex.requestURI.path == "/apk/" + apkName()) apk(center.appVersionCode) else null
            }
            // A length of -1 tells HttpServer that no body follows.
            ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            ex.responseBody.use { if (bytes != null) it.write(bytes) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}/"
    }

    /** The query's values as sent, still URL-encoded (the signature is over the encoded params). */
    private fun query(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }

    /**
     * A missing value decodes to "".
     */
    private fun dec(s: String?) = URLDecoder.decode(s.orEmpty(), "utf-8")

    /**
     * For svc paths, segment 1 (the city code) is not read; the request type is segment 2.
     */
    private fun route(path: List<String>, q: Map<String, String>): String = when (path[0]) {
        "HttpMCU" -> gson.toJson(when (q["fun"]) {
            "qDriverUrl" -> driverUrl(dec(q["phoneNum"]))
            "qDriverServiceSite" -> cityGroup()
            else -> fail("未知的查询：" + q["fun"])
        })
        "checkAppUpdate" -> gson.toJson(ok(TCheckUpdateRes().also {
            // With no release published this is 0, and the url below names driver-0.apk, which
            // /apk/ answers with 404.
            it.versionCode = center.appVersionCode
            it.versionName = center.appVersionName
            it.memo = center.appMemo
            it.apkName = apkName()
            it.url = base + "apk/" + it.apkName
        }))
        "svc" -> gson.toJson(service(path.getOrElse(2) { "" }, q))
        "xy" -> page(center.cities[path.getOrElse(1) { "" }])
        "proto.html" -> packPage(dec(q["phone"]))
        "cal" -> center.fareScript
        else -> gson.toJson(fail("未知的地址"))
    }

    /**
     * For example, versionCode 12 gives "driver-12.apk"; the /apk/ handler matches against this
     * same name.
     */
    private fun apkName() = "driver-${center.appVersionCode}.apk"

    /** The release's package: generated bytes, a quarter MB so the download shows its progress. */
    fun apk(versionCode: Int) = ByteArray(256 * 1024) { (it * 31 + versionCode).toByte() }

    /**
     * For example, base + "svc/025/"; the app appends its request type, which service reads from
     * the third path segment.
     */
    private fun serviceUrl(c: City) = base + "svc/" + c.code + "/"
    /**
     * Served by page, which looks the city up by this code.
     */
    private fun xyUrl(c: City) = base + "xy/" + c.code

    /** qDriverUrl: the URLs and share fields of the phone's city. */
    private fun driverUrl(phone: String): TABaseHttpModel {
        // Only a registered phone learns its city's URLs.
        val d = center.drivers[phone] ?: return fail("该手机号尚未注册")
        // The non-null assertion relies on every driver's city existing: both the driver command
        // and TDriverReg refuse an unknown city code.
        val c = center.cities[d.city]!!
        val res = TGetHttpHostRes()
        res.rows.cityCode = c.code
        res.rows.cityName = c.name
        res.rows.httpUrl = serviceUrl(c)
        // All four service URLs point at the same base, since one service handles every city.
        res.rows.netCarUrl = serviceUrl(c)
        res.rows.registerUrl = serviceUrl(c)
        res.rows.deliveryUrl = serviceUrl(c)
        res.rows.setYqm(center.yqm)
        res.rows.shareTitle = c.name + "司机招募"
        res.rows.shareContent = "在" + c.name + "开车接单"
        res.rows.shareUrl = xyUrl(c)
        return ok(res)
    }

    /** qDriverServiceSite: every city the service runs in. */
    private fun cityGroup(): TCityGroup {
        val res = TCityGroup()
        // Ids are 1-based, in the order the cities were added (LinkedHashMap), so 025 gets id 1
        // and 0512 id 2.
        res.rows = center.cities.values.mapIndexed { i, c ->
            val city = TCity()
            city.id = i + 1
            city.cityCode = c.code
            city.cityName = c.name
            city.httpUrl = serviceUrl(c)
            city.registerUrl = serviceUrl(c)
            city.xyUrl = xyUrl(c)
            city.carHead = c.carHead
            city
        }
        res.total = res.rows.size
        res.yqm = center.yqm
        return ok(res)
    }

    /**
     * An unknown code still gets an HTML page with status 200, saying the city does not exist.
     */
    private fun page(c: City?): String = if (c == null) "<html><body>没有这个城市</body></html>" else
        "<html><head><meta charset=\"utf-8\"><title>${c.name}司机注册协议</title></head><body><h3>${c.name}司机注册协议</h3>" +
                "<p>在${c.name}注册的司机，车牌以${c.carHead}开头，须持有效的从业资格证。</p></body></html>"

    /** The parcel agreement page, addressed to the driver of [phone]. */
    private fun packPage(phone: String) = "<html><head><meta charset=\"utf-8\"><title>包裹运输协议</title></head><body><h3>包裹运输协议</h3>" +
            "<p>司机${center.drivers[phone]?.name.orEmpty()}（$phone）：取件时当面核对包裹，送达时凭收件人的校验码完成订单。</p></body></html>"

    /** A city-service request: signed, its model's JSON in params, the session token inside. */
    private fun service(reqType: String, q: Map<String, String>): TABaseHttpModel {
        val cls = REQUESTS.firstOrNull { it.getAnnotation(THttpAnno::class.java).reqType == reqType }
                ?: return fail("未知的请求：$reqType")
        // The text signed is "GET" followed by each key=value with no separators, in key order,
        // using the values as received, still URL-encoded; a missing key contributes the text
        // "null".
        val signed = "GET" + "ak=" + q["ak"] + "av=" + q["av"] + "iv=" + q["iv"] + "params=" + q["params"] +
                "st=" + q["st"] + "ts=" + q["ts"]
        // Java's URLEncoder encodes a space as "+", so turning "+" into "%20" is needed before the
        // lowercase MD5 hex is compared with sn.
        if (md5(URLEncoder.encode(signed, "utf-8").replace("+", "%20")) != q["sn"]) {
            return fail("签名错误")
        }
        // params must decode to a JSON object; anything else throws, and the root handler turns
        // that into a fail answer.
        val params = JsonParser.parseString(dec(q["params"])).asJsonObject
        // A missing token becomes "", which byToken maps to null.
        val driver = center.byToken(params.get("token")?.asString.orEmpty())
        // Past this check, d is non-null for every request type outside OPEN, which is why answer
        // uses d!! there.
        if (driver == null && cls !in OPEN) {
            return fail(SESSION_EXPIRED)
        }
        // Gson fills the request model from the same params object, token included.
        return answer(gson.fromJson(params, cls), driver)
    }

    private fun answer(req: Any, d: Driver?): TABaseHttpModel = when (req) {
        is TLogin -> {
            // The password is compared as stored; a successful login replaces the driver's token,
            // so any earlier session stops working.
            val found = center.drivers[req.mobilenumber]
            when {
                found == null -> fail("该手机号尚未注册")
                found.password != req.password -> fail("密码错误")
                else -> ok(TLoginRes().also { it.token = center.signIn(found); it.unique_code = found.phone })
            }
        }
        is TGetMsgValidateCode -> if (!req.mobilenumber.matches(PHONE)) fail("手机号码格式不正确") else {
            // Six digits, zero-padded: 42 gives "000042". Asking again replaces the earlier code.
            val code = "%06d".format(random.nextInt(1000000))
            center.smsCodes[req.mobilenumber] = code
            // The code is only printed to center.out; nothing is sent.
            center.out.println("SMS to ${req.mobilenumber}: 验证码 $code")
            ok(TGetMsgValidateCodeRes())
        }
        is TCheckValidateCode -> if (req.code.isEmpty() || center.smsCodes[req.mobilenumber] != req.code) fail("验证码错误") else {
            // A code works once; the phone stays in verified until a registration or password
            // reset consumes it.
            center.smsCodes.remove(req.mobilenumber)
            center.verified.add(req.mobilenumber)
            ok(TCheckMsgValidateRes())
        }
        is TDriverReg -> when {
            // Checks run in order, so verified.remove is reached only after the other checks pass;
            // a refusal for an earlier reason leaves the phone verified.
            req.mobilenumber in center.drivers -> fail("该手机号已注册")
            req.cityCode !in center.cities -> fail("该城市暂未开通")
            req.password.isEmpty() -> fail("密码不能为空")
            !center.verified.remove(req.mobilenumber) -> fail("请先验证手机号")
            else -> {
                // Only name, certificate and plate are taken from the form; the ID number and card
                // stay empty.
                val n = Driver(req.mobilenumber, req.password, req.cityCode)
                n.name = req.name
                n.sjdm = req.sjdm
                n.carno = req.carno
                center.drivers[n.phone] = n
                // A new driver is signed in at once and gets a token.
                ok(TDriverRegRes().also { it.token = center.signIn(n); it.unique_code = n.phone; it.veltype = n.veltype })
            }
        }
        is TRePwd -> {
            val found = center.drivers[req.mobilenumber]
            when {
                found == null -> fail("该手机号尚未注册")
                req.newPassword.isEmpty() -> fail("新密码不能为空")
                // Consumes the verification just as registration does, so each verified code
                // allows one reset.
                !center.verified.remove(req.mobilenumber) -> fail("请先验证手机号")
                else -> { found.password = req.newPassword; ok(TRePwdRes()) }
            }
        }
        is TUpdPwd -> when {
            // Changing the password needs the old one and two matching copies of the new one.
            d!!.password != req.password -> fail("原密码错误")
            req.newPassword.isEmpty() -> fail("新密码不能为空")
            req.newPassword != req.newPasswordConfirm -> fail("两次密码输入不同")
            else -> { d.password = req.newPassword; ok(TUpdPwdRes()) }
        }
        is TGetDriverInfo -> {
            // mine holds every car order this driver has, in any state.
            val mine = center.orders.filter { it.simno == d!!.phone }
            val res = TGetDriverInfoRes()
            res.name = d!!.name
            res.sjdm = d.sjdm
            res.carno = d.carno
            res.sfzh = d.sfzh
            res.jykh = d.jykh
            // Only done orders (state 8) are listed and counted.
            res.rows = ArrayList(mine.filter { it.orderstate == DONE })
            res.total = res.rows.size
            res.ordercount = res.rows.size
            res.cancelcount = mine.count { it.orderstate == DRIVER_CANCELLED }
            val stars = mine.mapNotNull { center.ratings[it.orderid] }
            // Percentage of rated orders with 3 stars; unrated orders are ignored. Ratings 3, 3
            // and 2 give 66.7; no ratings give 0.
            res.praiserate = if (stars.isEmpty()) 0f else 100f * stars.count { it == 3 } / stars.size
            ok(res)
        }
        is TGetUdpInfo -> ok(TGetUdpInfoRes().also { it.udpip = center.udp.ip; it.udpport = center.udp.port })
        is TGetPackOrders -> {
            // A comma list: "1, 2,x" gives [1, 2]; bad entries are dropped, and an empty list
            // matches no parcel.
            val states = req.orderState.split(',').mapNotNull { it.trim().toIntOrNull() }
            val res = TGetPackOrdersRes()
            // Only parcels carried by this driver are listed; offered parcels have driver "" and
            // never appear.
            res.Rows = ArrayList(center.parcels.filter { it.driver == d!!.phone && it.item.orderstate in states }.map { it.item })
            res.total = res.Rows.size
            ok(res)
        }
        is TGetPackOrderDetail -> center.parcels.firstOrNull { it.item.orderid == req.orderId && it.driver == d!!.phone }?.let { p ->
            ok(TGetPackOrderDetailRes().also {
                it.carno = d!!.carno
                it.name = d.name
                it.tel = d.phone
                it.objName = p.item.objName
                it.objSize = p.weight
                it.objPrice = p.price
                it.objLevel = p.level.toString()
                it.sendName = p.sender
                it.sendPhone = p.item.srcPhone
                it.addr = p.item.srcPlace
                it.mLatitude = p.fromLat
                it.mLongitude = p.fromLon
                it.recvName = p.receiver
                it.recvPhone = p.item.dstPhone
                it.dest = p.item.dstPlace
                it.destlat = p.toLat
                it.destlng = p.toLon
                it.sendtime = p.sent
                // Empty until the driver has taken the parcel.
                it.recvtime = p.taken
                it.orderState = p.item.orderstate
                // 0 when the receiver has not rated it.
                it.pjxx = center.ratings[p.item.orderid] ?: 0
            })
        } ?: fail("没有这个订单")
        is TGetRunningOrder -> {
            val res = TGetRunningOrderRes()
            // The day's done orders stay on the main list, greyed.
            val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
            // && binds tighter than ||: open orders stay, closed ones drop, except those done
            // today. A done order from an earlier day drops, while an aboard order (state 14)
            // stays.
            res.rows = center.orders.filter { it.simno == d!!.phone &&
                    (it.orderstate !in CLOSED || it.orderstate == DONE && it.ordertime.startsWith(today)) }
            res.total = res.rows.size
            ok(res)
        }
        is TGetHisOrder -> {
            val res = TGetHisOrderRes()
            // Newest first: yyyy-MM-dd HH:mm:ss sorts correctly as plain text.
            res.rows = ArrayList(center.orders.filter { it.simno == d!!.phone }.sortedByDescending { it.ordertime })
            res.total = res.rows.size
            ok(res)
        }
        is TGetOrderDetail -> center.order(d!!.phone, req.orderId)?.let { o ->
            val t = center.trip(o.orderid)
            // center.trip adds an empty Trip when the order has none, so tel is "" and yyyy 0
            // until the trip has data.
            ok(TGetOrderDetailRes().also {
                it.orderid = o.orderid
                it.orderstate = o.orderstate
                it.ordertype = o.ordertype
                it.ordertime = o.ordertime
                it.carno = d.carno
                it.simno = o.simno
                it.info = o.info
                it.mLatitude = o.latitude
                it.mLongitude = o.longitude
                it.dest = o.dest
                it.destlat = o.destlat
                it.destlng = o.destlng
                it.tel = t.tel
                it.callfee = o.callfee.toFloat()
                it.tip = o.tip.toFloat()
                // The fare from the trip, such as the one given by the finished command's last
                // field.
                it.yyje = t.fare.toFloat()
                it.starlevel = center.ratings[o.orderid] ?: 0
            })
        } ?: fail(NO_ORDER)
        // The fare as the meter last reported it: metres, 0.1 yuan, degrees x 10000; empty before the first reading.
        is TGetLastPriceInfo -> center.order(d!!.phone, req.orderId)?.let { o ->
            val t = center.trip(o.orderid)
            ok(TGetLastPriceInfoRes().also {
                // Before the first meter reading every field is left unset.
                if (t.metered) {
                    it.sumtime = t.seconds.toString()
                    it.kilometer = t.metres.toString()
                    // Yuan become tenths: a sumprice of 23.46 is sent as "235"; coordinates are
                    // multiplied by 10000 and rounded the same way.
                    it.sumprice = Math.round(t.sumprice * 10).toString()
                    it.sumActprice = Math.round(t.fare * 10).toString()
                    it.latitude = Math.round(t.lat * 10000).toString()
                    it.longitude = Math.round(t.lon * 10000).toString()
                    it.data = t.data
                }
            })
        } ?: fail(NO_ORDER)
        // The script's address, unless the app's copy (its MD5) is the current one.
        is TGetPriceScript -> ok(TGetPriceScriptRes().also { if (req.md5sum != md5(center.fareScript)) it.file = base + "cal/calScript.js" })
        is TGetPriceParm -> center.order(d!!.phone, req.orderid)?.let { ok(TGetPriceParmRes().also { it.param = center.fareParam }) } ?: fail(NO_ORDER)
        is TCitizenCardRealnameAuth -> {
            val card = center.cards[req.aliascode]
            when {
                card == null -> fail("卡号不存在")
                card.sfzh != req.socialcode -> fail("身份证号与持卡人不符")
                // The identity check lets a driver bind the card it already holds again; binding a
                // new card replaces jykh.
                center.drivers.values.any { it !== d && it.jykh == card.number } -> fail("该卡已被其他司机绑定")
                else -> { d!!.jykh = card.number; ok(TCitizenCardRealnameAuthRes().also { it.result.ALIASCODE = card.number }) }
            }
        }
        is TGetDriverCardInfo -> boundCard(d!!, req.aliascode)?.let { card ->
            ok(TGetDriverCardInfoRes().also {
                it.result.ALIASCODE = card.number
                // Credits less spending: a credit of 100 and a spending of 30 give "70".
                it.result.ACCBALANCE = card.balance().toPlainString()
                it.result.NAME = d.name
                it.result.SOCIALCODE = card.sfzh
            })
        } ?: fail(NOT_BOUND)
        is TGetDriverCardPayRecord -> boundCard(d!!, req.aliascode)?.let { card ->
            val all = card.records.filter { it.type.toString() == req.transtype && it.month == req.year }.sortedByDescending { it.time }
            // all holds the card's records of the asked type whose month (first seven characters
            // of the time, dash removed, so yyyyMM) equals req.year, newest first.
            val res = TGetDriverCardPayRecordRes()
            // A transtype that is not a number throws, and the root handler turns that into a fail
            // answer.
            res.result.TRANSTYPE = req.transtype.toInt()
            res.result.ALIASCODE = card.number
            res.result.TOTALCOUNT = all.size
            res.result.PAGEINDEX = req.pageindex
            res.result.PAGESIZE = req.pagesize
            // pageindex is 1-based, and values below 1 count as 1: page 2 of size 10 skips 10
            // records and returns the next 10.
            all.drop((req.pageindex - 1).coerceAtLeast(0) * req.pagesize).take(req.pagesize).forEach { r ->
                res.result.rescontentlist.add(TGetDriverCardPayRecordRes.Rescontentlist().also {
                    it.TRANSTIME = r.time
                    it.TRANSTYPE = r.type.toString()
                    it.TRANSADDR = r.place
                    it.TRANSAMT = r.amount.toPlainString()
                })
            }
            ok(res)
        } ?: fail(NOT_BOUND)
        else -> fail("未知的请求：$req")
    }

    /**
     * null unless the card exists and is the one this driver has bound.
     */
    private fun boundCard(d: Driver, number: String) = center.cards[number]?.takeIf { d.jykh == it.number }

    private fun <T : TABaseHttpModel> ok(res: T): T {
        res.success = true
        return res
    }

    /**
     * Only msg is set; success is left as the model has it.
     */
    private fun fail(msg: String): TABaseHttpModel {
        val res = TABaseHttpModel()
        res.msg = msg
        return res
    }

    /**
     * Lowercase hex, two digits per byte; also used to compare the app's copy of the fare script.
     */
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    companion object {
        /** The text the app looks for in an answer to show its log-in-again dialog. */
        const val SESSION_EXPIRED = "session失效,请重新登录"
        /**
         * Matched against the whole number: 11 digits starting with 1.
         */
        private val PHONE = Regex("1[0-9]{10}")
        private const val NOT_BOUND = "未绑定该卡"
        private const val NO_ORDER = "没有该订单"
        private const val DONE = 8
        private const val DRIVER_CANCELLED = 7
        /** Grab failed, cancelled by the center or the driver, done, expired. */
        private val CLOSED = setOf(4, 6, 7, DONE, 98)
        /**
         * Only request types listed here can be routed by their THttpAnno reqType; any other type
         * gets the unknown-request failure.
         */
        private val REQUESTS = listOf(TLogin::class.java, TGetMsgValidateCode::class.java, TCheckValidateCode::class.java,
                TGetUdpInfo::class.java, TGetPackOrders::class.java,
                TGetPackOrderDetail::class.java,
                TDriverReg::class.java, TRePwd::class.java, TUpdPwd::class.java, TGetDriverInfo::class.java,
                TGetRunningOrder::class.java,
                TGetOrderDetail::class.java, TGetLastPriceInfo::class.java, TGetPriceScript::class.java, TGetPriceParm::class.java,
                TGetHisOrder::class.java, TCitizenCardRealnameAuth::class.java, TGetDriverCardInfo::class.java, TGetDriverCardPayRecord::class.java)
        /** Requests answered without a session. */
        private val OPEN = listOf(TLogin::class.java, TGetMsgValidateCode::class.java, TCheckValidateCode::class.java,
                TDriverReg::class.java, TRePwd::class.java)
    }
}
