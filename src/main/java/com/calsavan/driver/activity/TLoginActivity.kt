/*
 * Logs the driver in with two requests. The button sends only the phone number through
 * THttpUtils.initHttp. A TGetHttpHostRes reply then sends a TLogin with the phone number and
 * password. A TLoginRes reply either shows its error or opens the main screen. Both replies reach
 * recvData through the receiver registration in the base class.
 */
package com.calsavan.driver.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TLogin
import com.calsavan.driver.model.http.server.TGetHttpHostRes
import com.calsavan.driver.model.http.server.TLoginRes
import com.calsavan.driver.util.TGlobalData

class TLoginActivity : TADriverBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The phone field is filled from the saved ST_SIM value, which is empty if nothing was
        // saved.
        findViewById<EditText>(R.id.et_phone_number).setText(TTools.spGetInfo(TGlobalData.SP_TAG.ST_SIM, ""))

        findViewById<TextView>(R.id.btn_login).setOnClickListener { login() }
        findViewById<TextView>(R.id.btn_reset_pwd).setOnClickListener {
            startTActivity(TResetPwdActivity::class.java, false)
        }
        findViewById<TextView>(R.id.btn_register).setOnClickListener {
            startTActivity(TRegActivity::class.java, false)
        }

        TGlobalData.isTest

    }

    fun login() {
        // The password is not read here. It is taken from the field only when the host reply
        // arrives, so text edited in between is what gets sent.
        THttpUtils.instance.initHttp(findViewById<EditText>(R.id.et_phone_number).text.toString())
    }

    override fun recvData(obj: Any) {
        if (obj is TLoginRes) {
            if (!obj.success) {
                ToastUtils.instance.showToast(obj.msg)
            } else {
                ToastUtils.instance.showToast("登录成功")
                // Passing true finishes the login screen, so going back does not return to it.
                startTActivity(TMainActivity::class.java, true)
            }
        } else if (obj is TGetHttpHostRes) {
            if (!obj.success) {
                ToastUtils.instance.showToast(obj.msg)
            } else {
                val login = TLogin()
                // The fields are read at the moment the reply arrives, not when the button was
                // pressed.
                login.mobilenumber = findViewById<EditText>(R.id.et_phone_number).text.toString()
                login.password = findViewById<EditText>(R.id.et_pwd).text.toString()
                THttpUtils.instance.sendData(login)
            }
        }

    }
}
