/*
 * Singleton that shows a non-cancelable alert telling the user to log in again. show posts a
 * message, and the handler then builds the dialog against TSysGlobalData.activity. The positive
 * button forwards to onTClick when it is set. After each display, title goes back to the default
 * text.
 */
package com.calsavan.baselibs.widgets

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools

class TCloseDialog {

    internal var alertDialogBuild: AlertDialog.Builder? = null

    var onTClick: DialogInterface.OnClickListener? = null

    internal val BASE_TITEL = "您的账号在其他地方登录，请重新登录"
    var title = BASE_TITEL

    fun show() {
        handler.sendEmptyMessage(0)
    }

    /**
     * This Handler is bound to the Looper of the thread that constructs the singleton, so the
     * dialog is built on that thread.
     */
    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun dispatchMessage(msg: Message) {
            if (alertDialogBuild == null) {
                // The builder is bound to the activity current at this show, and dropped after it.
                alertDialogBuild = AlertDialog.Builder(TSysGlobalData.activity)
            }
            alertDialogBuild!!.show().dismiss()
            TTools.javaDeb("--------------${TSysGlobalData.activity!!}")
            alertDialogBuild!!.setTitle(title)
            alertDialogBuild!!.setCancelable(false)
            alertDialogBuild!!.setPositiveButton("确定", DialogInterface.OnClickListener { dialog, which -> if (onTClick != null) onTClick!!.onClick(dialog, which) })
            alertDialogBuild!!.show()
            // A custom title therefore applies only to the next show call.
            title = BASE_TITEL
            alertDialogBuild = null
        }
    }

    companion object {
        private var ins: TCloseDialog? = TCloseDialog()

        /**
         * @description TCloseDialog 自类级别的单例方法
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TCloseDialog
            get() {
                if (ins == null) {
                    ins = TCloseDialog()
                }
                return ins!!
            }
    }
}
