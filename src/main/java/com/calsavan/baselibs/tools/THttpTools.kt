/*
 * Downloads a URL to a local path. downFile runs downFileNoThread on a new thread and reports to
 * the callback on that same background thread. downFileNoThread deletes any existing file, opens
 * an HTTP stream through getInputStreamFromUrl and hands it to TFileTools.writeFromPath, which
 * writes the file and closes the stream.
 */
package com.calsavan.baselibs.tools

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object THttpTools {

    interface onTDownRes {
        fun onDownFinish(res: Boolean, obj: Any?)
    }

    /**
     * 下载文件
     * @param urlStr 文件uri
     * @param path 本地文件路径
     */
    fun downFile(urlStr: String, path: String, downRes: onTDownRes?) {
        Thread {
            // The callback runs off the calling thread, and obj is always null.
            val res: Boolean = THttpTools.downFileNoThread(urlStr, path)
            downRes?.onDownFinish(res, null);
        }.start()
    }

    /**
     * res is true whenever no exception reaches this method; getInputStreamFromUrl and
     * writeFromPath log their own failures, so a true result does not confirm the file was
     * written.
     */
    private fun downFileNoThread(urlStr: String, path: String): Boolean {
        var inputStream: InputStream? = null;
        val file = File(path)
        var res = false;
        try {
            if (file.exists()) {
                file.delete();
            }
            inputStream = THttpTools.getInputStreamFromUrl(urlStr);
            TFileTools.writeFromPath(path, inputStream);
            res = true;
        } catch (e: Exception) {
            TTools.javaErr(e);
            res = false;
        } finally {
            try {
                // writeFromPath has already closed this stream; closing it again here also covers
                // the case where an exception occurs first.
                inputStream?.close();
            } catch (e: Exception) {
                res = false
                TTools.javaErr(e);
            }
        }
        return res
    }

    /**
     * 根据URL获取输入流数据
     * @param urlStr 文件uri
     */
    private fun getInputStreamFromUrl(urlStr: String): InputStream? {
        // For HttpURLConnection, reading inputStream throws IOException on an error status; it is
        // caught here, and the method returns null.
        var inputStream: InputStream? = null
        try {
            val url = URL(urlStr);
            val urlConn = url.openConnection() as HttpURLConnection
            inputStream = urlConn.inputStream;

        } catch (e: IOException) {
            TTools.javaErr(e);
        }

        return inputStream;
    }
}
