/*
 * Base screen for the driver app: each instance records itself in TGlobalData.activies and
 * registers as a TDataRecvManager receiver, and subclasses handle the data it delivers in
 * recvData. The receiver is added in onCreate and onResume and removed in onPause and in
 * startTActivity. When the last recorded screen is destroyed for good, UDP and the background
 * service are stopped and the process exits. The class also gives subclasses a back button,
 * delayed screen switching and a prompt asking whether the driver accepts orders.
 */
package com.calsavan.driver.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TBaseActivity
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.util.TGlobalData

abstract class TADriverBaseActivity : TBaseActivity(), TIRecvData {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setTheme(R.style.ThemeActivity)
        // Recording every screen lets onDestroy tell when the last one is gone.
        TGlobalData.activies.add(this)
        TDataRecvManager.instance.addRecver(this)

        // The screen stays on for as long as this window is shown.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        // onPause takes this screen off the receiver list, so it is added back here each time the
        // screen returns to the foreground.
        TDataRecvManager.instance.addRecver(this)
        TTools.javaErr("---- mWakeLock?.acquire()-------")
    }

    override fun onPause() {
        super.onPause()
        TDataRecvManager.instance.removeRecver(this)
    }

    /**
     *  设置返回按钮
     */
    protected fun setBackBt() {
        this.findViewById<ImageView>(R.id.btn_left).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.btn_left).setImageResource(R.drawable.btn_back)
        this.findViewById<ImageView>(R.id.btn_left).setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * 打开新的Activity
     * @param cls 打开的Activity
     * @param isFinish 是否结束当前Activity
     */
    fun startTActivity(cls: Class<*>, isFinish: Boolean) {
        startTActivity(cls, isFinish, 0)
    }

    /**
     * 打开新的Activity
     * @param cls 打开的Activity
     * @param isFinish 是否结束当前Activity
     * @param delay 延迟毫秒数
     */
    fun startTActivity(cls: Class<*>, isFinish: Boolean, delay: Long) {
        // The launch is posted to a Handler on the calling thread's looper. Even with the
        // two-argument overload's delay of 0, it runs only after the current callback returns.
        Handler().postDelayed({
            val mainIntent = Intent(this@TADriverBaseActivity, cls)
            this@TADriverBaseActivity.startActivity(mainIntent)
            // The receiver is dropped at once, even when this screen is not finished, so replies
            // meant for the new screen are not also handled here.
            TDataRecvManager.instance.removeRecver(this@TADriverBaseActivity)
            if (isFinish) {
                this@TADriverBaseActivity.finish()
            }
        }, delay)
    }

    override fun onDestroy() {
        super.onDestroy()
        TGlobalData.activies.remove(this)
        // When the last tracked screen is destroyed for good (not for a configuration change such
        // as rotation, after which it is made again), UDP and the background service are stopped
        // before System.exit, because nothing runs after exit.
        if (TGlobalData.activies.size <= 0 && !isChangingConfigurations) {
            TUdpManager.instance.destory()
            if (TGlobalData.backServiceIntent != null && TSysGlobalData.context != null) {
                TSysGlobalData.context!!.stopService(TGlobalData.backServiceIntent)
            }

            System.exit(0)
        }
    }

    /**
     * 检查是否同意接单
     */
    fun checkReceiveOrder() {
        // The flag is read back as a string. toBoolean is true only for "true" (any case), so a
        // missing flag or any other value shows the prompt.
        val isReceiverOrder = TTools.spGetInfo(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, "false")

        if (!isReceiverOrder.toBoolean()) {
            AlertDialog.Builder(this).setTitle(getString(R.string.pub_dialog_title))
                    .setMessage(getString(R.string.pub_dialog_receive_orders_notice))
                    .setPositiveButton(getString(R.string.pub_dialog_receive_orders)) { dialog, which ->
                        dialog.dismiss()
                        TLoadingDialog.instance.showLoading(R.string.udp_message_connecting)
                        // The flag is saved as true before UDP starts, so later calls do not ask
                        // again.
                        TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, true)
                        TUdpManager.instance.initUdp()
                    }
                    .setNegativeButton(getString(R.string.pub_dialog_no_orders)) { dialog, which ->
                        dialog.dismiss()
                        // Saving false means the prompt appears again on the next call.
                        TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, false)
                    }.setCancelable(true).show()

        }
    }
}
