/*
 * Sends HTTP GET and POST requests through HttpURLConnection and turns each reply into either the
 * response body as a String or a THttpReqError holding the URL and, when one was thrown, the
 * exception. The blocking doGet and doPost do the work, while the asynchronous variants start a
 * new Thread per call, run the blocking method there and hand its result to a THttpCb. Callers
 * must therefore test the result's type. The POST methods are synchronized on the instance, so
 * POSTs through one instance run one after another, while GETs take no lock.
 */
package com.calsavan.baselibs.tools

import com.calsavan.driver.logic.model.THttpReqError

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL

/**
 * Http输入输出操作类
 * 支持异步和同步
 */
open class TAHttpUtils {
    /**
     * The timeout is 60000 * 2 = 120000 ms, two minutes, and is used for both the connect and the
     * read timeout; GETs always use it, and POSTs use it through the public overloads.
     */
    companion object {
        /**
         * 请求超时时间
         */
        val TIMEOUT_IN_MILLIONS = 60000 * 2
    }

    /**
     * The callback runs on the worker thread, not the caller's, and gets the String body on
     * success or a THttpReqError on failure.
     */
    interface THttpCb {
        fun onRequestComplete(result: Any?)
    }

    /**
     * 异步的Get请求
     *
     * @param urlStr
     * @param callBack
     */
    fun doGetAsyn(
            urlStr: String, callBack: THttpCb?, model: Serializable?) {
        object : Thread() {
            override fun run() {
                try {
                    val result = doGet(urlStr, model)
                    TTools.javaDeb("recv : $result")
                    // doGet gives a failure, a non-200 status too, as a THttpReqError, never null.
                    callBack?.onRequestComplete(result!!)
                } catch (e: Exception) {
                    // A throw from onRequestComplete lands here too, so a failing callback is only
                    // logged and the thread ends.
                    TTools.javaErr(e)
                }
            }
        }.start()
    }

    /**
     * 同步的Get请求
     *
     * @param urlStr
     * @return
     */
    fun doGet(urlStr: String, obj: Serializable?): Any? {
        var conn: HttpURLConnection? = null
        var `is`: InputStream? = null
        var baos: ByteArrayOutputStream? = null
        try {
            // The query, which holds the request's fields and passwords among them, stays out of the log.
            TTools.javaDeb("Get ： " + urlStr.substringBefore("?"))
            val url = URL(urlStr)
            conn = url.openConnection() as HttpURLConnection
            conn!!.readTimeout = TIMEOUT_IN_MILLIONS
            conn.connectTimeout = TIMEOUT_IN_MILLIONS
            conn.requestMethod = "GET"
            conn.setRequestProperty("accept", "*/*")
            conn.setRequestProperty("connection", "Keep-Alive")
            // Any status other than 200 skips this block and comes back as a THttpReqError.
            if (conn.responseCode == 200) {
                `is` = conn.inputStream
                baos = ByteArrayOutputStream()
                var len = -1
                val buf = ByteArray(128)

                // The let stores the byte count in len and ends the loop at -1, the end of the
                // stream; a 300-byte body is read as 128, 128 and 44 bytes.
                while (`is`!!.read(buf).let { count ->
                            len = count
                            count != -1 }) {
                    baos.write(buf, 0, len)
                }
                baos.flush()
                // toString decodes the collected bytes with the platform's default charset.
                return baos.toString()
            }
        } catch (e: Exception) {
            TTools.javaErr(urlStr)
            TTools.javaErr(e)
            val err = THttpReqError()
            err.exception = e
            err.url = urlStr
            err.model = obj
            return err
        } finally {
            if (`is` != null) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    TTools.javaErr(e)
                }

            }
            if (baos != null) {
                try {
                    baos.close()
                } catch (e: IOException) {
                    TTools.javaErr(e)
                }

            }
            // Runs after either return above, so the connection is released whether the body was
            // read or an error was built.
            conn?.disconnect()
        }
        // Reached only when the status was not 200; no exception is attached here, which sets this
        // case apart from a thrown failure.
        val err = THttpReqError()
        err.url = urlStr
        err.model = obj
        return err
    }

    /**
     * 异步的Post请求
     *
     * @param urlStr
     * @param params
     * @param callBack
     */
    @Synchronized
    @Throws(Exception::class)
    fun doPostAsyn(urlStr: String, params: String, callBack: THttpCb) {
        doPostAsyn(urlStr, params, callBack, TIMEOUT_IN_MILLIONS)
    }

    @Synchronized
    @Throws(Exception::class)
    private fun doPostAsyn(urlStr: String, params: String, callBack: THttpCb?, timeoutInMillis: Int) {
        object : Thread() {
            override fun run() {
                // doPost is called on the enclosing instance, so this thread waits for its lock
                // while another POST is in progress.
                val result = doPost(urlStr, params, timeoutInMillis)
                try {
                    if (callBack != null)
                        // A throw from the callback is caught below and logged with its message
                        // only.
                        callBack!!.onRequestComplete(result)
                } catch (e: Exception) {
                    TTools.javaErr("POST响应处理出错:" + e.message)
                }

            }
        }.start()
    }

    /**
     * 同步post请求
     *
     * @param url
     * @param param
     * @return
     */
    @Synchronized
    fun doPost(url: String, param: String): Any {
        return doPost(url, param, TIMEOUT_IN_MILLIONS)
    }

    @Synchronized
    private fun doPost(url: String, param: String?, timeoutInMillis: Int): Any {
        var out: PrintWriter? = null
        var `in`: BufferedReader? = null
        var result: String? = null
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.setRequestProperty("accept", "*/*")
            connection.setRequestProperty("connection", "Keep-Alive")
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            if (param != null)
                // toByteArray encodes as UTF-8, so the length is in bytes: "a=é" gives 4.
                connection.setRequestProperty("Content-Length", param.toByteArray().size.toString())
            connection.setRequestProperty("charset", "utf-8")
            connection.useCaches = false
            connection.doOutput = true
            connection.doInput = true
            connection.readTimeout = timeoutInMillis
            connection.connectTimeout = timeoutInMillis


            // A null or blank param, made only of spaces or control characters, sends no body.
            if (param != null && param.trim { it <= ' ' } != "") {
                out = PrintWriter(connection.outputStream)
                out!!.print(param)
                out.flush()
            }
            // getInputStream sends the request and throws for a status of 400 or above, so such
            // replies come back through the catch below; the status code is not checked otherwise.
            `in` = BufferedReader(InputStreamReader(connection.inputStream))
            result = ""
            while (true) {
                // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                val line = `in`!!.readLine() ?: break
                result += line
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
            // A failure, while sending or reading, comes back as a THttpReqError, as in doGet.
            val err = THttpReqError()
            err.exception = e
            err.url = url
            return err
        } finally {
            try {
                out?.close()
                `in`?.close()
            } catch (e: IOException) {
                TTools.javaErr(e)
            }

        }
        // result was set to "" before the read loop, so it is non-null once the try finishes
        // without throwing.
        return result!!
    }

}
