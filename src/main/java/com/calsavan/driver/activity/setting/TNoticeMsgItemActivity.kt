/*
 * Shows the time and text of one notice message, read in onCreate from the serializable extra
 * stored under TNoticeMsgActivity.FLAG_NOTICE_MSG.
 */
package com.calsavan.driver.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.model.db.TDBNoticeMsg

open class TNoticeMsgItemActivity : TADriverBaseActivity() {
    override fun recvData(obj: Any){

    }

    private var tDBNoticeMsg: TDBNoticeMsg? = null

    private var noticeTime: TextView? = null
    private var noticeMsg: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_notice_msg)
        initViews()

    }


    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.settings_btn_notice_msg)
        setBackBt()


        try {
            // A missing extra makes this cast to a non-null type throw. The catch block then logs
            // the error and the two text views stay unset.
            tDBNoticeMsg = intent.getSerializableExtra(TNoticeMsgActivity.FLAG_NOTICE_MSG) as TDBNoticeMsg
            noticeTime = findViewById<View>(R.id.tv_item_notice_time) as TextView
            noticeMsg = findViewById<View>(R.id.tv_item_notice_msg) as TextView
            if (tDBNoticeMsg != null) {
                noticeTime!!.text = tDBNoticeMsg!!.time
                noticeMsg!!.text = tDBNoticeMsg!!.txt
            }
        } catch (ex: Exception) {
            TTools.javaErr(ex)
        }

    }
}
