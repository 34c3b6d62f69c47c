package com.calsavan.driver

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import com.calsavan.driver.activity.TSplashActivity
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.util.TGlobalData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.DispatchCenter
import java.security.Permission
import java.util.concurrent.TimeUnit

/** Drives the app as its user does, with the dispatch stand-in on loopback. */
object TApp {

    /** The stand-in (started once per sandbox) and a process that has not run yet: no globals left from another test. */
    fun fresh(): DispatchCenter {
        TGlobalData.baseModel = null
        TGlobalData.driverInfo = null
        TGlobalData.token = ""
        TGlobalData.sim = ""
        TGlobalData.activies.forEach { TDataRecvManager.instance.removeRecver(it as TIRecvData) }
        TGlobalData.activies.clear()
        return DispatchCenter.start()
    }

    /** Starts the launcher and returns the screen it opens after 2 s. */
    fun launch(): Activity {
        val splash = Robolectric.buildActivity(TSplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return next(splash)
    }

    /** A driver of the stand-in whose login is saved on the device: the launcher opens the main screen. */
    fun loggedIn(center: DispatchCenter, phone: String, password: String): Activity {
        center.command("driver $phone $password 025")
        RuntimeEnvironment.getApplication().getSharedPreferences("NJTY", Context.MODE_PRIVATE).edit()
                .putString(TGlobalData.SP_TAG.ST_SIM, phone)
                .putString(TGlobalData.SP_TAG.ST_TOKEN, center.signIn(center.drivers[phone]!!)).commit()
        val main = launch()
        waitFor { TGlobalData.baseModel != null }
        return main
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
