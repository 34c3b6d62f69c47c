/*
 * Application subclass that stores itself in a static field when created and installs the
 * CrashHandler singleton only when TGlobalData.isTest is true.
 */
package com.calsavan.baselibs.crash

import android.app.Application
import com.calsavan.driver.util.TGlobalData

class CrashApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ins = this
        if (TGlobalData.isTest) {
            val crashHandler = CrashHandler.instance
            // 注册crashHandler
            crashHandler.init(applicationContext)
        }
    }

    companion object {
        private var ins: CrashApplication? = null

        @JvmName("getInstanceFun") fun getInstance() = instance
        /**
         * Throws NullPointerException if read before onCreate has set ins.
         */
        val instance: CrashApplication
            get() = ins!!
    }
}
