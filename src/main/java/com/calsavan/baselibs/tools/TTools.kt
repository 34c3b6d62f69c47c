/*
 * Provides app-wide helpers built on the shared TSysGlobalData state. init fills that state
 * (context, process name and pid, SharedPreferences with one editor, assets, config directory,
 * screen size and scale, DP) and has to run first, because many helpers dereference it with !!.
 * The javaErr and javaDeb overloads write to Logcat and, when recording, format the line with
 * getLogFormt and broadcast it through recordLogByService. The remaining helpers cover
 * preferences, root shell commands, version lookup, typefaces, number conversion and Wi-Fi state.
 */
package com.calsavan.baselibs.tools

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import android.util.Log
import com.eldero.youdi.driver.R
import com.calsavan.driver.util.TGlobalData
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Content:  Some usefull util functions ;
 */
@SuppressLint("HandlerLeak", "SimpleDateFormat")
object TTools {

    /**
     * Default tag used by the overloads of javaErr and javaDeb that take no tag.
     */
    val LOG_FLAG = "tDriver"

    /**
     * Init
     *
     * @param context 工程环境context
     */
    fun init(context: Context) {

        // Records whichever thread calls init as the UI thread, so init is expected to run on the
        // main thread.
        TSysGlobalData.uiThread = Thread.currentThread()

        // 加载共用信息
        TSysGlobalData.context = context

        // These two init logs pass false, so they reach Logcat only and send no broadcast.
        javaErr(LOG_FLAG, "init : " + TSysGlobalData.context!!, false)

        // getProName reads TSysGlobalData.context, so it must come after the context is stored
        // above.
        TSysGlobalData.proName = getProName()
        TSysGlobalData.pid = getPid()
        javaDeb(LOG_FLAG, "init : " + TSysGlobalData.proName + " " + TSysGlobalData.pid, false)

        //sharedpreferences
        TSysGlobalData.TSharedPreferences.sharedPreferences = TSysGlobalData.context!!.getSharedPreferences(TSysGlobalData.TSharedPreferences.S_PREFS_NAME, Context.MODE_PRIVATE)
        // One editor is created here and reused by every spSetInfo call. spSetInfo fails on !! if
        // init has not run.
        TSysGlobalData.TSharedPreferences.et = TSysGlobalData.TSharedPreferences.sharedPreferences!!.edit()

        //assets asset_manager
        TSysGlobalData.am = TSysGlobalData.context!!.assets

        // config directory
        val f = File(TSysGlobalData.CONF_PATH)
        // The directory is created only when CONF_PATH is not already a directory. The result of
        // mkdirs is not checked.
        if (!f.isDirectory) {
            f.mkdirs()
        }

        // screen info
        if (context is Activity) {

            // Screen metrics and scales are filled only when init gets an Activity. With any other
            // Context they keep their previous values.
            TSysGlobalData.activity = context

            //屏幕信息保存
            val dm = DisplayMetrics()
            TSysGlobalData.activity!!.windowManager.defaultDisplay.getMetrics(dm)
            TSysGlobalData.ScreenInfo.screenWidth = dm.widthPixels
            TSysGlobalData.ScreenInfo.screenHeight = dm.heightPixels
            TTools.javaDeb("分辨率 : " + TSysGlobalData.ScreenInfo.screenWidth + " \t" + dm.heightPixels)
            // 设置缩放比例
            TSysGlobalData.ScreenInfo.widthScale = (TSysGlobalData.ScreenInfo.screenWidth + 0.0) / TSysGlobalData.ScreenInfo.BASE_SCREEN_WIDTH
            // Adding 0.0 forces floating-point division. For example, 1080 pixels against a base
            // of 720 would give 1.5, where integer division would give 1.
            TSysGlobalData.ScreenInfo.heightScale = (TSysGlobalData.ScreenInfo.screenHeight + 0.0) / TSysGlobalData.ScreenInfo.BASE_SCREEN_HEIGHT

        }

        //标准尺寸
        TSysGlobalData.DP = TSysGlobalData.context!!.resources.getDimension(R.dimen.dp)
    }

    fun quitPro() {
        // Every activity in TGlobalData.activies is finished before System.exit(0) ends the
        // process.
        javaDeb("Pro exit !!!")
        for (activity in TGlobalData.activies) {
            activity.finish()
        }
        System.exit(0)
    }

    fun getTraceInfo(): String {
        val sb = StringBuffer()

        // Index 0 of a new Throwable's trace is getTraceInfo itself, so index 1 is its caller.
        val stacks = Throwable().stackTrace
        val stacksLen = stacks.size
        if (stacksLen >= 1) {
            sb.append("class: ").append(stacks[1].className).append(" method: ").append(stacks[1].methodName).append(" number: ").append(stacks[1].lineNumber).append(".  ")
        }

        return sb.toString()
    }

    /**
     * Java log via log
     */
    private fun javaErr(tag: String, obj: Any?, isRecord: Boolean) {

        var sLog = ""
        if (obj != null) {

            // Each Throwable becomes its toString line followed by one "Class, Line, Method" line
            // per stack frame. Other objects are logged with toString, and null is logged as
            // NULL_STR.
            if (obj is Throwable) {
                val th: Throwable
                val stackTraceElement: Array<StackTraceElement>
                //处理反射函数的exception
                if (InvocationTargetException::class.java.isAssignableFrom(obj.javaClass)) {
                    // An InvocationTargetException is unwrapped so the log shows the exception
                    // thrown inside the reflected method rather than the wrapper.
                    th = (obj as InvocationTargetException).targetException
                    stackTraceElement = th.stackTrace
                    sLog += th.toString() + "\n"
                    th.printStackTrace()
                } else {
                    th = obj
                    sLog += th.toString() + "\n"
                    stackTraceElement = th.stackTrace
                    th.printStackTrace()
                }
                if (stackTraceElement != null) {
                    for (i in stackTraceElement.indices) {
                        val sLogTmp = "Class = " + stackTraceElement[i].className + " , Line=" + stackTraceElement[i].lineNumber + " , Method=" + stackTraceElement[i].methodName
                        sLog += sLogTmp + "\n"
                    }
                }
            } else
                sLog = obj.toString()
        } else {
            sLog = TSysGlobalData.NULL_STR
        }

        Log.e(tag, sLog)

        // Only recorded entries are broadcast. Each one gets an "[ERROR] " prefix before
        // getLogFormt adds the process and time.
        if (isRecord) {
            recordLogByService("[ERROR] " + sLog)
        }
    }

    fun javaErr() {
        // A fresh Exception is logged, so the result is the stack trace of the call site, even
        // though nothing was thrown.
        javaErr(Exception())
    }

    fun javaErr(obj: Any) {
        // The public overloads always record, so each call also sends a broadcast.
        javaErr(LOG_FLAG, obj, true)
    }

    fun javaErr(tag: String, obj: Any) {
        javaErr(tag, obj, true)
    }

    //获取当前进程名
    public fun getProName(): String {
        val pid = android.os.Process.myPid()
        val mActivityManager = TSysGlobalData.context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans the running processes for this process's pid. If none matches, NULL_STR is
        // returned.
        for (appProcess in mActivityManager.runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return TSysGlobalData.NULL_STR
    }

    //获取进程pid
    public fun getPid(): Int {
        return android.os.Process.myPid()
    }

    fun getLogFormt(sLog1: String): String {
        var sLog = sLog1

        // Builds "proName[pid] yyyy-MM-dd HH:mm:ss-SSS message" plus a newline, using the values
        // init stored.
        val proInfo = TSysGlobalData.proName + "[" + TSysGlobalData.pid + "]"

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss-SSS")
        val time = sdf.format(Date(System.currentTimeMillis()))

        sLog = proInfo + " " + time + " " + sLog + "\n"
        return sLog
    }

    /**
     * A single Intent is shared by all recorded logs. Each call overwrites its action and extra
     * before sending.
     */
    private val ltLog = Intent()

    private fun recordLogByService(sLog1: String) {
        var sLog = sLog1
        // Without a context, the entry is silently dropped and only the Logcat line remains.
        if (TSysGlobalData.context != null) {
            sLog = getLogFormt(sLog)
            ltLog.action = TSysGlobalData.TBroadcast.ACTION_RECORD_LOG
            ltLog.putExtra(TSysGlobalData.TBroadcast.FUNC_RECORD_LOG, sLog)
            TSysGlobalData.context!!.sendBroadcast(ltLog)
        }
    }

    private fun javaDeb(tag: String, obj: Any?, isRecord: Boolean) {

        val sLog: String
        if (obj != null) {
            sLog = obj.toString()
        } else {
            sLog = TSysGlobalData.NULL_STR
        }

        Log.d(tag, sLog)

        // Recorded debug entries get a "[DEBUG] " prefix, which lets a receiver tell them apart
        // from errors.
        if (isRecord) {
            recordLogByService("[DEBUG] " + sLog)
        }
    }

    fun javaDeb(obj: Any) {
        javaDeb(LOG_FLAG, obj, true)
    }

    fun javaDeb(tag: String, obj: Any) {
        javaDeb(tag, obj, true)

    }

    /**
     * Get info from SharedPreferences ;
     *
     * @param: item Item's key in XML
     * @return: stored value.
     */
    fun spGetInfo(item: String): String {
        // A missing key yields the empty string.
        return spGetInfo(item, "")
    }

    fun spGetInfo(item: String, defaultValue: String): String {
        return TSysGlobalData.TSharedPreferences.sharedPreferences!!.getString(item, defaultValue)
    }

    /**
     * Save info to SharedPreferences ;
     * XML in data/data/packages
     *
     * @param: item Item's key in XML
     * @return: none.
     */
    fun spSetInfo(item: String, info: Any?) {

        // The stored value is read with NULL_STR as the default, so a null info for a missing key
        // counts as unchanged and nothing is written.
        val oldValue = spGetInfo(item, TSysGlobalData.NULL_STR)
        var s2Save: String? = null

        if (info != null) {
            s2Save = info.toString()
        } else {
            s2Save = TSysGlobalData.NULL_STR

        }

        // Writes only when the value changed. commit() saves synchronously on the calling thread.
        if (oldValue != s2Save) {
            TSysGlobalData.TSharedPreferences.et!!.putString(item, s2Save)
            TSysGlobalData.TSharedPreferences.et!!.commit()
        }
    }


    fun sign2Unsigh(`in`: Number): Double {

        var res = 0.0
        try {
            // A negative value is mapped to its unsigned counterpart using the boxed type's
            // MAX_VALUE. For a Byte of -1, MAX_VALUE is 127, so 2 + 254 - 1 = 255. Non-negative
            // values are returned as they are.
            val inValue = `in`.toDouble()
            if (inValue < 0) {
                val max = `in`.javaClass.getField("MAX_VALUE").get(`in`)

                res = 2 + 2 * max.toString().toDouble() - Math.abs(inValue)
            } else {
                res = inValue
            }

        } catch (e: Exception) {
            // On any reflection or parsing failure, the result stays 0.0.
            e.printStackTrace()
        }

        return res

    }

    /**
     * Init Typeface ;
     *
     * @param: name Target font path
     * @return: Typeface.
     */
    fun getTypefaceFromSD(name: String): Typeface {
        // Loads a font file from SD_TF_PATH with ".ttf" appended. For example, name "bold" loads
        // SD_TF_PATH + "bold.ttf".
        return Typeface.createFromFile(TSysGlobalData.SD_TF_PATH + name + ".ttf")
    }

    /**
     * Uses /system/xbin/ru if present, otherwise system's su
     *
     * @return: Root process;
     */
    @Throws(IOException::class)
    private fun createSuProcess(): Process {
        // root权限设置
        val rootUser = File("/system/xbin/ru")
        // Prefers /system/xbin/ru when that file exists. Otherwise it runs su from the PATH.
        return if (rootUser.exists()) Runtime.getRuntime().exec(rootUser.absolutePath) else Runtime.getRuntime().exec("su")
    }

    /**
     * 以root权限执行命令，返回命令输出。
     *
     * @param cmd
     * @return 命令输出
     */
    fun runExec(cmd: String): String {
        var os: DataOutputStream? = null
        var process: Process? = null
        var res = ""
        try {
            process = createSuProcess()
            os = DataOutputStream(process.outputStream)

            // The command is written without a trailing newline, so cmd must end with one to stay
            // separate from the exit line written next.
            os.writeBytes("" + cmd)
            os.writeBytes("exit 0" + " > /dev/null\n")
            os.flush()

            val br = BufferedReader(InputStreamReader(process.inputStream))
            // Output is collected line by line until the shell exits and stdout reaches end of
            // stream. stderr is not read.
            while (true) {
                val line = br.readLine() ?: break
                res += line + "\n"
            }

        } catch (e: IOException) {
            TTools.javaErr(e)
        } catch (e: Exception) {
            TTools.javaErr(e)
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: IOException) {
                    TTools.javaErr(e)
                }

            }
            // The process is destroyed even on failure. Errors are logged and the output gathered
            // so far is returned.
            process?.destroy()
        }
        return res
    }

    /**
     * @Description: Get currrent app's version ;
     * @return: currVersion
     */
    fun getVersion(): String {
        var version = "333"
        try {
            val manager = TSysGlobalData.context!!.packageManager
            val info = manager.getPackageInfo(TSysGlobalData.context!!.packageName, 0)
            // If the lookup throws, the error is logged and the initial value is returned.
            version = info.versionName
        } catch (e: Exception) {
            javaErr(e)
        }

        return version
    }

    /**
     * @Description: Get currrent app's code ;
     * @return: currVersionCode
     */
    fun getVersionCode(): Int {
        var res = 0
        try {
            val manager = TSysGlobalData.context!!.packageManager;
            val info = manager.getPackageInfo(TSysGlobalData.context!!.packageName, 0);
            // Returns 0 when the package lookup fails.
            res = info.versionCode;
        } catch (e: Exception) {
            javaErr(e)
        }

        return res
    }

    fun printFromC(s: String): Int {
        // Logs s together with the calling thread and returns its character count, so "abc" gives
        // 3.
        Log.d("tNdk", "printFromC : " + s + " \t currThread : " + Thread.currentThread())
        return s.length
    }


    fun isNull(data: Any?): Boolean {
        var res = false
        // True only for null or an empty String. A blank String such as " " and every other type
        // give false.
        if (data == null || data is String && data.length <= 0) {
            res = true
        }

        return res
    }

    fun isWifiConnected(context: Context): Boolean {
        //判断wifi是否可用
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager;

        // Reports whether the Wi-Fi network currently has a connection. The state of other network
        // types is ignored.
        val wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiNetworkInfo.isConnected;
    }

}
