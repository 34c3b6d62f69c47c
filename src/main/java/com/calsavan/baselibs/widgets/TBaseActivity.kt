/*
 * Base activity that, on create and on each resume, records itself in TSysGlobalData as both the
 * current context and the current activity, and locks the screen to portrait.
 */
package com.calsavan.baselibs.widgets

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.calsavan.baselibs.tools.TSysGlobalData

open class TBaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TSysGlobalData.context = this
        TSysGlobalData.activity = this
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        // Re-registering here keeps the shared globals pointing at the activity that most recently
        // returned to the foreground.
        TSysGlobalData.context = this
        TSysGlobalData.activity = this
    }

    override fun onPause() {
        super.onPause()
    }
}
