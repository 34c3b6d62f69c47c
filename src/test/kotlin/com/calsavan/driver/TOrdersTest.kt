package com.calsavan.driver

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.telephony.TelephonyManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import com.amap.api.maps.MapView
import com.calsavan.driver.TApp.click
import com.calsavan.driver.TApp.rows
import com.calsavan.driver.TApp.spoken
import com.calsavan.driver.TApp.text
import com.calsavan.driver.TApp.toast
import com.calsavan.driver.TApp.tts
import com.calsavan.driver.TApp.waitFor
import com.calsavan.driver.activity.TMainActivity
import com.calsavan.driver.activity.order.TOrder1Activity
import com.calsavan.driver.activity.order.TOrder2Activity
import com.calsavan.driver.cal.TCalFinal
import com.calsavan.driver.cal.TCalPriceManager
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.http.client.TGetOrderDetail
import com.calsavan.driver.model.udp.server.T8B00CenterOrderNoticeMessage
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMD5Util
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TPopCenterMessageUtil
import com.eldero.youdi.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import stubs.server.DispatchCenter
import java.io.File
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/** J12-J16: car and chauffeur orders from the offer to the finished order, with the stand-in center. */
@RunWith(RobolectricTestRunner::class)
class TOrdersTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var center: DispatchCenter

    /** The driver stands at 32.04,118.78 and the app is in front (the top of its task is its own). */
    @Before
    fun start() {
        center = TApp.fresh()
        TMapUtil.instance.lat = 32.04
        TMapUtil.instance.lon = 118.78
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, TMainActivity::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
    }

    @After
    fun stop() = TUdpManager.getInstance().destory()

    private fun order(id: Int) = center.orders.first { it.orderid == id }
    private fun dialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The numbers the screen has called since last asked. */
    private fun calls(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.filter { it.action == Intent.ACTION_CALL }.map { it.dataString }.toList()

    /** Taps the main list's row [row]: the order's screen opens. */
    private fun open(main: Activity, row: Int): Activity {
        main.findViewById<ListView>(R.id.lv_order).performItemClick(null, row, 0)
        return TApp.next(main)
    }

    /** J12: an offer waits for the call to end, shows the order and speaks it, times out; the next one is grabbed. */
    @Test
    fun offerAndGrab() {
        val phone = "13800000120"
        val main = TApp.onDuty(center, phone)
        val tm = shadowOf(app.getSystemService(TelephonyManager::class.java))
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        ShadowLooper.idleMainLooper()
        tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        center.command("order 1201 0 甲地 乙地 32.05 118.79 32.10 118.80 5 3")
        waitFor { TPopCenterMessageUtil.instance.noticeList.isNotEmpty() }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(1201, TPopCenterMessageUtil.instance.noticeList.single().orderID)
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE)
        waitFor { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); TPopCenterMessageUtil.instance.noticeList.isEmpty() }
        val grab = TApp.next(main)
        assertEquals("距您1.5公里", text(grab, R.id.tv_distance))
        assertEquals("电召费 5 元", text(grab, R.id.tv_money))
        assertEquals("小费 3 元 ", text(grab, R.id.tv_tip_fee))
        val booked = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order(1201).ordertime)
        assertEquals(SimpleDateFormat("M月d号 H:mm").format(booked), text(grab, R.id.tv_time))
        assertEquals(listOf("甲地", "乙地"), listOf(text(grab, R.id.tv_address_from), text(grab, R.id.tv_address_to)))
        val markers = grab.findViewById<MapView>(R.id.layout_map).map.markers
        assertEquals(listOf("目的地" to 32.10, "上车地点" to 32.05), markers.map { it.title to it.position.latitude })
        assertTrue(text(grab, R.id.tv_grab_order_count_down_time).matches(Regex("(30|29) 秒")))
        waitFor { spoken() == "距您1.5公里,实时,甲地,目的地,乙地,电召费,5.0元" }
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertTrue(grab.isFinishing)
        assertNull(center.links[phone]!!.heard[0x0B01])

        center.command("order 1202 0 丙地 丁地 32.05 118.79 32.10 118.80")
        val second = TApp.next(main)
        click(second, R.id.btn_grab_order)
        assertTrue(second.isFinishing)
        waitFor { toast() == "抢单成功" && spoken() == "抢单成功" }
        waitFor { rows(main) == listOf(1202 to 5) }
    }

    /** Offers that come while another app or no task is in front are not shown, and hold back no later one. */
    @Test
    fun offersInTheBackground() {
        val phone = "13800000125"
        val main = TApp.onDuty(center, phone)
        var offers = 0
        val watch = object : TIRecvData {
            override fun recvData(obj: Any) { if (obj is T8B00CenterOrderNoticeMessage) offers++ }
        }
        TDataRecvManager.instance.addRecver(watch)
        val front = app.getSystemService(ActivityManager::class.java).getRunningTasks(1).toList()
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        val other = ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName("other.app", "other.app.Main") }
        for ((id, tasks) in listOf(1251 to listOf(other), 1252 to listOf())) {
            am.setTasks(tasks)
            center.command("order $id 0 甲地 乙地")
            waitFor { offers == id - 1250 }
        }
        TDataRecvManager.instance.removeRecver(watch)
        am.setTasks(front)
        center.command("order 1253 0 丙地 丁地")
        assertEquals("丙地", text(TApp.next(main), R.id.tv_address_from))
    }

    /** On duty with the chauffeur (designated) orders switch on, its filter known to the center. */
    private fun onDutyWithDj(phone: String): Activity {
        TApp.save(TGlobalData.SP_TAG.ST_RECV_DJ, "true")
        val main = TApp.onDuty(center, phone)
        waitFor { center.links[phone]!!.filter == 3 }
        return main
    }

    /** J13: a chauffeur order (0x8F12) is grabbed with 0x0F12 GET, then finished on its screen with 0x0F12 FINISH. */
    @Test
    fun chauffeurOrder() {
        val phone = "13800000130"
        val main = onDutyWithDj(phone)
        center.command("dj 1301 甲地 乙地 32.05 118.79 32.10 118.80")
        val grab = TApp.next(main)
        waitFor { spoken()?.startsWith("代驾,甲地,目的地,乙地预约时间,") == true }
        click(grab, R.id.btn_grab_order)
        waitFor { rows(main) == listOf(1301 to 5) }
        val order1 = open(main, 0)
        assertEquals("订单完成", text(order1, R.id.button_order_state_change))
        click(order1, R.id.button_order_state_change)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(order1.isFinishing)
        waitFor { order(1301).orderstate == TEnums.ORDER_STATE.DONE }
    }

    /** The driver's booked order [id], accepted, opened from the main list; its route to the pickup is shown. */
    private fun bookedOrder(phone: String, id: Int, tel: String): Activity {
        center.command("order $id 1 甲地 乙地 32.05 118.79 32.10 118.80 5 2 $tel")
        center.command("state $id 5 $phone")
        val main = TApp.onDuty(center, phone)
        waitFor { rows(main) == listOf(id to 5) }
        val order1 = open(main, 0)
        waitFor { text(order1, R.id.navi_address_notice).isNotEmpty() }
        return order1
    }

    /** J14: the pickup's route and its spoken guidance, the call, a booked order started (0x0BC0), the passenger aboard (0x0BC1). */
    @Test
    fun goingToThePassenger() {
        val order1 = bookedOrder("13800000140", 1401, "13912345678")
        assertEquals("前方直行1457米到达目的地", text(order1, R.id.navi_address_notice))
        assertEquals(listOf("前方直行1457米到达目的地"), tts().spokenTextList)
        click(order1, R.id.btn_telephone)
        assertEquals(listOf("tel:13912345678"), calls(order1))

        assertEquals("执行订单", text(order1, R.id.button_order_state_change))
        click(order1, R.id.button_order_state_change)
        waitFor { text(order1, R.id.button_order_state_change) == "已接到乘客" }
        assertEquals(TEnums.ORDER_STATE.ORDER_EXECUTING, order(1401).orderstate)
        click(order1, R.id.button_order_state_change)
        assertTrue(TApp.next(order1) is TOrder2Activity)
        assertTrue(order1.isFinishing)
        assertEquals(TEnums.ORDER_STATE.ABOARD, order(1401).orderstate)
        val trip = center.trip(1401)
        assertEquals(32.04 to 118.78, Math.round(trip.aboardLat * 100) / 100.0 to Math.round(trip.aboardLon * 100) / 100.0)
    }

    /** Calls the app's JSHook as the page's run(...) does with calPrice's result. */
    private fun calRes(wb: WebView, single: Double, all: Double, text: String, err: Int, data: String) {
        ReflectionHelpers.callInstanceMethod<Unit>(shadowOf(wb).getJavascriptInterface("jsCalPrice"), "calRes",
                from(Double::class.java, single), from(Double::class.java, all), from(String::class.java, text),
                from(Int::class.java, err), from(String::class.java, ""), from(String::class.java, data))
    }

    /** The fare engine's WebView; the manager is made as the app makes it, on the main thread. */
    private fun fareView(): WebView = ReflectionHelpers.getField(TCalPriceManager.instance, "wb")

    /** The page's call of run(singleDis, singleTime, kilometer, localParm, parm, recordData), once the host has loaded the page. */
    private fun runCall(wb: WebView): String {
        waitFor { shadowOf(wb).lastLoadedUrl == "file://" + TCalFinal.CAL_SCRIPT_HTML }
        shadowOf(wb).webViewClient.onPageFinished(wb, shadowOf(wb).lastLoadedUrl)
        return shadowOf(wb).lastLoadedUrl
    }

    /** A NET driver whose net car order [id] has the passenger aboard. */
    private fun netOrderAboard(phone: String, id: Int) {
        TGlobalData.velType = TEnums.VELTYPE.NET
        center.command("order $id 6 甲地 乙地 32.05 118.79 32.10 118.80 5 2")
        center.command("state $id 14 $phone")
    }

    /** J15: a NET driver's trip: route to the destination, the fare script and its tick shown and sent, the checkout and completion. */
    @Test
    fun tripWithLiveFare() {
        val phone = "13800000150"
        netOrderAboard(phone, 1501)
        val wb = fareView()
        val main = TApp.onDuty(center, phone)
        val run = runCall(wb)
        assertEquals(center.fareScript, File(TCalFinal.CAL_SCRIPT_PATH).readText())
        assertEquals(TCalFinal.HTML_DATA, File(TCalFinal.CAL_SCRIPT_HTML).readText())
        assertTrue(run, run.startsWith("javascript:run(0.0,3.0,0.0,\"{\\\"orderId\\\":1501,\\\"sumtime\\\":3.0,\\\"kilometer\\\":0.0,"))
        assertTrue(run, run.endsWith(",\"{\\\"start\\\":10,\\\"perKm\\\":2}\",\"\")"))
        val order2 = open(main, 0)
        waitFor { spoken() == "前方直行6916米到达目的地" }
        calRes(wb, 10.0, 10.0, "0.0公里 车费10.0元", 0, "1")
        waitFor { text(order2, R.id.tv_money) == "0.0公里 车费10.0元" }
        waitFor { center.trip(1501).fare == 10.0 }

        val meter = TCalPriceManager.instance.lastPriceInfo!!
        click(order2, R.id.btn_complete_order)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        waitFor { order2.isFinishing }
        assertEquals(TEnums.ORDER_STATE.DONE, order(1501).orderstate)
        val trip = center.trip(1501)
        assertEquals(listOf(meter.sumtime.toInt(), 0, 10.0, 10.0, "1"), listOf(trip.seconds, trip.metres, trip.sumprice, trip.fare, trip.data))
        // the page's answer that comes after the meter stopped is dropped
        calRes(wb, 10.0, 10.0, "0.0公里 车费10.0元", 0, "2")
    }

    /** J16: a finished order's time, type, state, places, fare with its call fee, and the passenger's two stars. */
    @Test
    fun finishedOrder() {
        val phone = "13800000160"
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        center.command("driver $phone pw 025")
        center.command("finished $phone 1601 8 $today 08:30:00 甲地 乙地 2 36.5")
        val main = TApp.loggedIn(center, phone, "pw")
        waitFor { rows(main) == listOf(1601 to 8) }
        val order3 = open(main, 0)
        waitFor { text(order3, R.id.tv_money).isNotEmpty() }
        val shown = listOf(R.id.tv_time, R.id.tv_type, R.id.tv_status, R.id.tv_address_from, R.id.tv_address_to, R.id.tv_money).map { text(order3, it) }
        assertEquals(listOf("$today 08:30:00", "即时订单", "订单完成", "甲地", "乙地", "费用36.50元（含电召费2.0元）"), shown)
        val stars = listOf(R.id.iv_evaluate_star1, R.id.iv_evaluate_star2, R.id.iv_evaluate_star3)
                .map { shadowOf(order3.findViewById<ImageView>(it).drawable).createdFromResId }
        val good = R.drawable.order_detail_evaluate_good_star
        assertEquals(listOf(good, good, R.drawable.order_detail_evaluate_bad_star), stars)
    }

    /** Another driver was quicker: the car grab gets the short 0x8B01, the chauffeur grab 0x8F13 failure; both say so. */
    @Test
    fun lostGrabs() {
        val phone = "13800000170"
        val main = onDutyWithDj(phone)
        for (command in listOf("order 1701 0", "dj 1702")) {
            center.command("$command 甲地 乙地")
            val grab = TApp.next(main)
            waitFor { spoken()?.contains("甲地") == true }
            center.command("state ${command.split(' ')[1]} 5 13800000999")
            ShadowToast.reset()
            click(grab, R.id.btn_grab_order)
            waitFor { toast() == "抢单失败" && spoken() == "抢单失败" }
        }
    }

    /**
     * TOrder1: a number the pattern refuses is not called, a start or an aboard the center refuses (the order is another
     * driver's now) shows so and the screen stays, the accident button sends accident.
     */
    @Test
    fun order1Rules() {
        val phone = "13800000181"
        val order1 = bookedOrder(phone, 1801, "14812345678")
        click(order1, R.id.btn_telephone)
        assertEquals("电话号码不正确", toast())
        assertEquals(listOf<String>(), calls(order1))

        order(1801).simno = "13800000999"
        click(order1, R.id.button_order_state_change)
        waitFor { toast() == order1.getString(R.string.udp_message_ack_book2execute_failed) }
        order(1801).simno = phone
        click(order1, R.id.button_order_state_change)
        waitFor { text(order1, R.id.button_order_state_change) == "已接到乘客" }
        order(1801).simno = "13800000999"
        click(order1, R.id.button_order_state_change)
        waitFor { toast() == "确认乘客上车失败，请重试" }
        assertFalse(order1.isFinishing)
        assertNull(shadowOf(order1).nextStartedActivity)
        order(1801).simno = phone

        click(order1, R.id.btn_right)
        dialogButton(AlertDialog.BUTTON_NEGATIVE)
        waitFor { order1.isFinishing }
        assertEquals(TEnums.ORDER_STATE.APP_CANCEL_ORDER, order(1801).orderstate)
        assertEquals(TEnums.CANCEL_REASON.Accident, center.trip(1801).cancelReason)
    }

    /** A failed order detail is asked for again 5 s later, but not once the driver has left the screen. */
    @Test
    fun order1DetailRetry() {
        val phone = "13800000182"
        center.command("order 1821 0 甲地 乙地 32.05 118.79 32.10 118.80")
        center.command("state 1821 5 $phone")
        val main = TApp.loggedIn(center, phone, "pw")
        waitFor { rows(main) == listOf(1821 to 5) }
        TGlobalData.baseModel!!.httpUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        var failed = false
        val watch = object : TIRecvData {
            override fun recvData(obj: Any) { failed = failed || (obj is THttpReqError && obj.model is TGetOrderDetail) }
        }
        TDataRecvManager.instance.addRecver(watch)
        val order1 = open(main, 0) as TOrder1Activity
        waitFor { failed }
        TDataRecvManager.instance.removeRecver(watch)
        order1.progressDialog!!.cancel()
        order1.onBackPressed()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(order1.isFinishing)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertFalse(order1.progressDialog!!.isShowing)
    }

    /**
     * The fare goes on from the center's last reading (metres, 0.1 yuan, degrees x 10000 turned back),
     * a current script is not fetched again, and a script error is shown without a 0x0BC4.
     */
    @Test
    fun fareResumesFromTheCenter() {
        val phone = "13800000190"
        netOrderAboard(phone, 1901)
        center.trip(1901).apply { metered = true; seconds = 60; metres = 2500; sumprice = 12.0; fare = 12.5; lat = 32.04; lon = 118.78; data = "7" }
        File(TCalFinal.CAL_SCRIPT_PATH).apply { parentFile!!.mkdirs(); writeText(center.fareScript); setLastModified(0) }
        val wb = fareView()
        TApp.onDuty(center, phone)
        val run = runCall(wb)
        assertTrue(run, run.startsWith("javascript:run(0.0,3.0,2.5,\"{\\\"orderId\\\":1901,\\\"sumtime\\\":63.0,\\\"kilometer\\\":2.5,\\\"sumprice\\\":12.0,\\\"sumActprice\\\":12.5,"))
        assertTrue(run, run.endsWith(",\"7\")"))
        assertEquals(0L, File(TCalFinal.CAL_SCRIPT_PATH).lastModified())
        // the script's MD5 goes with all 32 digits, a leading 0 too
        val zero = File(app.cacheDir, "md5").apply { writeText("calScript 3") }
        assertEquals("01b31a8fb0ad02576982898d1b77e7c7", TMD5Util.instance.getMd5ByFile(zero.path))

        calRes(wb, 0.0, 0.0, "", 3, "8")
        assertEquals("计价异常，错误码：3 , 请尽快联系客服", TCalPriceManager.instance.lastPriceInfo!!.showText)
        calRes(wb, 0.0, 12.5, "", 0, "9")
        waitFor { center.trip(1901).data == "9" }
        assertEquals(1, center.links[phone]!!.heard[0x0BC4])
    }
}
