/*
 * Covers the driver's page and the settings screens end to end against DispatchCenter. It checks
 * profile and order figures, card binding, card balance and records, the order history, saved
 * switches, the about screen's city-code override, the update download and the share sheet. Each
 * test starts from a fresh center, reaches its screen through TApp helpers, seeds the center with
 * commands, and waits for the screen to show the server's answer. myPage waits for the main
 * screen's own profile answer before running setup, so changes made in setup are seen only by the
 * page's own query.
 */
package com.calsavan.driver

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.driver.TApp.click
import com.calsavan.driver.TApp.pull
import com.calsavan.driver.TApp.text
import com.calsavan.driver.TApp.toast
import com.calsavan.driver.TApp.type
import com.calsavan.driver.TApp.waitFor
import com.calsavan.driver.activity.order.TOrder3Activity
import com.calsavan.driver.activity.setting.TBindCardActivity
import com.calsavan.driver.activity.setting.TShowDriverCardInfoActivity
import com.calsavan.driver.dialog.CustomDialog
import com.calsavan.driver.model.http.server.TGetDriverCardPayRecordRes.Rescontentlist
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.eldero.youdi.driver.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.DispatchCenter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** J20-J27, my page and settings, from the app's start against the dispatch stand-in. */
@RunWith(RobolectricTestRunner::class)
class TMeTest {
    private lateinit var center: DispatchCenter

    @Before
    fun start() {
        center = TApp.fresh()
    }

    /**
     * -1 tells a list with no adapter apart from an empty one.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<ListView>(id).adapter?.count ?: -1

    /** A driver of city 025 with an ID number, logged in, then [setup], then on his page once its answer is shown. */
    private fun myPage(phone: String, setup: () -> Unit = {}): Activity {
        // The profile string gives name, driver code and plate, plus an ID number that the card
        // commands refer to.
        val main = TApp.loggedIn(center, phone, "pw", "李四 320100 苏A12345 ID$phone")
        // main's own answer, from before [setup], is in: it would reach the page too
        waitFor { TGlobalData.driverCode == "320100" }
        setup()
        click(main, R.id.btn_left)
        val my = TApp.next(main)
        waitFor { text(my, R.id.tv_name) == "李四" }
        return my
    }

    /** J20: profile, counts, praise rate and the finished orders; a refresh shows new ones; no card -> binding. */
    @Test
    fun myPage() {
        val my = myPage("13800000020") {
            TGlobalData.driverInfo = null // as when main's query went out before the city URLs had come
            center.command("finished 13800000020 2001 8 2024-05-01 08:00:00 新街口 南京站 3")
            center.command("finished 13800000020 2002 8 2024-05-02 09:00:00 夫子庙 南京南站 2")
            center.command("finished 13800000020 2003 7 2024-05-03 10:00:00 鼓楼 河西")
        }
        assertEquals("苏A12345", text(my, R.id.tv_license))
        assertEquals("320100", text(my, R.id.tv_certificate))
        // Only the two state-8 orders count as finished. Their ratings 3 and 2 give 1 of 2 =
        // 50.00%, and the state-7 order is the one counted as missed.
        assertEquals("2", text(my, R.id.tv_order_number))
        assertEquals("50.00%", text(my, R.id.tv_praise_rate))
        assertEquals("1", text(my, R.id.tv_miss_number))
        assertEquals(2, rows(my, R.id.lv_order))
        center.command("finished 13800000020 2004 8 2024-05-04 11:00:00 新街口 禄口机场 3")
        pull(my, R.id.srl_order)
        waitFor { text(my, R.id.tv_order_number) == "3" }
        assertEquals(3, rows(my, R.id.lv_order))
        // Adding another rating 3 gives 2 of 3 = 66.67%.
        assertEquals("66.67%", text(my, R.id.tv_praise_rate))
        click(my, R.id.ll_smk)
        // Without a bound card the card row opens the binding screen.
        assertTrue(TApp.next(my) is TBindCardActivity)
    }

    /** J21: a failed request shows "连接失败"; a refused number shows the server's msg; the card bound shows the red envelope, whose tap leads on. */
    @Test
    fun bindCard() {
        // The center knows a card tied to this driver's ID number; nothing is bound yet.
        center.command("card 0000000000012345 ID13800000021")
        val my = myPage("13800000021")
        click(my, R.id.ll_smk)
        val bind = TApp.next(my)
        type(bind, R.id.et_bind_card_number, "54321")
        val url = TGlobalData.baseModel!!.httpUrl
        TGlobalData.baseModel!!.httpUrl = center.http.base + "apk/" // answers 404
        click(bind, R.id.btn_bind_card_submit)
        waitFor { toast() == "连接失败" }
        // With the URL restored, 54321 does not match the card, so the server's refusal text is
        // toasted.
        TGlobalData.baseModel!!.httpUrl = url
        click(bind, R.id.btn_bind_card_submit)
        waitFor { toast() == "卡号不存在" }
        // With 12345 the binding succeeds, and the center stores the full card number for the
        // driver.
        type(bind, R.id.et_bind_card_number, "12345")
        click(bind, R.id.btn_bind_card_submit)
        waitFor { ShadowDialog.getLatestDialog() !is AlertDialog }
        val envelope = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals("0000000000012345", center.drivers["13800000021"]!!.jykh)
        val w = TSysGlobalData.ScreenInfo.screenWidth
        val h = TSysGlobalData.ScreenInfo.screenHeight
        // Touch point: half the screen width, 30% of its height.
        envelope.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.5f, h * 0.3f, 0))
        assertEquals("领取成功", toast())
        assertTrue(bind.isFinishing)
    }

    /** J22: balance, records by type and month, paged on scroll, pull to refresh; a month before 2017 is refused. */
    @Test
    fun cardInfo() {
        val month = SimpleDateFormat("yyyy-MM").format(Date())
        center.command("card 0000000000022222 ID13800000022")
        // Twelve type-6 records of 10.00 and one type-7 record of 20.50 give the balance 120.00 −
        // 20.50 = 99.50.
        for (day in 10..21) center.command("cardrec 0000000000022222 6 $month-$day 08:00:00 10.00 充值点")
        center.command("cardrec 0000000000022222 7 $month-02 09:00:00 20.50 加油站")
        // The card is bound only after main's answer, so just the page's own query sees it.
        val my = myPage("13800000022") { center.drivers["13800000022"]!!.jykh = "0000000000022222" }
        click(my, R.id.ll_smk)
        val card = TApp.next(my)
        assertTrue(card is TShowDriverCardInfoActivity)
        // The first page shows 10 of the 12 type-6 records.
        waitFor { rows(card, R.id.lv_msg) == 10 }
        assertEquals("卡账户余额：99.50 元", text(card, R.id.tvAsdci_cardMoney))
        val list = card.findViewById<ListView>(R.id.lv_msg)
        list.setSelection(9)
        waitFor { list.lastVisiblePosition == 9 }
        // The listener is read from AbsListView's private field and told the scroll went idle at
        // the last row, which loads the second page.
        val scroll = AbsListView::class.java.getDeclaredField("mOnScrollListener").apply { isAccessible = true }
        (scroll.get(list) as AbsListView.OnScrollListener).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        waitFor { rows(card, R.id.lv_msg) == 12 }
        // Newest first, so the last of the 12 rows is the earliest record, day 10.
        assertEquals("$month-10 08:00:00", (list.adapter.getItem(11) as Rescontentlist).TRANSTIME)

        click(card, R.id.btAsdci_payType)
        // Item 1 of the type dialog lists the single type-7 record.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitFor { rows(card, R.id.lv_msg) == 1 }
        assertEquals("20.50", (list.adapter.getItem(0) as Rescontentlist).TRANSAMT)
        center.command("cardrec 0000000000022222 7 $month-03 09:00:00 5.00 停车场")
        // The pull reloads with the type filter kept, adding the new type-7 record.
        pull(card, R.id.sw_msg)
        waitFor { rows(card, R.id.lv_msg) == 2 }

        click(card, R.id.btAsdci_payTime)
        val picker = ShadowAlertDialog.getLatestAlertDialog() as DatePickerDialog
        // Month 11 is December, since months count from zero. The button still shows the chosen
        // month while the query is refused and the list emptied.
        picker.updateDate(2016, 11, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("查询时间不得小于2017年", toast())
        assertEquals("交易时间：201612", text(card, R.id.btAsdci_payTime))
        assertEquals(0, list.count)
    }

    /** J23: the driver's orders, newest first; a tap on a done order opens its screen; a refresh shows new ones. */
    @Test
    fun myOrders() {
        val settings = TApp.settings(center, "13800000023", "pw")
        center.command("finished 13800000023 2301 8 2024-05-01 08:00:00 新街口 南京站")
        center.command("finished 13800000023 2302 7 2024-05-02 09:00:00 夫子庙 南京南站")
        click(settings, R.id.btn_my_order)
        val orders = TApp.next(settings)
        waitFor { rows(orders, R.id.lv_order) == 2 }
        val list = orders.findViewById<ListView>(R.id.lv_order)
        // Newest first, so row 1 is 2301, a state-8 order, which opens TOrder3Activity.
        list.performItemClick(null, 1, 0)
        val intent = shadowOf(orders).nextStartedActivity
        assertEquals(TOrder3Activity::class.java.name, intent.component!!.className)
        assertEquals(2301, (intent.getSerializableExtra(TOrdersItem.ORDER_ITEM) as TOrdersItem).orderid)
        center.command("finished 13800000023 2303 8 2024-05-03 10:00:00 鼓楼 河西")
        pull(orders, R.id.srl_order)
        waitFor { rows(orders, R.id.lv_order) == 3 }
        // After the pull the newest order, 2303, is first.
        assertEquals(2303, (list.adapter.getItem(0) as TOrdersItem).orderid)
    }

    /** J24: the switches are saved and read back at the next start. */
    @Test
    fun switches() {
        val settings = TApp.settings(center, "13800000024", "pw")
        click(settings, R.id.btn_switchers)
        val sw = TApp.next(settings)
        val ids = intArrayOf(R.id.tb_voice, R.id.tb_vibrate, R.id.tb_appointment, R.id.tb_designated)
        // Only voice is on by default.
        assertArrayEquals(booleanArrayOf(true, false, false, false), switched(sw, ids))
        // Each switch is flipped once, then saved.
        ids.forEach { click(sw, it) }
        click(sw, R.id.btn_save_switchers)
        assertEquals("设置成功", toast())
        assertTrue(sw.isFinishing)

        // After a fresh center and a new launch, the flipped values are expected back in
        // TGlobalData.
        TApp.fresh()
        TApp.launch()
        assertArrayEquals(booleanArrayOf(false, true, true, true),
                booleanArrayOf(TGlobalData.isVoice, TGlobalData.isVibrate, TGlobalData.isRecvPre, TGlobalData.isRecvDj))
    }

    private fun switched(a: Activity, ids: IntArray) = BooleanArray(ids.size) { a.findViewById<CompoundButton>(ids[it]).isChecked }

    /** J25: the version line; five quick taps open the city-code override, which later fixes do not change. */
    @Test
    fun about() {
        val settings = TApp.settings(center, "13800000025", "pw")
        click(settings, R.id.btn_about)
        val about = TApp.next(settings)
        assertEquals("版本号：1.48(28)", text(about, R.id.tv_about_version))
        repeat(5) { click(about, R.id.btn_modifyCityCode) }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("强行修改区号", shadowOf(dialog).title)
        (shadowOf(dialog).view as EditText).setText("0512")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val fix = AMapLocation("gps")
        fix.latitude = 32.04
        fix.longitude = 118.78
        fix.cityCode = "025"
        // The fix goes straight to TMapUtil's listener. Its city code 025 must not replace the
        // override, though the position is still taken.
        TMapUtil.instance.aMapLocationListener.onLocationChanged(fix)
        assertEquals("0512", TMapUtil.instance.cityCode)
        assertTrue(TMapUtil.instance.hasLocation())
    }

    /** J26: no newer version -> "latest"; a release -> dialog, download with progress notification, install intent. */
    @Test
    fun update() {
        val settings = TApp.settings(center, "13800000026", "pw")
        click(settings, R.id.btn_update)
        // Before any release the center reports no newer version.
        waitFor { toast() == "您的程序已经是最新版本" }
        // Version code 29 and name 1.49 with its notes, which the dialog text shows.
        center.command("release 29 1.49 修复若干问题")
        click(settings, R.id.btn_update)
        waitFor { ShadowDialog.getLatestDialog() is CustomDialog }
        val dialog = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("版本:1.49\r\n更新内容:\r\n修复若干问题\r\n", (dialog.getChildAt(1) as TextView).text.toString())
        // Child 2 of the dialog's content is the button that starts the download.
        dialog.getChildAt(2).performClick()
        assertEquals("正在下载，请在通知栏查看", toast())
        val notices = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // A progress notification appears while downloading and is gone once the install intent is
        // out.
        waitFor { notices.allNotifications.isNotEmpty() }
        waitFor { shadowOf(settings).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(settings).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file handed to the installer holds exactly the bytes the center serves for version
        // 29.
        assertArrayEquals(center.http.apk(29), File(install.data!!.path!!).readBytes())
        assertTrue(notices.allNotifications.isEmpty())
    }

    /** J27: the share sheet carries the city's title, text and link. */
    @Test
    fun share() {
        val settings = TApp.settings(center, "13800000027", "pw")
        click(settings, R.id.btn_share)
        // The chooser intent wraps the share intent as EXTRA_INTENT.
        val sent = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("南京司机招募", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text is the subject, a newline, and the center's base URL followed by xy/ and the
        // city code.
        assertEquals("南京司机招募\n" + center.http.base + "xy/025", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** J27: a saved login the service no longer knows has no city data: the driver is told to log in again. */
    @Test
    fun shareWithoutCityData() {
        // A saved SIM and an old token make the app start logged in, with a sign-in the center
        // does not know.
        RuntimeEnvironment.getApplication().getSharedPreferences("NJTY", Context.MODE_PRIVATE).edit()
                .putString(TGlobalData.SP_TAG.ST_SIM, "13800000028").putString(TGlobalData.SP_TAG.ST_TOKEN, "old").commit()
        val main = TApp.launch()
        click(main, R.id.btn_right)
        val settings = TApp.next(main)
        click(settings, R.id.btn_share)
        assertEquals("无法获取分享信息，请重新登录", toast())
        // No chooser was started.
        assertFalse(shadowOf(settings).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER)
    }
}
