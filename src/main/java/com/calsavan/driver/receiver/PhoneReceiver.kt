/*
 * Keeps a shared-preference flag, ST_IS_USING_PHONE, at 1 while the phone is ringing or in a call
 * and at 0 when it is idle. Outgoing-call broadcasts set the flag directly. Any other broadcast
 * registers the listener with TelephonyManager, which then rewrites the flag on each call-state
 * change.
 */
package com.calsavan.driver.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.util.TGlobalData

class PhoneReceiver : BroadcastReceiver() {
    var listener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                // Off-hook and ringing both write 1, so incoming and ongoing calls are treated
                // alike.
                TelephonyManager.CALL_STATE_OFFHOOK -> {//接电话（去电）
                    TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_USING_PHONE, 1)
                }
                TelephonyManager.CALL_STATE_RINGING -> {//来电
                    //写入不可领单
                    TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_USING_PHONE, 1)
                }
                // Idle is the only state that clears the flag back to 0.
                TelephonyManager.CALL_STATE_IDLE -> {//IDLE
                    //可以领单
                    TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_USING_PHONE, 0)
                }
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent throws here. A null action compares unequal and falls through to the
        // listener branch.
        if (intent!!.action.equals("android.intent.action.NEW_OUTGOING_CALL")) {//去电
            TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_USING_PHONE, 1)
        } else {
            val tm = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // listen is called again on every broadcast that reaches this branch, each time with
            // this receiver's listener field.
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }
}
