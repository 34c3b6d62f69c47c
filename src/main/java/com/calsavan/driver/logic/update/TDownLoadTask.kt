/*
 * Downloads an APK on an AsyncTask into TSysGlobalData.SD_UPD_PATH and reports to the TIDownFinish
 * from the constructor. It passes the saved path on success, or an empty string on failure.
 * doInBackground copies the stream and publishes the running byte count. onProgressUpdate turns
 * that count into a percentage for an ongoing notification. onPostExecute reports the outcome and
 * removes the notification. fileSize, sFileSize and apkPathString are written in the background
 * and read by the task's UI-thread callbacks.
 */
package com.calsavan.driver.logic.update

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.widget.RemoteViews

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.NumberFormat

/**
 * Class Name: TDownLoadTask
 * annotation: 用于处理AppUpdate进行apk下载
 */
class TDownLoadTask(apkName: String, finish: TIDownFinish) {
    /**
     * Receives the full file path on success and an empty string on any failure.
     */
    interface TIDownFinish{
        public fun onDownLoadFinished(downPath: String)
    }

    /**
     * Filled only after the whole stream is copied; onPostExecute forwards it only when result is
     * 0.
     */
    private var apkPathString = ""
    private var apkNameString = ""
    private var downFinish : TIDownFinish? = null
    private var sFileSize = ""// 文件大小

    // 文件总大小
    private var fileSize = 0
    /**
     * Obtained at construction from TSysGlobalData.context, so that context must be set before a
     * TDownLoadTask is built; used both to post and to cancel the notification.
     */
    private var manager: NotificationManager? = null
    private var updNotify: Notification? = null
    private var rv: RemoteViews? = null

    init {
        this.apkNameString = apkName
        this.downFinish = finish
        // 获取通知管理
        manager = TSysGlobalData.context!!
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * 下载操作的异步类,每次移动0.5%更新一次进度显示
     */
    private inner class DownLoadApkTask : AsyncTask<String, Int, Int>() {
        // 最后的下载进度
        internal var lastProess = 0.0

        // 初始化
        init {
            // 初始化notification
            updNotify = Notification()
            // 设置显示在手机最上边的状态栏的图标
            updNotify!!.icon = R.drawable.taxi_poi
            updNotify!!.`when` = System.currentTimeMillis()
            // FLAG_ONGOING_EVENT keeps the notification from being swiped away during the
            // download.
            updNotify!!.flags = Notification.FLAG_ONGOING_EVENT
            // Tapping the notification opens the class of the activity that was current when the
            // task was built.
            val intent = Intent(TSysGlobalData.context, TSysGlobalData.activity!!::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val contentIntent = PendingIntent.getActivity(TSysGlobalData.context, 0,
                    intent, 0)
            updNotify!!.contentIntent = contentIntent
            // 设置notification的自定义视图
            rv = RemoteViews(TSysGlobalData.context!!.getPackageName(),
                    R.layout.n_update)
            rv!!.setTextViewText(R.id.tvNu_process, "start")
            // The bar starts indeterminate, and nothing appears until the first progress update
            // calls notify.
            rv!!.setProgressBar(R.id.pbNu_process, 100, 50, true)
            updNotify!!.contentView = rv
        }

        // 该函数将执行现在的apk下载操作
        override fun doInBackground(vararg params: String): Int? {
            // Result codes are 0 for success, 1 for no positive content length, 2 for no input
            // stream, and 3 for any exception, including a rejected file name.
            var result = 0
            try {
                val aurl = URL(params[0])
                val conn = aurl.openConnection()
                conn.connectTimeout = 30000
                conn.connect()
                val inStream = conn.inputStream
                // contentLength is -1 when the server sends no length, which gives result 1 with
                // nothing written.
                fileSize = conn.contentLength
                if (fileSize <= 0) {
                    result = 1
                } else {
                    if (null != inStream) {
                        // Size label in megabytes: 5,242,880 bytes gives 5.00M.
                        sFileSize = String.format("%.2fM",
                                fileSize / 1024.0f / 1024.0f)
                        val sdPath = File(TSysGlobalData.SD_UPD_PATH)
                        if (!sdPath.exists()) {
                            sdPath.mkdir()
                        }
                        val file = resolveApkFile(sdPath, apkNameString)
                        val fos = FileOutputStream(file)
                        var count = 0
                        val buf = ByteArray(1024)
                        while (true) {
                            var numRead = 0
                            numRead = inStream.read(buf)
                            if (-1 == numRead) {
                                break
                            }
                            fos.write(buf, 0, numRead)
                            count += numRead
                            // Publishes the cumulative byte count, not a percentage;
                            // onProgressUpdate does the division.
                            publishProgress(count)
                            Thread.sleep(1)
                        }
                        apkPathString = TSysGlobalData.SD_UPD_PATH + "/"
                        apkPathString += apkNameString
                        if (null != inStream) {
                            inStream.close()
                        }
                        fos.close()
                    } else {
                        result = 2
                    }
                }
            } catch (ex: Exception) {
                result = 3
                TTools.javaErr(ex)
            }

            return result
        }

        override fun onCancelled() {
            super.onCancelled()
        }

        /**
         * Runs on the UI thread after doInBackground. The notification is cancelled in every
         * outcome, under the same id that onProgressUpdate posts with.
         */
        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            if (null != downFinish) {
                // Only a download that ended well (result 0) is told as done; a failed one hands on
                // an empty path, which the callback shows as a failure.
                if (0 == result) {
                    ToastUtils.getInstance().showToast(
                            "安装包下载完毕，在" + apkPathString)
                }
                downFinish!!.onDownLoadFinished(if (0 == result) apkPathString else "")

            }
            // 取消下载通知
            manager!!.cancel(R.string.pub_app_name)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * 下载进度每增加0.5%才刷新通知，参数为当前已下载的字节数
         */
        override fun onProgressUpdate(vararg values: Int?) {
            // Guards the division by fileSize; values[0] is the running byte count.
            if (fileSize != 0) {
                // 当前的进度
                val llNowProcess = values[0]!!

                // 浮点运算，当前的进度主动转化为浮点
                var floatProgress = llNowProcess.toDouble() / fileSize
                // 每次进度移动0.5%才显示
                if (!(floatProgress <= 0.005 + lastProess)) {
                    // The view is refreshed only when progress passes the last shown value by more
                    // than 0.005. With fileSize 1,000,000 and lastProess 0, 5,000 bytes (0.005) is
                    // skipped. 6,144 bytes (0.006144) is shown and becomes the new lastProess.
                    lastProess = floatProgress

                    // 显示百分比的，拥有足够的精度，创建百分比
                    val nf = NumberFormat.getPercentInstance()
                    // Two fraction digits make 0.006144 display as 0.61%, while the bar below gets
                    // the truncated integer 0.
                    nf.minimumFractionDigits = 2
                    val sShowProcess = "已下载" + nf.format(floatProgress) + "，" +
                            "共" + sFileSize
                    // 重新设置原视图
                    updNotify!!.contentView.setTextViewText(R.id.tvNu_process,
                            sShowProcess)
                    updNotify!!.contentView.setProgressBar(R.id.pbNu_process,
                            100, (floatProgress * 100).toInt(), false)
                    manager!!.notify(R.string.pub_app_name, updNotify)

                }
            }
        }

    }

    /**
     * 执行升级
     *
     * @param context
     * @param DownLoadUrl
     * apk下载资源路径
     */
    fun executeDownLoad(context: Context, DownLoadUrl: String) {
        // A new AsyncTask is built per call because an AsyncTask instance can be executed only
        // once.
        val apkDownloadTask = DownLoadApkTask()
        apkDownloadTask.execute(DownLoadUrl)
    }

    /**
     * 在下载目录内解析安装包文件，文件必须位于该目录之下
     */
    private fun resolveApkFile(baseDir: File, name: String): File {
        // Canonical paths resolve .. and symbolic links, so a name like ../x.apk lands outside
        // base and is rejected. The exception reaches the catch in doInBackground as result 3.
        val base = baseDir.canonicalFile
        val target = File(base, name).canonicalFile
        // Appending the separator stops a sibling directory whose name merely begins with the base
        // name from passing the prefix test.
        if (!target.path.startsWith(base.path + File.separator)) {
            throw IllegalArgumentException("invalid apk name: " + name)
        }
        return target
    }

}
