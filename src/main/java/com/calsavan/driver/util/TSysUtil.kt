/*
 * Holds device and app helpers for storage paths, package version, GPS, dialing, downloads, APK
 * install, dp/px conversion and logout. Private fields carry state from one call to the next. The
 * saved brightness mode and level link setSreenFullLight to resetScreenLight, so those two should
 * be called as a pair. The display density is read from the first context given to a conversion
 * and then reused. appVersion is filled by setAppVersion and then read through the public
 * property.
 */
package com.calsavan.driver.util

import android.app.ActivityManager
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import com.calsavan.baselibs.tools.TTools
import java.io.File

/**
 * @Description: 系统工具类
 */

object TSysUtil {
    /**
     * Stays null until setAppVersion runs, and becomes the empty string if the package lookup
     * throws.
     */
    var appVersion: String? = null
    /**
     * The value -1 means no brightness is saved. setSreenFullLight fills this field and the next
     * one, and resetScreenLight writes them back and returns both to -1.
     */
    private var screenLightModel = -1
    private var screenLightValue = -1
    /**
     * The value 0 means the density has not been read yet. The first dipToPx or pxToDip call
     * stores it, and it is never refreshed after that.
     */
    private var density = 0f

    /**
     * 获取SD卡路径
     */
    val sdPath: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    /**
     * 获取SD卡相机路径
     */
    val dcimPath: String
        get() = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).path

    /**
     * 获取应用存储路径
     */
    fun getPgPath(context: Context): String {
        // Returns the empty string when the external files directory is unavailable (null).
        return context.getExternalFilesDir("Files")?.absolutePath ?: ""
    }

    /**
     * 检查SD卡是否存在
     */
    fun isExistSDCard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }


    /**
     * 获取APP版本号
     */
    fun setAppVersion(context: Context) {
        // The lookup runs while the value is null or empty. A failed attempt stores the empty
        // string, so the next call tries again.
        if (TextUtils.isEmpty(appVersion)) {
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName
                    , PackageManager.GET_CONFIGURATIONS
                )
                appVersion = packageInfo.versionName
            } catch (e: Exception) {
                appVersion = ""
            }
        }
    }

    /**
     * 获取APP版本号整数
     */
    fun getAppVersionCode(context: Context): Int {
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName
                , PackageManager.GET_CONFIGURATIONS
            )
            // Returns the integer version code, or 1 when the lookup throws.
            return packageInfo.versionCode
        } catch (e: Exception) {
            return 1
        }
    }

    /**
     * 程序是否处于系统前台
     */
    fun isRunningForeground(context: Context): Boolean {
        // Reads only the top task; an empty task list or a missing top activity gives false.
        val currentPackageName = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getRunningTasks(1).firstOrNull()?.topActivity
            ?.packageName
        return !TextUtils.isEmpty(currentPackageName) && currentPackageName == context.packageName
    }

    /**
     * 设备是否平板
     */
    fun isPad(context: Context): Boolean {
        // Keeps only the size bits of screenLayout. Large (3) and xlarge (4) layouts count as a
        // pad, while normal (2) does not.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Gps是否打开
     */
    fun isOpenGps(context: Context): Boolean {
        val locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 打开Gps设置界面
     */
    fun openGpsSetting(context: Context) {
        val intent = Intent()

        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        // NEW_TASK lets this start an activity from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        try {
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // If the location settings activity is not found,
            // show the general settings instead.

            // General settings activity
            intent.action = Settings.ACTION_SETTINGS

            // A failure to open the general settings screen is ignored.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * 拨打电话
     */
    fun callPhone(context: Context, tel: String) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel"))
        context.startActivity(intent)
    }

    /**
     * 设置最大屏幕亮度
     */
    @Synchronized
    fun setSreenFullLight(context: Context) {
        try {
            // Saves the current mode and level before overwriting them so resetScreenLight can
            // restore them. Calling this twice without a reset replaces the saved pair with manual
            // mode and 255. Any exception stops the remaining steps silently.
            screenLightModel = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE
            )// 0手动调节；1自动调节
            screenLightValue = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )// 0-255
            // Manual mode is set first so automatic brightness does not override the 255 level.
            Settings.System.putInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
            )
            Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
        } catch (e: Exception) {
        }

    }

    /**
     * 重置屏幕亮度
     */
    @Synchronized
    fun resetScreenLight(context: Context) {
        try {
            // Restores only when a pair was saved. Resetting the fields to -1 makes a second call
            // do nothing.
            if (screenLightModel >= 0 && screenLightValue >= 0) {
                Settings.System.putInt(
                    context.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    screenLightModel
                )
                Settings.System.putInt(
                    context.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    screenLightValue
                )

                screenLightModel = -1
                screenLightValue = -1
            }
        } catch (e: Exception) {
        }

    }

    /**
     * 调用系统下载
     */
    fun downloadFileOnSys(context: Context, url: String) {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(url))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        // Takes the text after the last slash, so "a/b/app.apk" becomes "app.apk". A URL with no
        // slash keeps the whole string.
        val fileName = url.substring(url.lastIndexOf("/") + 1, url.length)
        // A null type places the file at the root of the app's external files directory.
        request.setDestinationInExternalFilesDir(context, null, fileName)
        dm.enqueue(request)
    }

    /**
     * 调用系统浏览器下载
     */
    fun downloadFileOnBrowser(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // Falls back to DownloadManager when no app can view the URL.
            downloadFileOnSys(context, url)
        }

    }

    /**
     * 自动安装APK
     */
    fun autoInstallAPK(context: Context, localUrl: String) {
        // An empty path skips the install.
        if (!TextUtils.isEmpty(localUrl)) {
            val intent = Intent(Intent.ACTION_VIEW)
            // The APK MIME type routes the intent to the package installer.
            intent.setDataAndType(Uri.fromFile(File(localUrl)), "application/vnd.android.package-archive")
            context.startActivity(intent)
        }
    }

    /**
     * dip转换px
     */
    fun dipToPx(context: Context, dip: Int): Int {
        if (density <= 0) {
            density = context.resources.displayMetrics.density
        }

        // Adding 0.5 rounds to the nearest integer. For example, 3 dip at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (dip * density + 0.5f).toInt()
    }

    /**
     * px转换dip
     */
    fun pxToDip(context: Context, px: Int): Int {
        if (density <= 0) {
            density = context.resources.displayMetrics.density
        }

        // For example, 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which truncates to 3.
        return (px / density + 0.5f).toInt()
    }

    /**
     * 退出登录
     */
    fun quitLogin() {
        // 删除登录相关参数
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_SIM, "")
        // Clears the stored identifiers and sets the order-receiving flags to the string "false".
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_TOKEN, "")
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_RECV_DJ, false.toString())
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_RECV_PRE, false.toString())
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, false.toString())

        // 退出所有
        for (activity in TGlobalData.activies) {
            activity.finish()
        }

        System.exit(0)
    }
}
