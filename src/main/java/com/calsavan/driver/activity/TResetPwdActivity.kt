/*
 * Drives a password reset in three server round trips: request an SMS code for the phone number,
 * check the code the user typed, then send the new password. Each request goes out through
 * THttpUtils.sendData, and every reply comes back through recvData. recvData picks the next step
 * from the reply's type. The only state the methods share is the code button and its 60-second
 * countdown: a code request locks the button, and either the end of the countdown or a failed
 * request unlocks it.
 */
package com.calsavan.driver.activity

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TCheckValidateCode
import com.calsavan.driver.model.http.client.TGetMsgValidateCode
import com.calsavan.driver.model.http.client.TRePwd
import com.calsavan.driver.model.http.server.TCheckMsgValidateRes
import com.calsavan.driver.model.http.server.TGetMsgValidateCodeRes
import com.calsavan.driver.model.http.server.TRePwdRes
import com.calsavan.driver.util.TGlobalData

class TResetPwdActivity : TADriverBaseActivity() {
    /**
     * Runs for 60000 ms and ticks every 1000 ms, so the code button can only be pressed again
     * about once a minute.
     */
    private val mCountDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {

        // Integer division truncates the time left, so 59400 ms shows as "59秒".
        override fun onTick(millisUntilFinished: Long) {
            (findViewById(R.id.btn_ver_code) as TextView).setText((millisUntilFinished / 1000).toString() + "秒")
        }

        // When the countdown ends, the button is unlocked and its label goes back to the normal
        // text.
        override fun onFinish() {
            setBtnEnabled(true)
            cancel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that its ticks do not keep changing this activity's views after
        // it is destroyed.
        mCountDownTimer.cancel()
    }

    private fun init() {
        (findViewById(R.id.tv_title) as TextView).setText(R.string.pwd_reset_title)
        setBackBt()
        (findViewById(R.id.et_phone_number) as EditText).setText(TGlobalData.sim)
        (findViewById(R.id.btn_ver_code) as TextView).setOnClickListener { v -> getValidateCode() }
        (findViewById(R.id.btn_reset_pwd) as TextView).setOnClickListener { view -> resetPwd() }
    }

    /**
     * Toggles the enabled flag, the label and the background together; when disabled, the label is
     * cleared so the countdown text can replace it.
     */
    private fun setBtnEnabled(enable: Boolean) {
        if (enable) {
            (findViewById(R.id.btn_ver_code) as TextView).setText(getString(R.string.pub_btn_ver_code))
        } else {
            (findViewById(R.id.btn_ver_code) as TextView).setText("")
        }
        (findViewById(R.id.btn_ver_code) as TextView).setEnabled(enable)
        (findViewById(R.id.btn_ver_code) as TextView).setBackgroundResource(if (enable) R.drawable.bg_confirm_button else R.drawable.bg_confirm_button_unable)
    }

    private fun resetPwd() {
        // Without TGlobalData.baseModel, no check is sent: HTTP is set up again for the typed
        // number, and the user has to tap again once it has loaded.
        if (TGlobalData.baseModel == null) {
            THttpUtils.getInstance().initHttp((findViewById(R.id.et_phone_number) as EditText).text.toString())
            ToastUtils.getInstance().showToast("正在获取基础数据，请稍等")
        } else {
            val checkValidateCode = TCheckValidateCode()
            checkValidateCode.code = (findViewById(R.id.et_ver_code) as EditText).text.toString()
            checkValidateCode.mobilenumber = (findViewById(R.id.et_phone_number) as EditText).text.toString()
            THttpUtils.getInstance().sendData(checkValidateCode)
        }
    }

    private fun getValidateCode() {
        // An empty phone number stops here, before the button is locked or any request is sent.
        if (TTools.isNull((findViewById(R.id.et_phone_number) as EditText).text.toString())){
            ToastUtils.getInstance().showToast("手机号不合法")
        }else{
            // The button is locked and the timer started before the request is sent, so repeated
            // taps cannot send duplicate requests while waiting for the reply.
            setBtnEnabled(false)
            mCountDownTimer.start()
            val getMsgValidateCode = TGetMsgValidateCode()
            getMsgValidateCode.mobilenumber = (findViewById(R.id.et_phone_number) as EditText).text.toString()
            THttpUtils.getInstance().sendData(getMsgValidateCode)
        }
    }

    /**
     * Reply types other than the three checked here are ignored.
     */
    override fun recvData(obj: Any) {
        if (obj is TGetMsgValidateCodeRes){
            if (!obj.success){
                ToastUtils.getInstance().showToast(obj.msg)
                // A failed code request stops the countdown right away, so the user can ask again
                // without waiting out the 60 seconds.
                mCountDownTimer.cancel()
                setBtnEnabled(true)
            }
        }else if (obj is TCheckMsgValidateRes){
            if (!obj.success){
                ToastUtils.getInstance().showToast(obj.msg)
            }else{
                // The new password is sent only after the server has accepted the code, and it is
                // read from the field at that moment, not when reset was tapped.
                val rePwd = TRePwd()
                rePwd.mobilenumber = (findViewById(R.id.et_phone_number) as EditText).text.toString()
                rePwd.newPassword = (findViewById(R.id.et_new_pwd) as EditText).text.toString()
                THttpUtils.getInstance().sendData(rePwd)
            }
        }else if (obj is TRePwdRes){
            if (!obj.success){
                ToastUtils.getInstance().showToast(obj.msg)
            }else{
                ToastUtils.getInstance().showToast("重置密码成功")
                // Only a successful reset closes the screen; every failure shows the server's
                // message and leaves the screen open.
                finish()
            }
        }
    }
}
