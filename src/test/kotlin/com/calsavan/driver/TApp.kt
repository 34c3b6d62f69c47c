package com.calsavan.driver

import android.app.Activity
import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calsavan.driver.activity.TSplashActivity
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.logic.update.TAppUpdate
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.eldero.youdi.driver.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.DispatchCenter
import java.security.Permission
import java.util.concurrent.TimeUnit

/** Drives the app as its user does, with the dispatch stand-in on loopback. */
object TApp {

    /**
     * The stand-in (started once per sandbox, no app release published) and a process that has not run yet: no
     * globals or singletons left from another test.
     */
    fun fresh(): DispatchCenter {
        TGlobalData.baseModel = null
        TGlobalData.driverInfo = null
        TGlobalData.token = ""
        TGlobalData.sim = ""
        TGlobalData.isVoice = true
        TGlobalData.isVibrate = false
        TGlobalData.isRecvPre = false
        TGlobalData.isRecvDj = false
        listOf(TMapUtil::class.java, TAppUpdate::class.java).forEach { it.getDeclaredField("ins").apply { isAccessible = true }.set(null, null) }
        TGlobalData.activies.forEach { TDataRecvManager.instance.removeRecver(it as TIRecvData) }
        TGlobalData.activies.clear()
        return DispatchCenter.start().also { it.appVersionCode = 0 }
    }

    /** Starts the launcher and returns the screen it opens after 2 s. */
    fun launch(): Activity {
        val splash = Robolectric.buildActivity(TSplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return next(splash)
    }

    /**
     * A driver of the stand-in ([profile]: the driver command's further words) whose login is saved on the device:
     * the launcher opens the main screen.
     */
    fun loggedIn(center: DispatchCenter, phone: String, password: String, profile: String = ""): Activity {
        center.command("driver $phone $password 025 $profile")
        RuntimeEnvironment.getApplication().getSharedPreferences("NJTY", Context.MODE_PRIVATE).edit()
                .putString(TGlobalData.SP_TAG.ST_SIM, phone)
                .putString(TGlobalData.SP_TAG.ST_TOKEN, center.signIn(center.drivers[phone]!!)).commit()
        val main = launch()
        waitFor { TGlobalData.baseModel != null }
        return main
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
