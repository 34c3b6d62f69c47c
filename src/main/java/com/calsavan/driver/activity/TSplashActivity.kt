/*
 * Brings up the app's shared helpers at launch, then sends the user to either login or the main
 * screen. init runs everything in a fixed order: version branding, the fade-in, the singletons,
 * the database, the background service, analytics, an update check, and finally the saved
 * settings, which decide where to go. onCreate catches any exception from init, so one failing
 * step skips all the steps after it.
 */
package com.calsavan.driver.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TFloatDialogManager
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.TRemindDialogManager
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.http.THandlerHttp
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.udp.THandlerUdp
import com.calsavan.driver.logic.update.TAppUpdate
import com.calsavan.driver.model.db.TDBNoticeMsg
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.service.BackgroundService
import com.calsavan.driver.util.TDatabaseTools
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TNDKTools
import com.calsavan.driver.util.TTSController
import com.umeng.analytics.MobclickAgent

class TSplashActivity : TADriverBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        try {
            init()
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    @Throws(ClassNotFoundException::class)
    fun init() {
        TTools.init(this)
        initVersion()
        initViews()
        ToastUtils.getInstance()
        TLoadingDialog.getInstance()
        TRemindDialogManager.getInstance()
        TFloatDialogManager.getInstance(applicationContext)
        TCon2ServerProtol.init()
        initDB()
        TDataRecvManager.getInstance()
        TTSController.getInstance().init()
        THttpUtils.getInstance()
        THandlerUdp.getInstance()
        THandlerHttp.getInstance()
        TNDKTools().initJni()
        initService()
        initYm()
        TAppUpdate.getInstance().getAppVersion()
        initData()
        // This runs after initData, because it reads the sim and token that initData has just
        // loaded; if either is empty, login is shown instead of the main screen.
        if (TTools.isNull(TGlobalData.sim) || TTools.isNull(TGlobalData.token)) {
            startTActivity(TLoginActivity::class.java, true, 2000)
        } else {
            startTActivity(TMainActivity::class.java, true, 2000)
            // Only a user who is already logged in gets HTTP set up here, using the saved phone
            // number.
            THttpUtils.getInstance().initHttp(TGlobalData.sim)
        }

        // force TEnums class initialization
        Class.forName(TEnums::class.java.getName())
    }

    /***
     * init data
     */
    private fun initData() {
        TGlobalData.sim = TTools.spGetInfo(TGlobalData.SP_TAG.ST_SIM, "")
        TGlobalData.token = TTools.spGetInfo(TGlobalData.SP_TAG.ST_TOKEN, "")
        // Flags are stored as strings and read back with Boolean.valueOf, which gives true only
        // for "true" in any case, so a missing or broken value becomes false; voice defaults to
        // true, and every other flag defaults to false.
        TGlobalData.isRecvDj = java.lang.Boolean.valueOf(TTools.spGetInfo(TGlobalData.SP_TAG.ST_RECV_DJ, java.lang.Boolean.toString(false)))
        TGlobalData.isRecvPre = java.lang.Boolean.valueOf(TTools.spGetInfo(TGlobalData.SP_TAG.ST_RECV_PRE, java.lang.Boolean.toString(false)))
        TGlobalData.isRecvOrder = java.lang.Boolean.valueOf(TTools.spGetInfo(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, java.lang.Boolean.toString(false)))
        TGlobalData.isVoice = java.lang.Boolean.valueOf(TTools.spGetInfo(TGlobalData.SP_TAG.ST_IS_VOICE, java.lang.Boolean.toString(true)))
        TGlobalData.isVibrate = java.lang.Boolean.valueOf(TTools.spGetInfo(TGlobalData.SP_TAG.ST_IS_VIBRATE, java.lang.Boolean.toString(false)))
    }

    private fun initService() {
        // The Intent is kept in TGlobalData instead of a local variable, so the same Intent object
        // stays reachable after this method returns.
        TGlobalData.backServiceIntent = Intent(this, BackgroundService::class.java)
        this.startService(TGlobalData.backServiceIntent)
    }

    private fun initYm() {
        TTools.javaDeb("-------initYm--------")
        val key = "YOUR_UMENG_APP_KEY"
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL)
        // Sets up Umeng analytics with the normal scenario type and the channel name "YDKT"; the
        // final argument is true.
        val config = MobclickAgent.UMAnalyticsConfig(this, key, "YDKT", MobclickAgent.EScenarioType.E_UM_NORMAL, true)
        MobclickAgent.startWithConfigure(config)
        MobclickAgent.setDebugMode(true)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the onPause call below, so the analytics library can record when this screen
        // is visible.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun recvData(obj: Any) {

    }

    private fun initViews() { //欢迎页淡入效果
        val anim = AlphaAnimation(0.3f, 1.0f)
        // The root layout fades from 30% to full opacity over 1500 ms.
        anim.duration = 1500
        val rl = findViewById(R.id.splash_root) as RelativeLayout
        rl.startAnimation(anim)
    }

    fun test() {
    }

    private fun initVersion() {
        // Matching the app name resource switches on the alternative branding and turns off
        // delivery.
        if (getString(R.string.pub_app_name) == "77快车司机端") {
            TGlobalData.isHL = true
            TGlobalData.isHaveDelivery = false
        }
        // This tests the flag, not the name match, so a flag set true earlier also switches the
        // app key and the logo.
        if (TGlobalData.isHL) {
            try {
                TGlobalData.appkey = TGlobalData.APP_KEY_HL
                (findViewById(R.id.iv_image) as View).setBackgroundResource(R.drawable.hllogo)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }
    }

    private fun initDB() {
        TDatabaseTools.getInstance()
        // The notice message table is created here at launch, before any other step in init uses
        // the database.
        TDatabaseTools.getInstance().createTable(TDBNoticeMsg::class.java)
    }
}
