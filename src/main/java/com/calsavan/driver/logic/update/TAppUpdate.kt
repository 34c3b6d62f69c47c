/*
 * Decides whether the server's version is newer than the installed one, asks the user in a dialog,
 * and drives the download and install. doAppUpdate screens the request and compares version codes.
 * doNewVersionUpdate then passes the response from a worker thread to the handler, which shows the
 * dialog. Its positive button starts TDownLoadTask, whose finish callback either launches the
 * installer or resets isSoftUpdate. Most steps read TSysGlobalData.activity through !!, so it must
 * be set before they run.
 */
package com.calsavan.driver.logic.update

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TSplashActivity
import com.calsavan.driver.dialog.CustomDialog
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.server.TCheckUpdateRes

import java.io.File

/*
Annotation:  应用程序软件更新
*/
class TAppUpdate private constructor() {
    /**
     * Kept so the positive button can dismiss its own dialog; replaced on each showAlertDialogImm
     * call.
     */
    private var customDialog: CustomDialog? = null
    private val S_SOFT_FLAG = "S_SOFT_FLAG"
    /**
     * Set once a download starts and cleared on download failure or when the installer is
     * launched; doAppUpdate refuses to proceed while it is true.
     */
    private var isSoftUpdate = false // 是否正在更新

    /**
     * 接收更新信息并弹出提示框
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        // Overriding dispatchMessage makes every message sent here count as an update response.
        // The no-argument Handler binds to the looper of the thread that built the singleton. A
        // missing or wrongly typed bundle entry fails the cast and is only logged.
        override fun dispatchMessage(msg: Message) {
            try {
                val softVersion = msg.data.getSerializable(S_SOFT_FLAG) as TCheckUpdateRes
                showAlertDialogImm(softVersion)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }
    }


    /**
     * 安装APK
     *
     * @param apkPath
     */
    private fun installApk(apkPath: String) {
        // The download is over; an installer the user dismisses leaves the update to be offered again.
        isSoftUpdate = false
        // ACTION_VIEW with the APK MIME type hands the downloaded file to the system package
        // installer.
        val install = Intent(Intent.ACTION_VIEW)
        install.setDataAndType(Uri.fromFile(File(apkPath)), "application/vnd.android.package-archive")
        TSysGlobalData.activity!!.startActivity(install)
    }

    /**
     * 下载新的驾驶员APP软件，在后台进行下载，并且在通知栏提醒用户
     */
    private fun downNewSoftware(version: TCheckUpdateRes) {
        // TDownLoadTask passes an empty path on any failure, which this callback checks with
        // TTools.isNull.
        val downFinish = object : TDownLoadTask.TIDownFinish {

            override fun onDownLoadFinished(downPath: String) {
                //如果apk下载失败
                if (TTools.isNull(downPath)) {
                    // apk下载失败
                    isSoftUpdate = false
                    ToastUtils.getInstance().showToast("下载失败")
                } else {
                    installApk(downPath)
                }
            }
        }

        val downloadapk = TDownLoadTask(version.apkName, downFinish)
        downloadapk.executeDownLoad(TSysGlobalData.activity!!, version.url)
        // 下载期间不再提示更新
        isSoftUpdate = true

    }

    /**
     * 该函数为弹出一个窗口提示 有新版本软件 并询问是否手动更新。
     *
     * @param softVersion
     * @info handler回调中使用
     */
    private fun showAlertDialogImm(softVersion: TCheckUpdateRes?) {
        // 构造弹框
        if (softVersion != null) {
            // The message is three CRLF-separated lines: for versionName 2.1 and memo "fixes" they
            // are the version line, the update-content label, then fixes.
            val sb = StringBuffer()
            sb.append("版本:").append(softVersion.versionName).append("\r\n")
            sb.append("更新内容:").append("\r\n").append(softVersion.memo).append("\r\n")
            val builder = CustomDialog.Builder(TSysGlobalData.activity!!)
            builder.setMessage(sb.toString())
            builder.setTitle("软件更新")
            // The positive button starts the download, shows a toast and dismisses through the
            // stored customDialog. The negative button only closes the dialog, so the update is
            // offered again on the next doAppUpdate.
            builder.setPositiveButton("现在升级",
                    DialogInterface.OnClickListener { dialogInterface, which ->
                        downNewSoftware(softVersion)
                        ToastUtils.getInstance()
                                .showToast("正在下载，请在通知栏查看")
                        if (customDialog != null) {
                            customDialog!!.dismiss()
                        }
                    })
            builder.setNegativeButton("以后再说", DismissClickListener)
            customDialog = builder.create()
            customDialog!!.show()
        }
    }

    /**
     * 该函数为进行新版本更新。
     *
     * @param softVersion
     */
    private fun doNewVersionUpdate(softVersion: TCheckUpdateRes) {
        // Runs on a new thread so the splash delay does not block the caller; the response reaches
        // the UI only through handler.
        val runnable = Runnable {
            //如果现在的activity是闪屏，那么需要延迟2.5秒
            if (TSysGlobalData.activity!!::class == TSplashActivity::class) {
                Thread.sleep(2500)
            }

            // 把需要传递的更新资源信息传到handler里
            val msg = Message()
            val bundle = Bundle()
            // Putting the response in a Bundle requires TCheckUpdateRes to be Serializable; the
            // handler reads it back under the same S_SOFT_FLAG key.
            bundle.putSerializable(S_SOFT_FLAG, softVersion)
            msg.data = bundle
            handler.sendMessage(msg)
        }
        Thread(runnable).start()
    }


    /**
     * 判断服务器版本号是否大于当前安装的版本号
     *
     * @return true大,false没改变或者小
     */
    fun checkAppVersion(softVersion: TCheckUpdateRes?): Boolean {
        var flag = false
        if (softVersion != null) {
            try {
                // 获取包管理器
                val pm = TSysGlobalData.activity!!
                        .packageManager
                // 真实包信息
                val pi = pm.getPackageInfo(TSysGlobalData.activity!!
                        .packageName, 0)
                // Only a strictly greater server code triggers an update: installed 12 with server
                // 13 returns true, while 13 with 13 returns false. Any exception, including a null
                // activity, also yields false.
                if (pi.versionCode< softVersion.versionCode) {
                    flag = true
                } else {
                    TTools.javaDeb("无需更新")
                }
            } catch (e: Exception) {
                flag = false
                TTools.javaErr(e)
            }


        }
        return flag
    }

    /**
     * 获取版本
     */
    fun getAppVersion() {
        TTools.javaDeb("获取更新")
        val nvp = "appkey=YOUR_APP_KEY"
        // The query string is appended to QUERYRSITEHTTP, so reassigning that companion field
        // redirects the check; the reply goes to AppVersionCallback.
        val posturl = QUERYRSITEHTTP + "?" + nvp
        THttpUtils.getInstance().doGetAsyn(posturl, AppVersionCallback(), null)
    }


    /**
     * 主要软件更新处理函数,外部接口，调用之前需要获取版本信息结构，再传入
     */
    fun doAppUpdate(softVersion: TCheckUpdateRes) {
        // Checks run in this order: active download, then negative version code, then comparison
        // with the installed version. A version code of zero reaches the comparison.
        if (isSoftUpdate) {
            ToastUtils.getInstance().showToast("正在更新，请稍后")
            return
        }
        if (softVersion.versionCode < 0) {
            TTools.javaErr("版本号不合法")
            return
        }
        if (checkAppVersion(softVersion)) {
            doNewVersionUpdate(softVersion)
        } else {
            TTools.javaDeb("无需更新")
        }
    }

    companion object {

        /**
         * 软件更新请求地址
         */
        var QUERYRSITEHTTP = "https://updates.example:8443/McuAppQuery/driverApp/checkAppUpdate"

        /**
         * Created eagerly; the instance getter rebuilds it only if it has been set to null.
         */
        private var ins: TAppUpdate? = TAppUpdate()

        /**
         * 获取单例对象
         *
         * @return
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        /**
         * On the JVM this getter compiles to getInstance, which is why the function above is
         * renamed getInstanceFun for Java callers.
         */
        val instance: TAppUpdate
            get() {
                if (ins == null) {
                    ins = TAppUpdate()
                }
                return ins!!
            }

    }

}
