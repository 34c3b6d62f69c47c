/*
 * Builds a prompt dialog whose view is a vertical LinearLayout made in code, holding the title,
 * the message, then the positive and negative buttons. Builder collects the texts and listeners
 * through chained setters. create() assembles the layout and wires each button to its stored
 * listener, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The button handlers only
 * call the listener, so closing the dialog is up to the listener.
 */
package com.calsavan.driver.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 通用提示对话框：标题、内容、确定/取消按钮，界面用代码构建
 * (Plain prompt dialog: title, message and two buttons, built in code.)
 */
class CustomDialog(context: Context) : Dialog(context) {

    /**
     * 构造器，用法同 AlertDialog.Builder
     * (Builder used like AlertDialog.Builder.)
     */
    class Builder(private val context: Context) {
        /**
         * Unset texts stay empty, and create() still adds every view. Both buttons therefore
         * appear, blank, even when setNegativeButton or setPositiveButton was never called.
         */
        private var title: String = ""
        private var message: String = ""
        private var positiveText: String = ""
        private var negativeText: String = ""
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            positiveText = text
            positiveListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            negativeText = text
            negativeListener = listener
            return this
        }

        fun create(): CustomDialog {
            val dialog = CustomDialog(context)
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL

            val tvTitle = TextView(context)
            tvTitle.text = title
            root.addView(tvTitle)

            val tvMessage = TextView(context)
            tvMessage.text = message
            root.addView(tvMessage)

            val btnPositive = Button(context)
            btnPositive.text = positiveText
            // The listener is read when the button is clicked; if it is null, the click does
            // nothing.
            btnPositive.setOnClickListener {
                positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }
            root.addView(btnPositive)

            val btnNegative = Button(context)
            btnNegative.text = negativeText
            btnNegative.setOnClickListener {
                negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
            root.addView(btnNegative)

            // The dialog is returned without being shown, so the caller must call show().
            dialog.setContentView(root)
            return dialog
        }
    }
}
