/*
 * Shows short-lived text dialogs over the activity held in TSysGlobalData, keeping every open one
 * in a shared list so they can be offset from each other and closed together. showDialog builds
 * the dialog at once when called on the recorded UI thread. From any other thread it packs text,
 * time and color into a Bundle and posts it to a Handler, which rebuilds the dialog on the looper
 * the manager was created on. Each TRemindDialog takes itself out of the list when dismissed,
 * whether by a tap on its text, by its own countdown, or by the manager's dismiss. One shared
 * manager comes from the companion.
 */
package com.calsavan.baselibs.widgets

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools

class TRemindDialogManager private constructor() {
    private val dialogs = ArrayList<TRemindDialog>()

    /**
     * Bundle keys used by showDialog to pass the dialog arguments to the handler.
     */
    private val FLAG_TEXT = "FLAG_TEXT"
    private val FLAG_TIME = "FLAG_TIME"
    private val FLAG_COLOR = "FLAG_COLOR"

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            try {
                // A missing text entry throws here, and the catch below logs it instead of showing
                // a dialog.
                val text = msg.data.getString(FLAG_TEXT)!!
                val time = msg.data.getInt(FLAG_TIME)
                val color = msg.data.getInt(FLAG_COLOR)
                showDialogWithoutThread(text, time, color)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }
    }

    private fun showDialogWithoutThread(text: String, time: Int, color: Int) {
        try {
            // With no current activity, nothing is shown and nothing is added to the list.
            if (TSysGlobalData.activity != null) {

                // The dialog reads dialogs.size before it is added, so its offset depends on how
                // many are already open.
                val remindDialog = TRemindDialog(this, TSysGlobalData.activity!!, text, time, color)
                dialogs.add(remindDialog)
                remindDialog.show()
                TTools.javaDeb(dialogs.size.toString() + "  ----   " + dialogs)
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    fun showDialog(text: String, time: Int, color: Int) {
        // TSysGlobalData.uiThread must be set before any call, or this line throws.
        if (TSysGlobalData.uiThread!! == Thread.currentThread()) {
            showDialogWithoutThread(text, time, color)

        } else {
            val msg = Message()
            val data = Bundle()
            data.putString(FLAG_TEXT, text)
            data.putInt(FLAG_TIME, time)
            data.putInt(FLAG_COLOR, color)

            msg.data = data

            handler.sendMessage(msg)
        }
    }

    @SuppressLint("HandlerLeak")
    fun dismiss() {
        try {
            if (dialogs.size > 0) {
                // Walks backwards because each dismiss removes its own entry from dialogs. Going
                // forwards would shift later entries down and skip every second one.
                for (i in dialogs.indices.reversed()) {
                    dialogs[i].dismiss()
                }

            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    /**
     * Dialog with a cascading position, a tap-to-close text view and a countdown that closes it
     * after the given time.
     */
    class TRemindDialog : Dialog {
        private val manager: TRemindDialogManager

        private var tvShowText: TextView? = null
        private var dialogCountDown: DialogCountDown? = null

        /**
         * Sets only the manager, with no layout, timer or list entry; dismiss still works because
         * the timer check allows null.
         */
        constructor(manager: TRemindDialogManager, context: Context) : super(context) {
            this.manager = manager
        }

        /**
         *
         * @param manager
         * @param context
         * @param text
         * @param time  自动消失前的毫秒数
         * @param color 文字颜色
         */
        @SuppressLint("NewApi")
        constructor(manager: TRemindDialogManager, context: Context, text: String, time: Int, color: Int) : super(context, R.style.common_dialog) {
            this.manager = manager
            setContentView(R.layout.dialog_remind)
            setCancelable(true)

            val dialogWindow = this.getWindow()

            val lp = dialogWindow!!.getAttributes()
            // Width is 80% of the screen width, for example 1080 px gives 864 px.
            lp.width = (TSysGlobalData.ScreenInfo.screenWidth * 0.8).toInt()
            // Shifts each new dialog down and right by 30 px per dialog already open: the first
            // sits at 0, the second at 30, the third at 60.
            lp.x = manager.dialogs.size * 30
            lp.y = manager.dialogs.size * 30

            tvShowText = findViewById<View>(R.id.tv_remind_dialog_show_mcu) as TextView

            tvShowText!!.setOnClickListener { dismiss() }

            // onTick does nothing, so only onFinish matters; a time of 3000 closes the dialog
            // after about 3 seconds.
            dialogCountDown = DialogCountDown(time.toLong(), 1000)
            dialogCountDown!!.start()

            try {
                tvShowText!!.setText(text)
                tvShowText!!.setTextColor(color)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }

        override fun dismiss() {
            super.dismiss()
            // Removing itself here keeps the list limited to dialogs that are still open, which
            // the offsets and the manager's dismiss depend on.
            manager.dialogs.remove(this)

            // Stops the timer so it cannot fire after a manual dismiss, and nulls it so a second
            // dismiss does not cancel it again.
            if (dialogCountDown != null) {
                dialogCountDown!!.cancel()
                dialogCountDown = null
            }
        }

        private inner class DialogCountDown(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

            override fun onFinish() {
                // Calls the outer dialog's dismiss, which also removes it from the list.
                dismiss()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }


    }

    companion object {

        /**
         * Created eagerly, and the getter below recreates it only if the field is ever null.
         */
        private var ins: TRemindDialogManager? = TRemindDialogManager()

        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TRemindDialogManager
            get() {
                if (ins == null)
                    ins = TRemindDialogManager()
                return ins!!
            }
    }


}
