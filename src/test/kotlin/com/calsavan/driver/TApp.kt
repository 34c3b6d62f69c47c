package com.calsavan.driver

import android.app.Activity
import android.content.Context
import android.speech.tts.TextToSpeech
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.amap.api.navi.AMapNavi
import com.calsavan.driver.activity.TSplashActivity
import com.calsavan.driver.cal.TCalPriceManager
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.logic.update.TAppUpdate
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TPopCenterMessageUtil
import com.calsavan.driver.util.TTSController
import com.eldero.youdi.driver.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.server.DispatchCenter
import java.security.Permission
import java.util.concurrent.TimeUnit

/** Drives the app as its user does, with the dispatch stand-in on loopback. */
object TApp {

    /**
     * The stand-in (started once per sandbox, no app release published, no phone linked) and a process
     * that has not run yet: no globals or singletons left from another test.
     */
    fun fresh(): DispatchCenter {
        TGlobalData.baseModel = null
        TGlobalData.driverInfo = null
        TGlobalData.driverCode = ""
        TGlobalData.token = ""
        TGlobalData.sim = ""
        TGlobalData.isVoice = true
        TGlobalData.isVibrate = false
        TGlobalData.isRecvPre = false
        TGlobalData.isRecvDj = false
        TGlobalData.velType = TEnums.VELTYPE.NORMAL
        // a fare meter left running stops and hears no more answers
        (TCalPriceManager::class.java.getDeclaredField("ins").apply { isAccessible = true }.get(null) as TCalPriceManager?)?.let {
            it.isCalculating = false
            TDataRecvManager.instance.removeRecver(it)
        }
        listOf(TMapUtil::class.java, TAppUpdate::class.java, TCalPriceManager::class.java, TTSController::class.java)
                .forEach { it.getDeclaredField("ins").apply { isAccessible = true }.set(null, null) }
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy()
        TPopCenterMessageUtil.instance.destory()
        TGlobalData.activies.forEach { TDataRecvManager.instance.removeRecver(it as TIRecvData) }
        TGlobalData.activies.clear()
        return DispatchCenter.start().also { it.appVersionCode = 0; it.links.clear() }
    }

    /** Starts the launcher and returns the screen it opens after 2 s, by which time [ready] holds. */
    fun launch(ready: () -> Boolean = { true }): Activity {
        val splash = Robolectric.buildActivity(TSplashActivity::class.java).setup().get()
        waitFor(ready)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return next(splash)
    }

    /**
     * A driver of the stand-in ([profile]: the driver command's further words) whose login is saved on the device:
     * the launcher opens the main screen.
     */
    fun loggedIn(center: DispatchCenter, phone: String, password: String, profile: String = ""): Activity {
        center.command("driver $phone $password 025 $profile")
        save(TGlobalData.SP_TAG.ST_SIM, phone)
        save(TGlobalData.SP_TAG.ST_TOKEN, center.signIn(center.drivers[phone]!!))
        // the query server answers within the launcher's 2 s, so the main screen's first requests go out
        return launch { TGlobalData.baseModel != null }
    }

    fun save(key: String, value: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("NJTY", Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

    /** The driver was on duty when the app last ran: the main screen brings the link up by itself. */
    fun onDuty(center: DispatchCenter, phone: String): Activity {
        save(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, "true")
        val main = loggedIn(center, phone, "pw")
        waitFor { connected(center, phone) }
        return main
    }

    fun connected(center: DispatchCenter, phone: String) = center.links[phone]?.signedIn == true &&
            TUdpManager.getInstance().connState == TEnums.TCONN_STATE.CONNECTED

    /** The main list's rows: order id to state. */
    fun rows(main: Activity): List<Pair<Int, Int>> {
        val adapter = main.findViewById<ListView>(R.id.lv_order).adapter
        return (0 until adapter.count).map { (adapter.getItem(it) as TOrdersItem).let { o -> o.orderid to o.orderstate } }
    }

    /** Main -> settings. */
    fun settings(center: DispatchCenter, phone: String, password: String): Activity {
        val main = loggedIn(center, phone, password)
        click(main, R.id.btn_right)
        return next(main)
    }

    /** Starts the app screen [from] opened last (intents to system screens are skipped). */
    fun next(from: Activity): Activity {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        if (intent.component == null) return next(from)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The app's text-to-speech engine and the last text it spoke. */
    fun tts() = shadowOf(ReflectionHelpers.getField<TextToSpeech>(TTSController.getInstance(), "tts"))

    fun spoken(): String? = tts().lastSpokenText

    /** Pulls the list [id] down: its refresh listener runs. */
    fun pull(a: Activity, id: Int) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(a.findViewById(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Runs the main looper until [done] holds; the app's HTTP answers come back on worker threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs [block], in which the app calls System.exit; the test JVM stays alive. */
    fun exits(block: () -> Unit): Boolean {
        val sm = object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        }
        System.setSecurityManager(sm)
        try {
            block()
            return false
        } catch (e: SecurityException) {
            return true
        } finally {
            System.setSecurityManager(null)
        }
    }
}
