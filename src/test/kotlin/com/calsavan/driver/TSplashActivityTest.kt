package com.calsavan.driver

import android.app.Activity
import android.view.MotionEvent
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.widgets.TBaseFragment
import com.calsavan.baselibs.widgets.TFloatDialogManager
import com.calsavan.driver.activity.TLoginActivity
import com.calsavan.driver.activity.TSplashActivity
import com.calsavan.driver.service.BackgroundService
import com.calsavan.driver.util.TGlobalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J1: the launcher runs its whole init, then opens the next screen after 2 s. */
@RunWith(RobolectricTestRunner::class)
class TSplashActivityTest {

    /** The dispatch stand-in answers the start's update check; the saved-login branch is in TAccountTest.logIn. */
    @Before
    fun standIn() {
        TApp.fresh()
    }

    /** Starts the launcher as the system does and returns the screen it opens after 2 s. */
    private fun start(): String? {
        val splash = Robolectric.buildActivity(TSplashActivity::class.java).setup().get()
        assertNull(shadowOf(splash).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(BackgroundService::class.java.name,
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
        val db = android.database.sqlite.SQLiteDatabase.openDatabase(TSysGlobalData.CONF_PATH + "driver.db", null, 0)
        db.rawQuery("select id, tag, txt, phone, time, bak from T_TDBNoticeMsg", null).close()
        db.close()
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun opensLoginWhenNoLoginIsSaved() {
        assertEquals(TLoginActivity::class.java.name, start())
    }

    class Page : TBaseFragment()

    /** The floating window the start builds takes a press, so a drag's moves reach it; a fragment opens with no saved state. */
    @Test
    fun baseWidgets() {
        start()
        val float = TFloatDialogManager.FloatView.getInstance(RuntimeEnvironment.getApplication())
        assertTrue(float.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        a.fragmentManager.beginTransaction().add(Page(), "page").commitNow()
        assertTrue(a.fragmentManager.findFragmentByTag("page").isAdded)
    }

    /** The device turned while the launcher is the only screen: the launcher is made again and the app goes on. */
    @Test
    fun turnedWhileAlone() {
        val splash = Robolectric.buildActivity(TSplashActivity::class.java).setup()
        assertFalse(TApp.exits { splash.recreate() })
        assertEquals(listOf(splash.get()), TGlobalData.activies)
    }
}
