/*
 * Shared stateless listener that closes whichever dialog raised the click.
 */
package com.calsavan.driver.logic.update

import android.content.DialogInterface

/**
 * 关闭按钮事件监听
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
