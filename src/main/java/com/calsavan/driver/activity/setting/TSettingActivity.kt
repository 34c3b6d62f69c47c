/*
 * Builds the settings menu. Most buttons open another screen through startTActivity; one triggers
 * an app update check, one shares, and one logs out after a confirmation dialog. A TCheckUpdateRes
 * arriving in recvData is passed to TAppUpdate, and a toast reports when no newer version applies.
 * Sharing reads all of its content from TGlobalData.baseModel and stops with a toast when that
 * model is absent.
 */
package com.calsavan.driver.activity.setting

import android.app.AlertDialog
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import cn.sharesdk.onekeyshare.OnekeyShare

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.activity.packs.TMyPacksActivity
import com.calsavan.driver.logic.update.TAppUpdate
import com.calsavan.driver.model.http.server.TCheckUpdateRes
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TSysUtil

class TSettingActivity : TADriverBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.settings_title)
        setBackBt()

        //订单信息
        findViewById<TextView>(R.id.btn_my_order).setOnClickListener { startTActivity(TMyOrdersActivity::class.java, false) }
        //我的钱包
        findViewById<TextView>(R.id.btn_my_pack).setOnClickListener { startTActivity(TMyPacksActivity::class.java, false) }
        //修改密码
        findViewById<TextView>(R.id.btn_change_pwd).setOnClickListener { startTActivity(TUpdPwdActivity::class.java, false) }
        // 消息界面
        findViewById<TextView>(R.id.btn_notice_msg).setOnClickListener { startTActivity(TNoticeMsgActivity::class.java, false) }
        //开关设置
        findViewById<TextView>(R.id.btn_switchers).setOnClickListener { startTActivity(TSwitchersActivity::class.java, false) }
        //检查更新
        findViewById<TextView>(R.id.btn_update).setOnClickListener { TAppUpdate.getInstance().getAppVersion() }
        //分享
        findViewById<TextView>(R.id.btn_share).setOnClickListener { share() }
        //关于
        findViewById<TextView>(R.id.btn_about).setOnClickListener {startTActivity(TAboutActivity::class.java, false) }
        //退出
        findViewById<TextView>(R.id.btn_exit).setOnClickListener {
            // TSysUtil.quitLogin runs only from the positive button. The negative button has a
            // null listener, so it just closes the dialog.
            AlertDialog.Builder(this)
                    .setTitle(R.string.pub_dialog_title)
                    .setMessage(R.string.settings_dialog_exit_msg)
                    .setPositiveButton(R.string.pub_dialog_confirm
                    ) { dialog, which ->
                        dialog.dismiss()
                        TSysUtil.quitLogin()
                    }
                    .setNegativeButton(R.string.pub_dialog_cancle, null)
                    .show()
        }
    }


    private fun share() {
        // This guard keeps the !! reads of baseModel below from throwing when no model is loaded.
        if (TGlobalData.baseModel == null) {
            Toast.makeText(this, "无法获取分享信息，请重新登录", Toast.LENGTH_LONG).show()
            return
        }

        // shareTitle fills both the title and the text. shareUrl fills the title link, the url and
        // the site address, and shareContent becomes the comment.
        val oks = OnekeyShare()
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(TGlobalData.baseModel!!.shareTitle)
        // titleUrl是标题的网络链接
        oks.setTitleUrl(TGlobalData.baseModel!!.shareUrl)
        // text是分享文本
        oks.setText(TGlobalData.baseModel!!.shareTitle)
        // imageUrl是图片的网络路径
        oks.setImageUrl(TGlobalData.baseModel!!.sharePic)
        // url
        oks.setUrl(TGlobalData.baseModel!!.shareUrl);
        // comment是我对这条分享的评论
        oks.setComment(TGlobalData.baseModel!!.shareContent);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.pub_app_name))
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(TGlobalData.baseModel!!.shareUrl)

        // 启动分享GUI
        oks.show(this)
    }

    override fun recvData(obj: Any) {
        when (obj) {
            is TCheckUpdateRes -> if (!TAppUpdate.getInstance().checkAppVersion(obj)) {
                ToastUtils.getInstance().showToast("您的程序已经是最新版本")
            }
        }
    }
}
