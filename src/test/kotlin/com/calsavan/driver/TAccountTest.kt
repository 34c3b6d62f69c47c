package com.calsavan.driver

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.test.platform.app.InstrumentationRegistry
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.TApp.click
import com.calsavan.driver.TApp.text
import com.calsavan.driver.TApp.toast
import com.calsavan.driver.TApp.type
import com.calsavan.driver.TApp.waitFor
import com.calsavan.driver.activity.TMainActivity
import com.calsavan.driver.activity.setting.TBindCardActivity
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TGlobalData.SP_TAG
import com.eldero.youdi.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import stubs.server.DispatchCenter
import java.util.concurrent.TimeUnit

/** J2-J7, the account jobs, from the app's start against the dispatch stand-in. */
@RunWith(RobolectricTestRunner::class)
class TAccountTest {
    private lateinit var center: DispatchCenter

    @Before
    fun start() {
        center = TApp.fresh()
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    /** [button] sends the new password: the screen closes with [done] and the stand-in checks [pw] from now on; no log holds it. */
    private fun setsPassword(a: Activity, button: Int, done: String, phone: String, pw: String) {
        click(a, button)
        waitFor { a.isFinishing }
        assertEquals(done, toast())
        assertEquals(pw, center.drivers[phone]!!.password)
        assertTrue(ShadowLog.getLogs().none { it.msg.contains(pw) })
    }

    /** The dialog's button closes the app with the saved login cleared. */
    private fun logsOut() {
        val button = dialog().getButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(TApp.exits { button.performClick(); ShadowLooper.idleMainLooper() })
        assertEquals("", TTools.spGetInfo(SP_TAG.ST_SIM))
        assertEquals("", TTools.spGetInfo(SP_TAG.ST_TOKEN))
    }

    /** Login screen -> register, once the city list has come. */
    private fun openRegister(): Activity {
        val login = TApp.launch()
        click(login, R.id.btn_register)
        val reg = TApp.next(login)
        waitFor { text(reg, R.id.btn_city) == "南京" }
        return reg
    }

    /** J2: the token is kept and saved; after a restart the saved login opens main and the city URLs come again. */
    @Test
    fun logIn() {
        center.command("driver 13800000002 pw2 025")
        val login = TApp.launch()
        type(login, R.id.et_phone_number, "13800000002")
        type(login, R.id.et_pwd, "pw2")
        click(login, R.id.btn_login)
        assertTrue(TApp.next(login) is TMainActivity)
        val token = center.drivers["13800000002"]!!.token
        assertEquals(token, TGlobalData.token)
        assertEquals(token, TTools.spGetInfo(SP_TAG.ST_TOKEN))
        assertEquals("13800000002", TTools.spGetInfo(SP_TAG.ST_SIM))
        // the request's logged form and its logged address leave the password out
        assertTrue(ShadowLog.getLogs().any { it.msg == "sendData TLogin(mobilenumber='13800000002')" })
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("pw2") })

        TApp.fresh()
        assertTrue(TApp.launch() is TMainActivity)
        waitFor { TGlobalData.baseModel?.httpUrl == center.http.base + "svc/025/" }
        assertEquals(token, TGlobalData.token)
    }

    @Test
    fun logInErrors() {
        center.command("driver 13800000012 right 025")
        val login = TApp.launch()
        click(login, R.id.btn_login)
        assertEquals("手机号输入有误，请核实", toast())
        type(login, R.id.et_phone_number, "13800000012")
        type(login, R.id.et_pwd, "wrong")
        click(login, R.id.btn_login)
        waitFor { toast() == "密码错误" }
        assertNull(shadowOf(login).nextStartedActivity)
    }

    /** J3: city list, SMS code and countdown, code check, password twice, details; city 025 goes on to card binding. */
    @Test
    fun register() {
        val reg = openRegister()
        assertEquals("苏A", text(reg, R.id.tv_car_number_head))
        type(reg, R.id.et_phone_number, "13800000003")
        click(reg, R.id.btn_ver_code)
        waitFor { center.smsCodes["13800000003"] != null }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("59秒", text(reg, R.id.btn_ver_code))
        type(reg, R.id.et_ver_code, center.smsCodes["13800000003"]!!)
        reg.findViewById<CheckBox>(R.id.cb_agree_protocol).isChecked = true
        click(reg, R.id.btn_register1_next)
        waitFor { reg.findViewById<View>(R.id.layout_register2).visibility == View.VISIBLE }
        type(reg, R.id.et_set_pwd, "pw3")
        type(reg, R.id.et_confirm_pwd, "pw4")
        click(reg, R.id.btn_register2_next)
        assertEquals("两次密码输入不同，请核实", toast())
        type(reg, R.id.et_confirm_pwd, "pw3")
        click(reg, R.id.btn_register2_next)
        type(reg, R.id.et_name, "张三")
        type(reg, R.id.et_certificate, "320100")
        type(reg, R.id.et_car_number, "12345")
        click(reg, R.id.btn_register)
        waitFor { dialog() != null }
        assertEquals("注册成功", toast())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(TApp.next(reg) is TBindCardActivity)
        assertEquals("苏A12345", TGlobalData.driverInfo!!.carno)
        assertEquals("pw3", center.drivers["13800000003"]!!.password)
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("pw3") })
    }

    /** A refused code request stops the countdown; a wrong code stays on step 1; a failure does not open card binding. */
    @Test
    fun registerErrors() {
        val reg = openRegister()
        type(reg, R.id.et_phone_number, "12345")
        click(reg, R.id.btn_ver_code)
        waitFor { reg.findViewById<View>(R.id.btn_ver_code).isEnabled }
        assertEquals("手机号码格式不正确", toast())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(reg.getString(R.string.pub_btn_ver_code), text(reg, R.id.btn_ver_code))
        type(reg, R.id.et_ver_code, "000000")
        click(reg, R.id.btn_register1_next)
        waitFor { toast() == "验证码错误" }
        assertEquals(View.GONE, reg.findViewById<View>(R.id.layout_register2).visibility)
        TDataRecvManager.instance.noticeView(THttpReqError())
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(reg).nextStartedActivity)
    }

    /** J4: the agreement page of the city chosen. */
    @Test
    fun agreementPage() {
        val reg = openRegister()
        click(reg, R.id.btn_city)
        shadowOf(dialog()).clickOnItem(1)
        assertEquals("苏州", text(reg, R.id.btn_city))
        click(reg, R.id.btn_protocol)
        val web = TApp.next(reg).findViewById<WebView>(R.id.webview)
        assertEquals(center.http.base + "xy/0512", shadowOf(web).lastLoadedUrl)
    }

    /** J5: the city URLs first, then the SMS code, its check and the new password. */
    @Test
    fun resetPassword() {
        center.command("driver 13800000005 old5 025")
        val login = TApp.launch()
        click(login, R.id.btn_reset_pwd)
        val reset = TApp.next(login)
        type(reset, R.id.et_phone_number, "13800000005")
        click(reset, R.id.btn_reset_pwd)
        waitFor { TGlobalData.baseModel != null }
        click(reset, R.id.btn_ver_code)
        waitFor { center.smsCodes["13800000005"] != null }
        type(reset, R.id.et_ver_code, center.smsCodes["13800000005"]!!)
        type(reset, R.id.et_new_pwd, "new5")
        setsPassword(reset, R.id.btn_reset_pwd, "重置密码成功", "13800000005", "new5")
    }

    /** J6: settings -> change password. */
    @Test
    fun changePassword() {
        val settings = TApp.settings(center, "13800000006", "old6")
        click(settings, R.id.btn_change_pwd)
        val upd = TApp.next(settings)
        type(upd, R.id.et_old_pwd, "old6")
        type(upd, R.id.et_new_pwd, "new6")
        type(upd, R.id.et_confirm_pwd, "new6")
        setsPassword(upd, R.id.btn_change_pwd, "设置成功", "13800000006", "new6")
        assertTrue(ShadowLog.getLogs().any { it.msg == "sendData TUpdPwd(mobilenumber='13800000006')" })
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("old6") })
    }

    /** J7: settings -> log out, confirmed: the saved login is cleared and the app closes. */
    @Test
    fun logOut() {
        val settings = TApp.settings(center, "13800000007", "pw7")
        click(settings, R.id.btn_exit)
        logsOut()
        assertTrue(settings.isFinishing)
    }

    /**
     * J7: logged in elsewhere, the next answer is the session-expired text: the dialog's button logs out. Back on
     * the main screen, the next one shows there.
     */
    @Test
    fun expiredSession() {
        val main = TApp.loggedIn(center, "13800000008", "pw8")
        center.signIn(center.drivers["13800000008"]!!)
        click(main, R.id.btn_left)
        val page = TApp.next(main)
        // the page's loading dialog is an AlertDialog too: wait for the one that is not
        fun expired() = dialog()?.let { it.isShowing && it !is ProgressDialog } == true
        waitFor { expired() }
        assertEquals("您的账号在其他地方登录，请重新登录", shadowOf(dialog()).title)
        dialog().dismiss()
        page.finish()
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        TApp.pull(main, R.id.srl_order)
        waitFor { expired() }
        assertSame(main, (dialog().context as ContextWrapper).baseContext)
        logsOut()
    }
}
