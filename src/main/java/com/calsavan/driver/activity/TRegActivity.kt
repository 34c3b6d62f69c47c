/*
 * Runs a three-step driver registration: step one verifies the phone by an SMS code, step two
 * confirms the password, and step three submits the driver's details. Each step's icon, label and
 * panel sit in parallel arrays indexed by mCurrentIndex, and updateSteps is the single place that
 * switches between them. Requests go out through THttpUtils, and replies come back asynchronously
 * to recvData, which dispatches on the reply type. The city list has to arrive first, because the
 * chosen city supplies the registration URL, the city code, the car-plate prefix and the protocol
 * link. After a successful registration, cities flagged for card binding offer a dialog that
 * chains a host lookup, a driver-info request and then the card-binding screen.
 */
package com.calsavan.driver.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.setting.TBindCardActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TCheckValidateCode
import com.calsavan.driver.model.http.client.TDriverReg
import com.calsavan.driver.model.http.client.TGetDriverInfo
import com.calsavan.driver.model.http.client.TGetMsgValidateCode
import com.calsavan.driver.model.http.server.TCheckMsgValidateRes
import com.calsavan.driver.model.http.server.TCityGroup
import com.calsavan.driver.model.http.server.TDriverRegRes
import com.calsavan.driver.model.http.server.TGetDriverInfoRes
import com.calsavan.driver.model.http.server.TGetHttpHostRes
import com.calsavan.driver.model.http.server.TGetMsgValidateCodeRes
import com.calsavan.driver.model.http.server.item.TCity
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil

import java.util.ArrayList

/**
 * 注册界面
 */
class TRegActivity : TADriverBaseActivity() {

    /**
     * Sizes the view arrays below and bounds the valid indices in updateSteps and goBack.
     */
    private val STEP_COUNT = 3

    /**
     * Parallel lookup tables where entry i belongs to step i; each must hold STEP_COUNT entries
     * because findViews and setStepStatus index them up to STEP_COUNT - 1.
     */
    private val IV_RES_IDS = intArrayOf(R.id.iv_register_step1, R.id.iv_register_step2, R.id.iv_register_step3)
    private val TV_RES_IDS = intArrayOf(R.id.tv_register_step1, R.id.tv_register_step2, R.id.tv_register_step3)

    private val DRAWABLE_SELECTED_RES_IDS = intArrayOf(R.drawable.register_step1_selected, R.drawable.register_step2_selected, R.drawable.register_step3_selected)
    private val DRAWABLE_NORMAL_RES_IDS = intArrayOf(R.drawable.register_step1_normal, R.drawable.register_step2_normal, R.drawable.register_step3_normal)
    private val LAYOUT_REGISTER_IDS = intArrayOf(R.id.layout_register1, R.id.layout_register2, R.id.layout_register3)

    /**
     * -1 means no step is shown yet; the first updateSteps(0) passes this -1 on to setStepStatus,
     * which skips it.
     */
    private var mCurrentIndex = -1

    /**
     * Filled by recvData from the TCityGroup reply, with the located city first; chooseCityId
     * indexes into this list.
     */
    private var citys = ArrayList<TCity>()

    private val mIvRegisterSetps = arrayOfNulls<ImageView>(STEP_COUNT)
    private val mTvRegisterSetps = arrayOfNulls<TextView>(STEP_COUNT)
    private val mLayoutRegister = arrayOfNulls<View>(STEP_COUNT)

    /**
     * A position in citys, not a server identifier, so it stays valid only while citys is not
     * rebuilt.
     */
    private var chooseCityId = -1  // 选择的城市ID 默认-1， 没选择

    /**
     * Copied from the city-list reply; 0 shows the invite-code row on step three, and any other
     * value hides it.
     */
    private var mYqm = 0 //邀请码开关


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)

        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that no further tick writes to this screen's views after it is
        // destroyed.
        mCountDownTimer.cancel()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.register_title)

        findViewById<ImageView>(R.id.btn_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_left).setImageResource(R.drawable.btn_back)

        findViewById<ImageView>(R.id.btn_left).setOnClickListener {
            goBack()
        }

        // Must run before updateSteps(0), because setStepStatus dereferences the view arrays with
        // !!.
        findViews()

        findViewById<TextView>(R.id.btn_ver_code).setOnClickListener {
            //获取验证码
            getValidateCode()
        }

        findViewById<TextView>(R.id.btn_protocol).setOnClickListener {
            //协议跳转
            if (chooseCityId>=0){
                val intent = Intent(this@TRegActivity, TRegProtoWebActivity::class.java)
                intent.putExtra("url", citys[chooseCityId].xyUrl)
                startActivity(intent)
            }
        }

        // The agreement checkbox alone decides whether step one's next button can be pressed.
        findViewById<CheckBox>(R.id.cb_agree_protocol).setOnCheckedChangeListener { _, isChecked ->
            //将注册页面一跳转页面二的按钮改为可点击状态
            if (isChecked) {
                setBtnRegister1NextEnabled(true)
            } else {
                setBtnRegister1NextEnabled(false)
            }
        }

        findViewById<TextView>(R.id.btn_city).setOnClickListener {
            //选择城市
            showChooseCityDialog()
        }

        findViewById<TextView>(R.id.btn_register1_next).setOnClickListener {
            regStep1()
        }

        findViewById<TextView>(R.id.btn_register2_next).setOnClickListener {
             regStep2()
        }

        findViewById<TextView>(R.id.btn_register).setOnClickListener {
            regStep3()
        }

        // Shows step one, then requests the city list; its reply in recvData selects city 0.
        updateSteps(0)

        initCity()
    }

    /**注册界面1 "下一步"  点击校验验证码 成功执行到下一步
     *
     */
    private fun regStep1(){
        // The code check is posted to the chosen city's registerUrl, so the city list must exist;
        // a TCheckMsgValidateRes reply in recvData moves the flow on to step two.
        if (citys.size <= 0){
            ToastUtils.getInstance().showToast("正在获取城市列表，请重试")
        }else{

            val tCheckValidateCode = TCheckValidateCode()
            tCheckValidateCode.code = findViewById<EditText>(R.id.et_ver_code).text.toString()
            tCheckValidateCode.mobilenumber = findViewById<EditText>(R.id.et_phone_number).text.toString()

            THttpUtils.getInstance().sendData(citys[chooseCityId].registerUrl,tCheckValidateCode)
        }

    }

    /**
     * 注册界面2 "下一步" 点击判断两次密码输入一致跳转页面3
     */
    private fun regStep2(){
        val setPwd = findViewById<EditText>(R.id.et_set_pwd).text.toString()
        val confirmPwd = findViewById<EditText>(R.id.et_confirm_pwd).text.toString()
        // Only equality is checked here, so two empty fields also pass.
        if (confirmPwd != setPwd ){
            ToastUtils.getInstance().showToast("两次密码输入不同，请核实")
        }else{
            updateSteps(2)
        }

    }

    /**
     *  注册界面3 "完成"  点击向服务器发送注册请求
     */
    private fun regStep3(){

        var yqmStr = findViewById<EditText>(R.id.et_yqm).text.toString()
        // An empty invite code is sent as "android".
        if (yqmStr.isEmpty()){
            yqmStr = "android"
        }

        val registerInfo = TDriverReg()
        // The plate joins the city's carHead prefix shown in tv_car_number_head with the typed
        // part, e.g. prefix "X" and input "12345" give "X12345".
        registerInfo.carno = findViewById<TextView>(R.id.tv_car_number_head).text.toString() + findViewById<EditText>(R.id.et_car_number).text.toString()
        registerInfo.cityCode = citys[chooseCityId].cityCode
        registerInfo.invite_code = yqmStr
        registerInfo.mobilenumber = findViewById<EditText>(R.id.et_phone_number).text.toString()
        registerInfo.name = findViewById<EditText>(R.id.et_name).text.toString()
        registerInfo.sjdm = findViewById<EditText>(R.id.et_certificate).text.toString()
        // After regStep2 the confirm field equals the set field, so either one carries the
        // password.
        registerInfo.password = findViewById<EditText>(R.id.et_confirm_pwd).text.toString()

        // The outcome comes back to recvData as TDriverRegRes.
        THttpUtils.getInstance().sendRegisterData(registerInfo,citys[chooseCityId])
    }

    /**
     *  获取城市列表
     */
    private fun initCity(){
        // The reply is parsed as TCityGroup and handled in recvData.
        THttpUtils.getInstance().sendUrl("fun=qDriverServiceSite&jkVer=2&req=https",TCityGroup::class)
    }

    /**
     * 选择城市
     */
    private fun showChooseCityDialog() {
        if (citys.size <= 0) {
            ToastUtils.getInstance().showToast("暂无支持城市，请等待")
            return
        }

        val dialog = AlertDialog.Builder(this)
        if (TGlobalData.isHL){
            dialog.setIcon(R.drawable.hl_icon)
        }else{
            dialog.setIcon(R.drawable.youdi_icon)
        }
        dialog.setTitle("选择一个城市")
        // Item order matches citys, so `which` in the click handler is a valid index into it.
        val citysStrs = Array(citys.size){index -> citys[index].cityName }
        dialog.setItems(citysStrs) { dialog, which ->
            dialog.dismiss()
            // 选择城市
            chooseCity(which)
        }

        dialog.show()
    }

    /**
     * 选择城市项
     */
    private fun chooseCity(cityId: Int) {
        // Cities whose code is "025" get the card-binding offer after registration.
        TGlobalData.isBindCard = citys[cityId].cityCode == "025"
        // Changing the city sends the flow back to step one, so the code check runs again against
        // the new city's registerUrl.
        updateSteps(0)
        //更改选择的城市、车牌号头前缀
        findViewById<TextView>(R.id.btn_city).text = citys[cityId].cityName
        chooseCityId = cityId
        findViewById<TextView>(R.id.tv_car_number_head).text = citys[cityId].carHead
    }


    /**
     * 按返回键时,返回上一步,在第一步时关闭界面
     */
    fun goBack() {
        // At step one, or before any step is shown, back closes the screen; otherwise it moves one
        // step back, e.g. from step three it shows step two.
        if (mCurrentIndex <= 0) {
            finish()
        } else if (mCurrentIndex in 1..(STEP_COUNT - 1)) {
            updateSteps(mCurrentIndex - 1)
        }
    }

    /**
     * 布局
     */
    private fun findViews() {
        for (i in 0 until STEP_COUNT) {
            mIvRegisterSetps[i] = findViewById<View>(IV_RES_IDS[i]) as ImageView
            mTvRegisterSetps[i] = findViewById<View>(TV_RES_IDS[i]) as TextView
            mLayoutRegister[i] = findViewById<View>(LAYOUT_REGISTER_IDS[i])
        }
    }

    /**
     * Ignores a repeat of the current index and anything outside 0 until STEP_COUNT; it highlights
     * the new step before dimming and hiding the old one, and entering step three refreshes the
     * invite-code row from mYqm.
     */
    private fun updateSteps(newIndex: Int) {
        if (newIndex != mCurrentIndex && newIndex >= 0 && newIndex < STEP_COUNT) {
            setStepStatus(newIndex, DRAWABLE_SELECTED_RES_IDS, R.color.colorViMain, View.VISIBLE)
            setStepStatus(this.mCurrentIndex, DRAWABLE_NORMAL_RES_IDS, R.color.textBlackColor, View.GONE)
            this.mCurrentIndex = newIndex

            if (newIndex == 2){
                isShowYqm()
            }
        }
    }

    /**
     * 选择当前所选步骤 图片、文字的状态
     */
    private fun setStepStatus(index1: Int, imgResIds: IntArray, textColorResId: Int, visibility: Int) {
        var index = index1
        if (index >= STEP_COUNT) {
            index = STEP_COUNT - 1
        }
        // Negative indices, such as the initial -1, skip every update; any exception while
        // applying resources is logged through TTools.javaErr rather than thrown.
        if (index >= 0 && index < STEP_COUNT) {
            try {
                mIvRegisterSetps[index1]!!.setImageResource(imgResIds[index])
                mTvRegisterSetps[index1]!!.setTextColor(resources.getColor(textColorResId))
                mLayoutRegister[index1]!!.visibility = visibility
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }
    }

    /**
     * 设置验证码获取按钮、倒计时的状态
     */
    private fun setGetValidateCodeBtEnable(enabled: Boolean) {
        // When disabled, the label is cleared so that the countdown text written by onTick takes
        // its place.
        findViewById<TextView>(R.id.btn_ver_code).text = if (enabled)
            getString(R.string.pub_btn_ver_code)
        else ""
        findViewById<TextView>(R.id.btn_ver_code).isEnabled = enabled
        findViewById<TextView>(R.id.btn_ver_code).setBackgroundResource(if (enabled)
            R.drawable.bg_confirm_button
        else
            R.drawable.bg_confirm_button_unable)
    }

    //获取验证码倒计时
    private val mCountDownTimer = object : CountDownTimer(60000L, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.btn_ver_code).text = (millisUntilFinished / 1000).toString() + "秒"
        }

        override fun onFinish() {
            // Once the wait is over, the button can request a new code.
            setGetValidateCodeBtEnable(true)
            this.cancel()
        }
    }

    /**
     * 将注册页面一跳转页面二的按钮改为可点击状态
     */
    private fun setBtnRegister1NextEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.btn_register1_next).isEnabled = enabled
        findViewById<TextView>(R.id.btn_register1_next).setBackgroundResource(if (enabled)
            R.drawable.bg_confirm_button
        else
            R.drawable.bg_confirm_button_unable)
    }

    /**
     * 获取验证码,并开启计时器
     */
    private fun getValidateCode() {
        // 校验手机号码
        var phone = findViewById<EditText>(R.id.et_phone_number).text.toString()
        // The phone number is checked only with TTools.isNull; a city is required because the
        // request goes to its registerUrl.
        if (TTools.isNull(phone)) {
            ToastUtils.getInstance().showToast("手机号不合法")
            return
        }else if (chooseCityId<0){
            ToastUtils.getInstance().showToast("请选择城市")
            return
        }else{
            // The button is disabled and the timer started before the request, so taps during the
            // wait send nothing.
            setGetValidateCodeBtEnable(false)
            mCountDownTimer.start()

            val tGetMsgValidateCode  = TGetMsgValidateCode()
            tGetMsgValidateCode.mobilenumber = findViewById<EditText>(R.id.et_phone_number).text.toString()

            THttpUtils.getInstance().sendData(citys[chooseCityId].registerUrl,tGetMsgValidateCode)
        }


    }

    /**
     * Reads mYqm, so it shows the right row only after the city-list reply has arrived.
     */
    private fun isShowYqm(){
        if (mYqm == 0){
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_register_yqm).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.view_line).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_register_yqm).visibility = View.GONE
        }
    }


    /**
     * Each reply type belongs to one stage: code sending, code checking, city list, registration,
     * host lookup and driver info.
     */
    override fun recvData(obj: Any) {
        if (obj is TGetMsgValidateCodeRes){
            // Only a failure is acted on: the countdown stops and the button is enabled again, so
            // the user can retry at once.
            if (!obj.success){
                ToastUtils.getInstance().showToast(obj.msg)
                mCountDownTimer.cancel()
                setGetValidateCodeBtEnable(true)
            }

        }else if (obj is TCheckMsgValidateRes){
            // While TGlobalData.isTest is set, step two opens whatever the server answered.
            if (TGlobalData.isTest || obj.success){
                updateSteps(1)
            }else{
                ToastUtils.getInstance().showToast(obj.msg)
            }

        }else if (obj is TCityGroup){
            if (obj.success){
                citys.clear()
                //当前定位城市排在第一位
                for (cityItem in obj.rows) {
                    if (cityItem.cityCode == TMapUtil.getInstance().cityCode) {
                        citys.add(cityItem)
                        break
                    }
                }
                for (cityItem in obj.rows) {
                    if (cityItem.cityCode != TMapUtil.getInstance().cityCode) {
                        citys.add(cityItem)
                    }
                }

                if (citys.size > 0) {
                    // Index 0 is the located city whenever the server listed it.
                    chooseCity(0) //默认选择第0个城市
                }

                mYqm = obj.yqm
            }else{
                ToastUtils.getInstance().showToast(obj.msg)
            }
        }else if (obj is TDriverRegRes){
            if (obj.success){
                ToastUtils.getInstance().showToast("注册成功")

                //保存token
                TGlobalData.token = obj.token

                //防止重复点击
                findViewById<TextView>(R.id.btn_register).isEnabled = false

                TGlobalData.sim = findViewById<EditText>(R.id.et_phone_number).text.toString()
                // Reset here and set to true only when the user accepts card binding.
                TGlobalData.isBindCardToMainAct = false
                if (TGlobalData.isBindCard) {

                    val dialog = AlertDialog.Builder(TSysGlobalData.context)
                            .setTitle("是否绑定驾员卡？" + obj.msg)
                    dialog.setPositiveButton("是") { dialog, which ->

                        bindCard()
                        TGlobalData.isBindCardToMainAct = true
                    }.setNegativeButton("否") { dialog, which ->

                        dialog.dismiss()
                        this@TRegActivity.finish()
                    }.show()
                }else{
                    finish()
                }
            }else{
                ToastUtils.getInstance().showToast(obj.msg)
            }
        }else if (obj is TGetHttpHostRes) {
            // The host reply starts a driver-info request for the entered phone; its
            // TGetDriverInfoRes reply then opens the card-binding screen.
            val tGetDriverInfo = TGetDriverInfo()
            TGlobalData.sim = findViewById<EditText>(R.id.et_phone_number).text.toString()
            tGetDriverInfo.mobilenumber = TGlobalData.sim
            THttpUtils.getInstance().sendData(tGetDriverInfo)
        }else if (obj is TGetDriverInfoRes) {

            // The driver-info reply of the card-binding flow opens TBindCardActivity.
            startTActivity(TBindCardActivity::class.java, true)
        }
    }

    private fun bindCard() {
        // Sends the entered phone number into the HTTP setup; the result comes back to recvData as
        // TGetHttpHostRes.
        THttpUtils.getInstance().initHttp(findViewById<EditText>(R.id.et_phone_number).text.toString())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when {
            // The back key is routed to goBack and consumed, so the system back button steps back
            // through the form.
            KeyEvent.KEYCODE_BACK == event.keyCode -> {
                goBack()
                true
            }
            else -> super.onKeyDown(keyCode, event)

        }
    }
}
