/*
 * Drives BackgroundService, started by the splash screen, with simulated GPS fixes. It checks what
 * TMapUtil keeps: position, bearing, speed, city, and whether the last move passed its minimum
 * distance. Each test first resets the TMapUtil singleton, then builds the service from the start
 * intent the splash screen sent. fix advances the looper past the client's request interval before
 * delivering a location, so the client is listening when it arrives.
 */
package com.calsavan.driver

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import com.calsavan.driver.activity.TSplashActivity
import com.calsavan.driver.logic.http.TSignTo
import com.calsavan.driver.logic.udp.TSendHertThread
import com.calsavan.driver.model.http.client.TGetDriverInfo
import com.calsavan.driver.service.BackgroundService
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** J28: the background service's location client feeds TMapUtil. */
@RunWith(RobolectricTestRunner::class)
class TLocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var map: TMapUtil

    /** A fresh TMapUtil (it is a process singleton), then the launcher and the service it asks for. */
    @Before
    fun start() {
        // Clearing the static instance field makes TMapUtil.instance build a new object, so no fix
        // carries over from another test.
        TMapUtil::class.java.getDeclaredField("ins").apply { isAccessible = true }.set(null, null)
        map = TMapUtil.instance
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildActivity(TSplashActivity::class.java).setup()
    }

    private fun service(): ServiceController<BackgroundService> =
            Robolectric.buildService(BackgroundService::class.java, shadowOf(app).nextStartedService).create()

    private fun fix(lat: Double, lon: Double, city: String? = null) {
        val l = Location(LocationManager.GPS_PROVIDER)
        l.latitude = lat; l.longitude = lon; l.bearing = 90f; l.speed = 12f
        if (city != null) l.extras = Bundle().apply { putString("citycode", city); putString("city", "南京") }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // the client asks for a fix every 2 s
        // Stamped after the idle, so the fix's time matches the advanced clock.
        l.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(lm).simulateLocation(l)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun serviceFeedsFixesUntilStopped() {
        val service = service()
        assertFalse(map.hasLocation())
        fix(32.5, 118.75, "025")
        assertTrue(map.hasLocation())
        assertEquals(32.5, map.lat, 0.0); assertEquals(118.75, map.lon, 0.0)
        assertEquals(90f, map.direction); assertEquals(12f, map.speed)
        assertTrue(map.overMinDis)
        assertEquals("025", map.cityCode); assertEquals("南京", map.cityName)
        // The sign-in action string ends with the city code taken from the fix.
        assertTrue(TSignTo(TGetDriverInfo()).getSignAction(TGetDriverInfo()).endsWith("&ac=025"))
        // a tick of the heartbeat thread: its position message (0x0200 = 512) carries the fix, scaled by 600000
        TGlobalData.sim = "13800000001"
        ShadowLog.clear()
        Thread { TSendHertThread().apply { i = 1 }.doFunc() }.apply { start(); join() }
        // 32.5 × 600000 = 19500000 and 118.75 × 600000 = 71250000; speed and bearing go out
        // unscaled.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("latitude=19500000, longitude=71250000, speed=12, direction=90")
                && it.msg.contains("msgId=512") })
        service.destroy()
        // After destroy the service no longer delivers fixes, so the earlier latitude stays.
        fix(31.0, 117.0)
        assertEquals(32.5, map.lat, 0.0)
    }

    @Test
    fun movedFlagAndCityOverride() {
        service()
        fix(32.5, 118.75, "025")
        fix(32.5004, 118.75, "025") // about 44 m north
        // A step of 0.0004 degrees of latitude does not set overMinDis; the 0.001-degree step
        // below does.
        assertFalse(map.overMinDis)
        assertEquals(32.5004, map.lat, 0.0)
        fix(32.5014, 118.75) // about 111 m further, no city in the fix
        assertTrue(map.overMinDis)
        // A fix without a city code leaves the last one in place.
        assertEquals("025", map.cityCode)
        map.selfSetCityCode("0511")
        fix(32.6, 118.75, "010")
        // After selfSetCityCode, a fix with another city code does not replace the override.
        assertEquals("0511", map.cityCode)
    }
}
