/*
 * Checks the ST_IS_USING_PHONE flag, read as a string: an outgoing call, a ringing state or an
 * off-hook state set it to "1", and an idle state sets it to "0", with call states pushed through
 * Robolectric's shadow TelephonyManager.
 */
package com.calsavan.driver

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.activity.TSplashActivity
import com.calsavan.driver.util.TGlobalData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The manifest's PhoneReceiver keeps ST_IS_USING_PHONE, which holds offers back (J12). */
@RunWith(RobolectricTestRunner::class)
class TPhoneReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun using(): String = TTools.spGetInfo(TGlobalData.SP_TAG.ST_IS_USING_PHONE)

    @Test
    fun callsSetTheFlagAndIdleClearsIt() {
        Robolectric.buildActivity(TSplashActivity::class.java).setup()
        app.sendBroadcast(Intent(Intent.ACTION_NEW_OUTGOING_CALL))
        // Robolectric queues broadcast delivery on the paused main looper, so without this idle
        // the check below would still see the flag's earlier value.
        ShadowLooper.idleMainLooper()
        assertEquals("1", using())
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        ShadowLooper.idleMainLooper()
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals("0", using())
        tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002")
        assertEquals("1", using())
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // The state goes idle first, so the "1" checked after OFFHOOK comes from this state and
        // not from the ringing call.
        tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertEquals("1", using())
    }
}
