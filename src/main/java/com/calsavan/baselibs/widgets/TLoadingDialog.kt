/*
 * Keeps a single ProgressDialog on TSysGlobalData.context, replacing any current one each time
 * loading is shown. Calls from other threads are handed to a Handler with the text in a Bundle,
 * and dismiss closes the current dialog.
 */
package com.calsavan.baselibs.widgets

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools

class TLoadingDialog private constructor(){
    companion object{
        /**
         * The instance is created eagerly; the JvmName keeps the Java getter for instance apart
         * from getInstance().
         */
        private var ins:TLoadingDialog? = TLoadingDialog()
        @get:JvmName("instanceVal") val instance get() = getInstance()
        fun getInstance():TLoadingDialog{
            if(ins == null){
                ins = TLoadingDialog()
            }
            return ins as TLoadingDialog
        }
    }

    private var progressDialog: ProgressDialog? = null
    private val S_DATA = "S_DATA"
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            try {
                val txt: String = msg.getData().getString(S_DATA)
                showLoadingThread(txt)
            } catch (e: java.lang.Exception) {
                TTools.javaErr(e)
            }
        }
    }

    fun showLoading(sId: Int) {
        showLoading(TSysGlobalData.context!!.getString(sId))
    }

    fun showLoading(s: String) {
        // Only the thread stored as TSysGlobalData.uiThread shows the dialog directly; any other
        // thread posts the text through the handler.
        if (Thread.currentThread() == TSysGlobalData.uiThread) {
            showLoadingThread(s)
        } else {
            val msg = Message()
            val bundle = Bundle()
            bundle.putString(S_DATA, s)
            msg.setData(bundle)
            handler.sendMessage(msg)
        }
    }

    /**
     * The previous dialog is dismissed first, so at most one is open at a time.
     */
    private fun showLoadingThread(s: String) {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        progressDialog = ProgressDialog.show(TSysGlobalData.context, "请等待", s)
        progressDialog!!.setMessage(s)
        progressDialog!!.setCancelable(true)
        progressDialog!!.show()
    }

    /**
     * The reference is kept after dismissing, so the next show dismisses it again before replacing
     * it.
     */
    fun dismiss() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

}
