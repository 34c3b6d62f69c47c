/*
 * Runs the main screen against DispatchCenter, a dispatch server driven by text commands. It
 * covers the order list, going on duty over UDP, the center's pushes, notices and their store,
 * resends and link rebuilding, and removing a receiver during a broadcast. Each test gets a fresh
 * center and starts with no UDP sign-in and a zero position, and the UDP manager is torn down
 * after each. Most tests seed data through center.command, act on an activity, and wait for the UI
 * or the center's link record to change, since answers arrive on other threads.
 */
package com.calsavan.driver

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import com.calsavan.baselibs.tools.TACycleThread
import com.calsavan.baselibs.tools.TADatabaseTools
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TRemindDialogManager
import com.calsavan.driver.TApp.click
import com.calsavan.driver.TApp.rows
import com.calsavan.driver.TApp.spoken
import com.calsavan.driver.TApp.text
import com.calsavan.driver.TApp.toast
import com.calsavan.driver.TApp.waitFor
import com.calsavan.driver.activity.order.TOrder1Activity
import com.calsavan.driver.activity.order.TOrder2Activity
import com.calsavan.driver.activity.order.TOrder3Activity
import com.calsavan.driver.activity.packs.TDeliveryOrderDetailActivity
import com.calsavan.driver.activity.setting.TNoticeMsgItemActivity
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.logic.udp.THandlerUdp
import com.calsavan.driver.logic.udp.TSendHertThread
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TGlobalData.SP_TAG
import com.calsavan.driver.util.TMapUtil
import com.eldero.youdi.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import stubs.server.DispatchCenter
import java.net.ServerSocket
import java.util.Calendar
import java.util.concurrent.CountDownLatch

/** J8-J11 and J29: the main screen's orders, the UDP link to the stand-in center, its pushes and notices. */
@RunWith(RobolectricTestRunner::class)
class TMainActivityTest {
    private lateinit var center: DispatchCenter

    @Before
    fun start() {
        center = TApp.fresh()
        TUdpManager.getInstance().isLogined = false
        // orderList's first tap relies on this zero position to get the not-located toast.
        TMapUtil.instance.lat = 0.0
        TMapUtil.instance.lon = 0.0
    }

    @After
    fun stop() = TUdpManager.getInstance().destory()

    private fun toggle(main: Activity) = main.findViewById<CompoundButton>(R.id.tb_receive_order)

    /** J8: the driver's orders and parcels with the date and count lines; a pull shows a new one; a tap opens the screen of the row's state. */
    @Test
    fun orderList() {
        val phone = "13800000080"
        // Orders in states 5, 25, 14, 8 and 6, plus a parcel in state 5; the expected list holds
        // every one except the state-6 order 805.
        for ((id, state) in listOf(801 to 5, 802 to 25, 803 to 14, 804 to 8, 805 to 6)) {
            center.command("order $id 1 甲地 乙地")
            center.command("state $id $state $phone")
        }
        center.command("parcel 807 $phone 5 书 甲地 乙地")
        val main = TApp.loggedIn(center, phone, "pw")
        waitFor { rows(main) == listOf(801 to 5, 802 to 25, 803 to 14, 804 to 8, 807 to 5) }
        val now = Calendar.getInstance()
        assertEquals("${now[Calendar.MONTH] + 1}月${now[Calendar.DAY_OF_MONTH]}日", text(main, R.id.tv_date))
        assertEquals("今日新订单4单", text(main, R.id.tv_new_order_number))
        // Order 806 is added after the screen loaded, so only the pull brings it in and raises the
        // new-order count from 4 to 5.
        center.command("order 806 0 丙地 丁地")
        center.command("state 806 5 $phone")
        TApp.pull(main, R.id.srl_order)
        waitFor { rows(main).size == 6 }
        assertEquals("今日新订单5单", text(main, R.id.tv_new_order_number))

        val list = main.findViewById<ListView>(R.id.lv_order)
        // With no position the tap shows a toast and opens nothing.
        list.performItemClick(null, 0, 0)
        assertEquals("尚未定位，请稍后再试", toast())
        TMapUtil.instance.lat = 32.04
        TMapUtil.instance.lon = 118.78
        // States 5 and 25 open TOrder1Activity, 14 opens TOrder2Activity and 8 opens
        // TOrder3Activity; each intent carries the tapped row's order.
        val screens = listOf(TOrder1Activity::class.java, TOrder1Activity::class.java, TOrder2Activity::class.java, TOrder3Activity::class.java)
        for ((row, screen) in screens.withIndex()) {
            list.performItemClick(null, row, 0)
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(801 + row, (intent.getSerializableExtra(TOrdersItem.ORDER_ITEM) as TOrdersItem).orderid)
        }
        // After the pull the parcel 807 is the sixth row, and it opens the parcel detail screen
        // with its id as an int extra.
        list.performItemClick(null, 5, 0)
        val parcel = shadowOf(main).nextStartedActivity
        assertEquals(TDeliveryOrderDetailActivity::class.java.name, parcel.component!!.className)
        assertEquals(807, parcel.getIntExtra("id", 0))
    }

    /** J9: the toggle brings the link up (token sign-in, heartbeat with the saved switches' filter, position); off closes it. */
    @Test
    fun goOnDuty() {
        val phone = "13800000090"
        // With the pre-booked switch saved as on, the heartbeat's filter is expected to be 1.
        TApp.save(SP_TAG.ST_RECV_PRE, "true")
        TMapUtil.instance.lat = 32.04
        TMapUtil.instance.lon = 118.78
        val main = TApp.loggedIn(center, phone, "pw")
        click(main, R.id.tb_receive_order)
        waitFor { toast() == "连接成功" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // the toast comes with the first answer; the sign-in's answer may follow it
        waitFor { TUdpManager.getInstance().isLogined }
        val link = center.links[phone]!!
        // The center records the first position message; until then the link's lat stays 0.
        waitFor { link.lat != 0.0 }
        assertEquals(32.04, link.lat, 1e-6)
        assertEquals(118.78, link.lon, 1e-6)
        assertEquals(1, link.filter)
        // a packet whose body could not be read is dropped
        THandlerUdp.instance.handlerData(TCon2ServerProtol())

        // A second click takes the link down: state DIS_CONN, no client, and the receive switch
        // saved as false.
        click(main, R.id.tb_receive_order)
        assertEquals(TEnums.TCONN_STATE.DIS_CONN, TUdpManager.getInstance().connState)
        assertEquals(null, TUdpManager.getInstance().udpClient)
        assertEquals("false", TTools.spGetInfo(SP_TAG.ST_IS_RECV_ORDER))
    }

    /** J9: a heartbeat stopped before its thread got going stops all the same. */
    @Test
    fun heartbeatStoppedAtOnce() {
        // The latch holds the thread before its loop starts, so onTDestory lands before run has
        // checked anything; the thread must still end within a second.
        val go = CountDownLatch(1)
        val beat = object : TACycleThread() {
            override fun doFunc() = Thread.sleep(10)
            override fun run() {
                go.await()
                super.run()
            }
        }
        beat.start()
        beat.onTDestory()
        go.countDown()
        beat.join(1000)
        assertFalse(beat.isAlive)
    }

    /** The UDP address is asked for again 3 s after its request failed. */
    @Test
    fun udpAddressIsAskedAgain() {
        val phone = "13800000091"
        val main = TApp.loggedIn(center, phone, "pw")
        val url = TGlobalData.baseModel!!.httpUrl
        // ServerSocket(0) takes a free port and closes it at once, so requests to that port are
        // refused and doPost returns THttpReqError.
        TGlobalData.baseModel!!.httpUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        assertTrue(THttpUtils.getInstance().doPost(TGlobalData.baseModel!!.httpUrl, "a=1") is THttpReqError)
        var failed = false
        val watch = object : TIRecvData {
            // Stays true once any failed request has been broadcast to receivers.
            override fun recvData(obj: Any) { failed = failed || obj is THttpReqError }
        }
        TDataRecvManager.instance.addRecver(watch)
        click(main, R.id.tb_receive_order)
        waitFor { failed }
        TDataRecvManager.instance.removeRecver(watch)
        // With the URL restored, only a repeated address request can bring the link up.
        TGlobalData.baseModel!!.httpUrl = url
        waitFor { TApp.connected(center, phone) }
    }

    /** J10: cancel removes the row, aboard marks it, the status check is answered, each sync reloads, logout turns the toggle off. */
    @Test
    fun centerPushes() {
        val phone = "13800000100"
        for (id in 1001..1002) {
            center.command("order $id 0 甲地 乙地")
            center.command("state $id 5 $phone")
        }
        val main = TApp.onDuty(center, phone)
        waitFor { rows(main).size == 2 }
        // Cancel removes 1001 and lowers the new-order count to 1.
        center.command("cancel 1001")
        waitFor { rows(main) == listOf(1002 to 5) }
        assertEquals("今日新订单1单", text(main, R.id.tv_new_order_number))
        center.command("aboard 1002")
        waitFor { rows(main) == listOf(1002 to 14) }
        center.command("check $phone")
        // The center records the status list the app reported in its answer to the check.
        waitFor { center.links[phone]!!.reported == listOf(1002 to 14) }

        // Each step changes the order's state on the center directly, then sends a different
        // command. The row showing the new state proves that the command made the app reload.
        val order = center.orders.first { it.orderid == 1002 }
        val syncs = listOf(9 to "state 1002 9", 25 to "sync $phone", 8 to "parcels $phone", 14 to "parcel 1003 $phone 8 书 甲地 乙地")
        for ((state, command) in syncs) {
            order.orderstate = state
            center.command(command)
            waitFor { rows(main) == listOf(1002 to state) }
        }

        // A logout push drops the link as the toggle would: toggle off, DIS_CONN, switch saved as
        // false.
        center.command("logout $phone")
        waitFor { toast() == "连接断开" }
        assertFalse(toggle(main).isChecked)
        assertEquals(TEnums.TCONN_STATE.DIS_CONN, TUdpManager.getInstance().connState)
        assertEquals("false", TTools.spGetInfo(SP_TAG.ST_IS_RECV_ORDER))
    }

    /** J11: a notice is stored, shown (red) and spoken; the list pages through the stored ones, reloads, and opens one. */
    @Test
    fun notices() {
        val phone = "13800000110"
        val main = TApp.onDuty(center, phone)
        // the reminders shown; the link's loading dialog may still be up
        fun reminders() = ShadowDialog.getShownDialogs().count { it.isShowing && it is TRemindDialogManager.TRemindDialog }
        // A tag-9 notice: its reminder text is red and it is spoken.
        center.command("notice $phone 9 请注意安全")
        waitFor { reminders() == 1 }
        val shown = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_remind_dialog_show_mcu)
        assertEquals("请注意安全", shown.text.toString())
        assertEquals(Color.RED, shown.currentTextColor)
        assertEquals("请注意安全", spoken())
        TRemindDialogManager.getInstance().dismiss()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Twenty tag-0 notices each add a reminder but leave the last spoken text unchanged.
        for (i in 1..20) center.command("notice $phone 0 第${i}条")
        waitFor { reminders() == 20 }
        assertEquals("请注意安全", spoken())
        click(main, R.id.btn_right)
        val settings = TApp.next(main)
        click(settings, R.id.btn_notice_msg)
        val notices = TApp.next(settings)
        val list = notices.findViewById<ListView>(R.id.lv_msg)
        // Reads each adapter item's txt field by reflection.
        fun texts() = (0 until list.adapter.count).map { ReflectionHelpers.getField<String>(list.adapter.getItem(it), "txt") }
        // Newest first; the 21st stored notice is not on the first page.
        assertEquals((20 downTo 1).map { "第${it}条" }, texts())
        list.setSelection(19)
        ShadowLooper.idleMainLooper()
        // An idle scroll state at the bottom loads the next page, which ends with the oldest
        // notice.
        shadowOf(list).onScrollListener.onScrollStateChanged(list, 0)
        assertEquals("请注意安全", texts().last())

        center.command("notice $phone 0 新通知")
        waitFor { reminders() == 21 }
        // A pull reloads the list, so the notice sent after loading comes first.
        TApp.pull(notices, R.id.sw_msg)
        assertEquals("新通知", texts()[0])
        center.command("notice $phone 0 又一条")
        waitFor { reminders() == 22 }
        val title = notices.findViewById<TextView>(R.id.tv_title)
        // Two touch-downs on the title reload the list as the pull did.
        repeat(2) { title.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)) }
        assertEquals(listOf("又一条", "新通知"), texts().take(2))

        // Row 1 is the notice before the newest, opened in its own screen.
        list.performItemClick(null, 1, 0)
        val item = TApp.next(notices)
        assertTrue(item is TNoticeMsgItemActivity)
        assertEquals("新通知", text(item, R.id.tv_item_notice_msg))
    }

    class TPlace { var lat = 0.0; var lon = 0.0 }
    class TStop { var id = 0; var place = TPlace() }
    class TFare { var id = 0; var millis = 0L; var km = 0.0; var grade = 'a' }

    /** J11's store: a failed statement reports false, a good one true; long, double and char fields read back whole; a nested class's columns. */
    @Test
    fun noticeStore() {
        // SQLiteDatabase.create(null) gives an in-memory database for the store.
        val store = TADatabaseTools().apply { db = SQLiteDatabase.create(null) }
        // No table for TFare exists yet, so the delete fails and execSQL returns false instead of
        // throwing.
        assertFalse(store.execSQL("delete from T_TFare"))
        assertTrue(store.execSQLNoTrans("create table T_TNone (id int)"))
        assertTrue(store.createTable(TStop::class.java))
        // TStop's nested TPlace is flattened into lat and lon columns beside id.
        assertEquals(listOf("id", "lat", "lon"), store.db!!.rawQuery("select * from T_TStop", null).use { it.columnNames.toList() })
        assertTrue(store.createTable(TFare::class.java))
        // These values need the full width: a millisecond time above the int range, a double with
        // eleven decimals, and an upper-case char.
        assertTrue(store.insData(TFare().apply { id = 1; millis = 1700000000123L; km = 12.345678901; grade = 'B' }))
        val fare = store.selData(TFare::class.java)!!.single()
        assertEquals(1700000000123L, fare.millis)
        assertEquals(12.345678901, fare.km, 0.0)
        assertEquals('B', fare.grade)
    }

    /** J29: a message left unanswered goes out four times, then the link is rebuilt (new socket, new sign-in). */
    @Test
    fun resendsThenRebuilds() {
        val phone = "13800000290"
        TApp.onDuty(center, phone)
        val link = center.links[phone]!!
        val first = link.address
        val old = TUdpManager.getInstance().udpClient!!
        // While muted the center sends no answers, so the app's answer to the check goes
        // unacknowledged and is resent.
        center.command("mute $phone")
        center.command("check $phone")
        // The count passing 2, then 4, shows repeated sends; after unmuting it stays at 4, so no
        // fifth copy went out.
        waitFor { link.heard[0x0BC2] == 2 }
        waitFor { link.heard[0x0BC2] == 4 }
        center.command("unmute $phone")
        // A new source address means the app opened a new socket.
        waitFor { link.address != first }
        waitFor { TApp.connected(center, phone) }
        assertEquals(4, link.heard[0x0BC2])
        // Exactly one heartbeat thread remains alive after the rebuild.
        waitFor { Thread.getAllStackTraces().keys.count { it is TSendHertThread && it.isAlive } == 1 }
        // the old link's socket is closed and its thread ends
        waitFor { !old.isAlive }
    }

    /** A receiver that drops another while being told keeps the rest told. */
    @Test
    fun receiverDropsAnother() {
        val told = ArrayList<String>()
        lateinit var b: TIRecvData
        // a removes b while the manager is telling receivers; b is then skipped and c is still
        // told.
        val a = object : TIRecvData { override fun recvData(obj: Any) { told.add("a"); TDataRecvManager.instance.removeRecver(b) } }
        b = object : TIRecvData { override fun recvData(obj: Any) { told.add("b") } }
        val c = object : TIRecvData { override fun recvData(obj: Any) { told.add("c") } }
        listOf(a, b, c).forEach { TDataRecvManager.instance.addRecver(it) }
        // The idle lets the delivery run before the receivers are removed and the order of calls
        // is checked.
        TDataRecvManager.instance.noticeView("x")
        ShadowLooper.idleMainLooper()
        listOf(a, c).forEach { TDataRecvManager.instance.removeRecver(it) }
        assertEquals(listOf("a", "c"), told)
    }
}
