/*
 * Catches uncaught exceptions for the whole process, writes device details and stack traces to a
 * log file, then ends the process. init must run first: it saves the context and the previous
 * default handler, then installs this singleton. On a crash, uncaughtException calls
 * handleException. That fills the shared infos map through collectDeviceInfo, and
 * saveCrashInfo2File then writes the map plus the traces, deleting old logs before it writes.
 */
package com.calsavan.baselibs.crash

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.util.Log
import com.calsavan.baselibs.tools.TFileTools
import com.calsavan.baselibs.tools.TSysGlobalData
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

@SuppressLint("SimpleDateFormat")
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    // 程序的Context对象
    private var mContext: Context? = null
    // 系统默认的UncaughtException处理类
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    // 用来存储设备信息和异常信息
    private val infos = HashMap<String, String>()

    // 用于格式化日期,作为日志文件名的一部分
    private val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")

    /**
     * The previous default handler is kept as a fallback; calling init a second time would store
     * this handler as its own fallback, so it is meant to be called once.
     */
    fun init(context: Context) {
        mContext = context
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // The saved handler is used only when handleException returns false; otherwise the log has
        // been written, and the process is killed after a 3000 ms pause.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler!!.uncaughtException(thread, ex)
        } else {
            try {
                Thread.sleep(3000L)
            } catch (e: InterruptedException) {
                Log.e(TAG, "error : ", e)
            }

            // 退出程序
            Process.killProcess(Process.myPid())
            System.exit(1)
        }
    }

    /**
     * * 自定义错误处理,收集错误信息并保存到文件. * @param ex * @return true:如果处理了该异常信息;否则返回false.
     */
    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        // Device info goes into infos, which saveCrashInfo2File then reads; entries from an
        // earlier call stay unless they are overwritten.
        collectDeviceInfo(mContext)
        saveCrashInfo2File(ex)
        return true
    }

    /**
     * *  收集设备参数信息
     */
    fun collectDeviceInfo(ctx: Context?) {
        // Without a context (init not called), both package and Build details are skipped.
        if (ctx == null) {
            return
        }
        try {
            val pm = ctx.packageManager
            val pi = pm.getPackageInfo(
                    ctx.packageName,
                    PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // A missing versionName is stored as the text null.
                val versionName = pi.versionName?: "null"
                val versionCode = "" + pi.versionCode
                infos["versionName"] = versionName
                infos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "an error occured when collect package info", e)
        }

        // Each declared field of Build is read as static via get(null). A field whose read or
        // toString fails, including one holding null, is logged and skipped.
        val fields = Build::class.java
                .declaredFields
        for (i in fields.indices) {
            val field = fields[i]
            try {
                field.isAccessible = true
                infos[field.name] = field.get(null).toString()
            } catch (e: Exception) {
                Log.e(TAG, "an error occured when collect crash info", e)
            }

        }
    }

    /**
     * * 保存错误信息到文件中 * * @param ex * @return 返回文件名称
     */
    private fun saveCrashInfo2File(ex: Throwable): String? {
        val sb = StringBuffer()
        // Each entry becomes one key=value line, in HashMap order, ahead of the stack traces.
        for ((key, value) in infos) {
            sb.append(key + "=" + value + "\n")
        }

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        // Adds each nested cause's own trace after the top-level trace.
        var cause: Throwable? = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)

        // 只保存最近10份
        val path = TSysGlobalData.SD_CRACH_PATH
        val fLogsDir = File(path).listFiles()
        val MAX_LOG = 10
        // Pruning starts only above 10 files. Names sort lexically, which for
        // crash-yyyy-MM-dd-HH-mm-ss-millis.log names puts the oldest first. With 13 files,
        // lastToDelete is 2, so indices 0 to 2 are deleted, leaving 10 before the new log is
        // added. listFiles returns null when the directory is missing, which skips this step.
        if (fLogsDir != null && fLogsDir.size > MAX_LOG) {
            val listFile = ArrayList<File>()
            for (i in fLogsDir.indices) {
                val f = fLogsDir[i]
                listFile.add(f)
            }
            Collections.sort(listFile, Comparator<File> { object1, object2 -> object1.name.compareTo(object2.name) })
            run {
                var i = 0
                val lastToDelete = listFile.size - MAX_LOG - 1
                if (0 <= lastToDelete) {
                    while (true) {
                        listFile[i].delete()
                        if (i == lastToDelete) {
                            break
                        }
                        i++
                    }
                }
            }
        }

        var fileName: String? = null
        try {
            val timestamp = System.currentTimeMillis()
            val time = formatter.format(Date())
            fileName = "crash-" + time + "-" + timestamp + ".log"
            // The file is written only when external storage is mounted; the name is still
            // returned when it is not.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                TFileTools.createSDDir(path)
                TFileTools.createSDFile(path + fileName)
                FileOutputStream(path + fileName).use { fos ->
                    fos.write(sb.toString().toByteArray())
                    Log.e(TAG, sb.toString())
                }
            }
        } catch (e: Exception) {
            // Any failure while creating or writing the file makes the method return null.
            Log.e(TAG, "an error occured while writing file...", e)
            fileName = null
        }

        return fileName
    }

    companion object {
        var TAG = "TCrash"
            private set

        /**
         * The only instance, since the constructor is private.
         */
        val instance = CrashHandler()

    }
}
