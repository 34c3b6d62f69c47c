/*
 * Builds the signed query string for one request model. The app version, URL-encoded JSON
 * parameters with the token, timestamp and signature are computed once in the init block.
 * getSignAction only fills SIGN_ACTION with these stored values, so an instance belongs to a
 * single request; THttpUtils makes a new one per send.
 */
package com.calsavan.driver.logic.http

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.baselibs.crash.CrashApplication
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TNDKTools
import com.calsavan.driver.util.TSysUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.MessageFormat

class TSignTo(model: TIHttpModel) {

    /**
     * These stay empty when a step is skipped or fails, e.g. params for a null model.
     */
    private var av = ""
    private var params = ""
    private var ts = ""
    private var sn = ""

    /**
     * app key
     */
    val AK = "A01"

    /**
     * 接口版本
     */
    val IV = "2.0"

    /**
     * 验证采用MD5
     */
    val ST = "MD5"

    /**
     * app secret key
     */
    val SK = ""

    /**
     * METHOD and the secret SK appear only in the signed string, never in the URL, which carries
     * the result sn instead.
     */
    val METHOD = "GET"

    /**
     * 规定组成验证key的字符串
     */
    val BASIC_STRING = "{0}ak={1}av={2}iv={3}params={4}st={5}ts={6}{7}"

    /**
     * 规定组成URL路径的字符串
     */
    val SIGN_ACTION = "{0}?ak={1}&av={2}&iv={3}&params={4}&sn={5}&st={6}&ts={7}"

    /**
     * formatSn reads av, params and ts, so it has to run last.
     */
    init {
        formatAv()
        formatParams(model)
        formatTs()
        formatSn()
    }

    /**
     * Uses the caller's action in place of the model's reqType and, unlike the model overload,
     * adds no ac city code.
     */
    fun getSignAction(action: String): String {
        return MessageFormat.format(SIGN_ACTION, action, AK, av, IV, params, sn, ST, ts)
    }

    /**
     * Without THttpAnno the result is empty, so the request goes to the bare base URL. Otherwise
     * reqType "x" gives "x?ak=A01&av=…&sn=…&st=MD5&ts=…" plus "&ac=" and the city code, which is
     * outside the signed string.
     */
    fun getSignAction(httpModel: TIHttpModel): String {
        val  annotation = httpModel.javaClass.getAnnotation(THttpAnno::class.java)
        if (annotation == null) {
            TTools.javaErr()
            return ""
        }
        var strAppend = MessageFormat.format(SIGN_ACTION, annotation.reqType, AK, av, IV, params, sn, ST, ts)
        strAppend += "&ac=" + TMapUtil.instance.cityCode
        return strAppend
    }

    private fun formatAv() {
        TSysUtil.setAppVersion(CrashApplication.getInstance())
        // If setAppVersion leaves no version, the !! throws out of the constructor.
        av = TSysUtil.appVersion!!
    }

    private fun formatParams(json: JsonObject) {
        try {
            params = URLEncoder.encode(json.toString(), "utf-8")
            //空格编码为%20
            params = params.replace("+", "%20")

        } catch (e: UnsupportedEncodingException) {
            TTools.javaErr(e)
        }

    }

    /**
     * 将model转为JSON（加入token）并进行URL编码
     *
     * @param model 请求model，可能为null
     */
    private fun formatParams(model: TIHttpModel?) {
        if (model == null) {
            return
        }
        try {
            var sPar = Gson().toJson(model)
            if (sPar == null) {
                TTools.javaErr()
                return
            }
            // Inserts the token as the first JSON member: {"a":1} becomes {"token":"T","a":1}.
            // "{}" has length 2 and gets no token, since the inserted trailing comma would leave
            // invalid JSON.
            if (sPar.length > 2) {
                var sToken = "\"token\":\"" + TGlobalData.token + "\","
                sPar = "{" + sToken + sPar.substring(1)
            }

            // A literal + in the JSON is already encoded as %2B, so the replace below only turns
            // encoded spaces into %20.
            params = URLEncoder.encode(sPar, "utf-8")
            //空格编码为%20
            params = params.replace("+", "%20")

        } catch (e: UnsupportedEncodingException) {
            TTools.javaErr(e)
        }

    }

    private fun formatTs() {
        // Milliseconds, so two instances in the same millisecond get the same ts.
        ts = "" + System.currentTimeMillis()
    }

    private fun formatSn() {
        // The signed string is URL-encoded again, so validcode sees params encoded twice, while
        // the URL carries params encoded once.
        var basicStr = MessageFormat.format(BASIC_STRING, METHOD, AK, av, IV, params, ST, ts, SK)
        try {
            basicStr = URLEncoder.encode(basicStr, "utf-8")
            //空格编码为%20
            basicStr = basicStr.replace("+", "%20")
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

        val tools = TNDKTools()
        sn = tools.validcode(basicStr)
    }

}
