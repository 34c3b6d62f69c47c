/*
 * Lets the driver edit four notification switches and saves them on demand. init sets each toggle
 * from its TGlobalData flag. Only the save button copies the toggles back into those flags, stores
 * each one as "true" or "false" through TTools.spSetInfo, shows a toast and closes the screen.
 * Leaving any other way keeps the old settings.
 */
package com.calsavan.driver.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.util.TGlobalData

import kotlinx.android.synthetic.main.activity_switchers.*

class TSwitchersActivity : TADriverBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switchers)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.switchers_title)
        setBackBt()

        tb_voice.isChecked = TGlobalData.isVoice
        tb_vibrate.isChecked = TGlobalData.isVibrate
        tb_appointment.isChecked = TGlobalData.isRecvPre
        tb_designated.isChecked = TGlobalData.isRecvDj

        btn_save_switchers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                saveSwitchers()
            }
        })
    }

    // This screen sends no requests, so it has no replies to handle.
    override fun recvData(obj: Any) {

    }

    private fun saveSwitchers() {
        TGlobalData.isVoice = tb_voice.isChecked
        TGlobalData.isVibrate = tb_vibrate.isChecked
        TGlobalData.isRecvPre = tb_appointment.isChecked
        TGlobalData.isRecvDj = tb_designated.isChecked
        // The globals are updated first, and each flag is then saved as its string form under its
        // own SP_TAG key, so memory and storage hold the same values.
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_VOICE, "${TGlobalData.isVoice}")
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_VIBRATE, "${TGlobalData.isVibrate}")
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_RECV_PRE, "${TGlobalData.isRecvPre}")
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_RECV_DJ, "${TGlobalData.isRecvDj}")
        ToastUtils.instance.showToast("设置成功")
        finish()
    }
}
