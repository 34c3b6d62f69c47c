/*
 * Shows toasts through one reused Toast, so new text replaces what is on screen. On the recorded
 * UI thread showToast displays straight away. From other threads it puts the text and time in a
 * Bundle and posts it to a Handler, which shows it on the looper the instance was created on. A
 * string-resource overload resolves the text with the global context first. One shared instance
 * comes from the companion.
 */
package com.calsavan.baselibs.widgets

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Toast
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import kotlin.jvm.JvmOverloads

/**
 * Toast的工具
 * 主要是解决tost在同一个线程内，显示的时候，多次等待，
 * 等上一个toast结束再现实下一个
 */
class ToastUtils private constructor() {
    /**
     * 普通Toast
     */
    internal var toast: Toast? = null

    private val S_DATA = "S_DATA"
    private val S_TIME = "S_TIME"

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {

        // A missing text entry throws at txt!! below and is only logged.
        override fun handleMessage(msg: Message) {
            try {
                val bundle = msg.data
                val txt = bundle.getString(S_DATA)
                val time = bundle.getInt(S_TIME)
                showToastNoThread(txt!!, time)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }
    }

    /**
     * 显示一个Toast
     *
     * @param sId  字符串id
     * @param time 时间
     */
    fun showToast(sId: Int, time: Int) {
        // Needs TSysGlobalData.context to be set, or this throws before any toast work.
        val string = TSysGlobalData.context!!.getString(sId)
        showToast(string, time)
    }

    /**
     * 显示一个Toast，时间默认为LENGTH_LONG
     *
     * @param s    内容
     * @param time 时间
     */
    @JvmOverloads
    fun showToast(s: String, time: Int = Toast.LENGTH_LONG) {
        try {
            // If uiThread is not set, no thread matches, so every call goes through the handler.
            if (Thread.currentThread() == TSysGlobalData.uiThread) {
                showToastNoThread(s, time)
            } else {
                val msg = Message()
                val bundle = Bundle()
                bundle.putString(S_DATA, s)
                bundle.putInt(S_TIME, time)
                msg.data = bundle

                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    private fun showToastNoThread(s: String, time: Int) {
        // The Toast is built only once, so only the duration from the first call takes effect.
        // Later calls change only the text.
        if (toast == null) {
            toast = Toast.makeText(TSysGlobalData.context, s, time)
        }

        toast!!.setText(s)
        toast!!.show()
    }

    companion object {

        /**
         * Created eagerly, and the getter below recreates it only if the field is ever null.
         */
        private var toastUtils: ToastUtils? = ToastUtils()

        /**
         * 单例方法
         *
         * @return
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: ToastUtils
            get() {
                if (toastUtils == null)
                    toastUtils = ToastUtils()
                return toastUtils!!
            }
    }
}
