package com.calsavan.driver

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.calsavan.driver.TApp.click
import com.calsavan.driver.TApp.spoken
import com.calsavan.driver.TApp.text
import com.calsavan.driver.TApp.toast
import com.calsavan.driver.TApp.waitFor
import com.calsavan.driver.dialog.TGetDeliveryOrderDialog
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.http.server.item.TOrdersItem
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import stubs.server.DispatchCenter
import java.util.concurrent.TimeUnit

/** J17-J19: parcel offers, my parcels and the parcel detail, against the dispatch stand-in; the driver is at 32.04,118.78. */
@RunWith(RobolectricTestRunner::class)
class TParcelTest {
    private lateinit var center: DispatchCenter

    @Before
    fun start() {
        center = TApp.fresh()
        center.links.clear()
        TMapUtil.instance.lat = 32.04
        TMapUtil.instance.lon = 118.78
    }

    @After
    fun stop() = TUdpManager.getInstance().destory()

    /**
     * A new parcel from 新街口 (32.05,118.79) to 南京站 (32.09,118.80), check code 4321, offered to the drivers on duty;
     * then given to [phone] at [state] if one is named.
     */
    private fun pack(id: Int, phone: String = "", state: Int = 0) {
        center.command("pack $id 书 2kg 12.5 1 4321 张三 13900000001 新街口 32.05,118.79 李四 13900000002 南京站 32.09,118.80")
        if (phone.isNotEmpty()) center.command("parcel $id $phone $state")
    }

    private fun parcel(id: Int) = center.parcels.first { it.item.orderid == id }

    /** Logged in, the toggle on, the link up and the position sent; the main list shows the driver's [parcels]. */
    private fun onDuty(phone: String, parcels: Int = 0): Activity {
        val main = TApp.loggedIn(center, phone, "pw")
        click(main, R.id.tb_receive_order)
        waitFor { center.links[phone]?.lat ?: 0.0 != 0.0 && main.findViewById<ListView>(R.id.lv_order).adapter.count == parcels }
        return main
    }

    /** The parcel detail of the list's [row] (main screen or my parcels), once its answer is shown. */
    private fun detail(list: Activity, row: Int): Activity {
        list.findViewById<ListView>(R.id.lv_order).performItemClick(null, row, 0)
        val detail = TApp.next(list)
        waitFor { text(detail, R.id.tvAdod_packName) == "书" }
        return detail
    }

    /** What the navigation speaks for a route from the driver to [lat],[lon]. */
    private fun route(lat: Double, lon: Double): String {
        val metres = FloatArray(1)
        Location.distanceBetween(32.04, 118.78, lat, lon, metres)
        return "前方直行${Math.round(metres[0])}米到达目的地"
    }

    /** The number the screen [a] dialled last. */
    private fun called(a: Activity): String {
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, intent.action)
        return intent.data.toString()
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /** The detail's right button ("完成"), the code typed, confirmed. */
    private fun finish(detail: Activity, code: String) {
        click(detail, R.id.btn_right)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(confirm).view as EditText).setText(code)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** J17: the offer shows price, addresses and distance, counts down and is spoken; grab takes the parcel; close and timeout dismiss. */
    @Test
    fun offer() {
        val phone = "13800000170"
        val main = onDuty(phone)
        pack(1701)
        waitFor { dialog() is TGetDeliveryOrderDialog }
        val d = dialog()!!
        assertEquals(listOf("12.5元", "新街口", "南京站", "距您 : 1.5公里"),
                listOf(R.id.tv_price, R.id.tv_address_from, R.id.tv_address_to, R.id.tvDgdo_dis).map { text(d, it) })
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertTrue(text(d, R.id.tv_grab_order_count_down_time) in setOf("19秒", "20秒")) // whole seconds left, rounded down
        assertEquals("有一个包裹在新街口,运费：12.5元", spoken())
        d.findViewById<View>(R.id.btn_grab_order).performClick()
        assertFalse(d.isShowing)
        waitFor { parcel(1701).driver == phone }
        assertEquals(5, parcel(1701).item.orderstate)
        val list = main.findViewById<ListView>(R.id.lv_order)
        waitFor { list.adapter.count == 1 && (list.adapter.getItem(0) as TOrdersItem).orderid == 1701 }

        pack(1702)
        waitFor { dialog() is TGetDeliveryOrderDialog }
        dialog()!!.findViewById<View>(R.id.btn_close).performClick()
        assertEquals(null, dialog())
        pack(1703)
        waitFor { dialog() is TGetDeliveryOrderDialog }
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(null, dialog())
        assertEquals(listOf("", ""), listOf(1702, 1703).map { parcel(it).driver })
    }

    /** J17: an offer that comes while another is shown is not shown, and its 30 s running out closes and silences nothing. */
    @Test
    fun offerWhileAnotherIsShown() {
        onDuty("13800000171")
        pack(1711)
        waitFor { dialog() is TGetDeliveryOrderDialog }
        val first = dialog()!!
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        pack(1712)
        waitFor { ShadowLog.getLogs().any { it.msg.contains("不显示") } }
        assertEquals(first, dialog())
        first.findViewById<View>(R.id.btn_close).performClick()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        pack(1713)
        waitFor { dialog() is TGetDeliveryOrderDialog }
        val third = dialog()!!
        ShadowLooper.idleMainLooper(27, TimeUnit.SECONDS) // 1712's 30 s are over, 1713's not
        assertTrue(third.isShowing)
        assertFalse(TApp.tts().isStopped)
        third.findViewById<View>(R.id.btn_close).performClick()
    }

    /** J18: Settings -> my parcels: the driver's rows; the icons call the sender and the receiver; the agreement page; a row opens the detail. */
    @Test
    fun myParcels() {
        val phone = "13800000180"
        pack(1801, phone, 5)
        pack(1802, phone, 8)
        pack(1803)
        val settings = TApp.settings(center, phone, "pw")
        click(settings, R.id.btn_my_pack)
        val packs = TApp.next(settings)
        val list = packs.findViewById<ListView>(R.id.lv_order)
        waitFor { list.adapter?.count == 2 }
        val row = list.adapter.getView(0, null, list)
        assertEquals(listOf("书", "新街口", "南京站", "抢单成功"), listOf(R.id.tvIdo_objName, R.id.tvIdo_recvAddr, R.id.tvIdo_sendAddr, R.id.tvIdo_state)
                .map { row.findViewById<TextView>(it).text.toString() })
        row.findViewById<View>(R.id.ivIdo_recvPhone).performClick()
        assertEquals("tel:13900000001", called(packs))
        row.findViewById<View>(R.id.ivIdo_sendPhone).performClick()
        assertEquals("tel:13900000002", called(packs))

        click(packs, R.id.btn_right)
        val web = TApp.next(packs).findViewById<WebView>(R.id.webview)
        assertEquals(center.http.base + "proto.html?phone=$phone", shadowOf(web).lastLoadedUrl)
        assertEquals("抢单成功", text(detail(packs, 0), R.id.tv_title))
    }

    /**
     * J19: a grabbed parcel's detail, its calls and the route to the pickup; receiving it sends the position
     * (scaled, not whole degrees) and routes to the destination; the receiver's code finishes it, the rating shows.
     */
    @Test
    fun parcelDetail() {
        val phone = "13800000190"
        pack(1901, phone, 5)
        val detail = detail(onDuty(phone, 1), 0)
        assertEquals("抢单成功", text(detail, R.id.tv_title))
        assertEquals(listOf("张三", "新街口", "李四", "南京站", "书", "2kg", "12.5元 ", "2小时内到货"),
                listOf(R.id.tvAdod_srcName, R.id.tvAdod_srcAddr, R.id.tvAdod_objName, R.id.tvAdod_objAddr, R.id.tvAdod_packName,
                        R.id.tvAdod_packWeight, R.id.tvAdod_packPrice, R.id.tvAdod_packType).map { text(detail, it) })
        assertEquals("收货", text(detail, R.id.btn_right))
        assertTrue(visible(detail, R.id.btn_right1) && visible(detail, R.id.llAdod_map) && !visible(detail, R.id.llAdod_star))
        waitFor { spoken() == route(32.05, 118.79) }
        click(detail, R.id.ivAdod_srcPhone)
        assertEquals("tel:13900000001", called(detail))
        click(detail, R.id.ivAdod_objPhone)
        assertEquals("tel:13900000002", called(detail))

        click(detail, R.id.btn_right)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { parcel(1901).item.orderstate == 14 }
        assertEquals(32.04, parcel(1901).pickLat, 1e-5)
        assertEquals(118.78, parcel(1901).pickLon, 1e-5)
        waitFor { text(detail, R.id.tv_title) == "正在运送货物" }
        assertEquals("完成", text(detail, R.id.btn_right))
        assertFalse(visible(detail, R.id.btn_right1))
        waitFor { spoken() == route(32.09, 118.80) }

        center.ratings[1901] = 2
        finish(detail, "4321")
        waitFor { toast() == "包裹已经送到" }
        waitFor { text(detail, R.id.tv_title) == "订单完成" }
        assertTrue(visible(detail, R.id.llAdod_star) && !visible(detail, R.id.llAdod_map) && !visible(detail, R.id.btn_right))
        assertEquals(listOf(R.drawable.order_detail_evaluate_good_star, R.drawable.order_detail_evaluate_good_star, R.drawable.order_detail_evaluate_bad_star),
                listOf(R.id.iv_evaluate_star1, R.id.iv_evaluate_star2, R.id.iv_evaluate_star3)
                        .map { shadowOf(detail.findViewById<ImageView>(it).drawable).createdFromResId })
    }

    /** J19's refusals and cancel: an empty code is not sent, a wrong one is refused by the center; a cancel goes with the reason picked. */
    @Test
    fun codeAndCancel() {
        val phone = "13800000191"
        pack(1911, phone, 14)
        pack(1912, phone, 5)
        val main = onDuty(phone, 2)
        val carrying = detail(main, 0)
        assertEquals("完成", text(carrying, R.id.btn_right))
        finish(carrying, "")
        waitFor { toast() == "验证码不可为空" }
        finish(carrying, "1234")
        waitFor { toast() == "请检查您的校验码" }
        assertEquals(14, parcel(1911).item.orderstate)

        val grabbed = detail(main, 1)
        click(grabbed, R.id.btn_right1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { parcel(1912).item.orderstate == 7 }
        assertEquals(1, parcel(1912).reason)
        waitFor { text(grabbed, R.id.tv_title) == "司机取消订单" }
    }
}
