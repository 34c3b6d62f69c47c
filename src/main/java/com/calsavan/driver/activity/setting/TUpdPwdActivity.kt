/*
 * Lets the driver change the password: a button tap collects the number from TGlobalData.sim and
 * the old, new and confirm fields into a TUpdPwd request and passes it to THttpUtils. The reply
 * arrives later in recvData, which shows the server's message on failure, or a success toast and
 * closes the screen.
 */
package com.calsavan.driver.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TUpdPwd
import com.calsavan.driver.model.http.server.TUpdPwdRes
import com.calsavan.driver.util.TGlobalData

/**
 * 修改密码界面
 */
class TUpdPwdActivity : TADriverBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pwd)
        // Must run after setContentView, because init looks up views that only exist once the
        // layout is set.
        init()
    }

    private fun init() {
        (findViewById<View>(R.id.tv_title) as TextView).setText(R.string.pwd_change_title)

        setBackBt()

        (findViewById<View>(R.id.btn_change_pwd) as TextView).setOnClickListener { resetPwd() }
    }

    private fun resetPwd() {
        val updPwd = TUpdPwd()
        updPwd.mobilenumber = TGlobalData.sim

        val et_old_pwd = findViewById<View>(R.id.et_old_pwd) as EditText
        updPwd.password = et_old_pwd.text.toString()

        val et_new_pwd = findViewById<View>(R.id.et_new_pwd) as EditText
        updPwd.newPassword = et_new_pwd.text.toString()

        val et_confirm_pwd = findViewById<View>(R.id.et_confirm_pwd) as EditText
        updPwd.newPasswordConfirm = et_confirm_pwd.text.toString()

        THttpUtils.getInstance().sendData(updPwd)
    }

    /**
     * Objects of any other type are ignored, so only a TUpdPwdRes changes this screen.
     */
    override fun recvData(obj: Any) {
        if (obj is TUpdPwdRes) {
            if (!obj.success) {
                ToastUtils.getInstance().showToast(obj.msg)
            } else {
                ToastUtils.getInstance().showToast("设置成功")
                finish()
            }
        }
    }
}
