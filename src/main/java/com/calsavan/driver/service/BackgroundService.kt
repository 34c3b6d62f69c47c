/*
 * Unbound service whose lifecycle wraps TMapUtil: onCreate initializes it, and onDestroy tears
 * down both the UDP manager and TMapUtil. Because onBind returns null, clients can only start it.
 */
package com.calsavan.driver.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.util.TMapUtil

class BackgroundService : Service() {
    override fun onCreate() {
        super.onCreate()
        TTools.javaDeb("------启动服务------")
        TMapUtil.getInstance().init()
    }

    override fun onDestroy() {
        super.onDestroy()
        TTools.javaDeb("------关闭服务------")
        TUdpManager.getInstance().destory()
        TMapUtil.getInstance().destory()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

}
