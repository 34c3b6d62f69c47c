/*
 * Routes request models to a server address and sends them as signed GET requests, then hands each
 * reply to the JSON handler or reports an error. sendData(model) picks the delivery or taxi URL
 * from TGlobalData.baseModel. When no base model is loaded it calls initHttp instead, which asks
 * the query address for service addresses by phone number. sendData(url, model) appends the
 * TSignTo query string and runs the request asynchronously on the UI thread or blocking elsewhere,
 * with both paths ending in the same callback. String replies first pass checkSession, which posts
 * to a handler that shows a re-login dialog.
 */
package com.calsavan.driver.logic.http

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.baselibs.tools.TAHttpUtils
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TCloseDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.gen.TIDeliveryModel
import com.calsavan.driver.model.http.server.TGetHttpHostRes
import com.calsavan.driver.model.http.server.item.TCity
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TSysUtil
import kotlin.reflect.KClass

class THttpUtils private constructor() : TAHttpUtils() {

    /**
     * The test query address replaces the companion default whenever an instance is built, and the
     * companion builds one as it initializes, so the switch is in place before getInstance
     * returns.
     */
    init {
        // 测试环境使用测试查询地址
        if (TGlobalData.isTest) {
            QUERY_RSITE_HTTP = "https://test-query.example:8444/McuAppQuery//HttpMCU"
        }
    }

    /**
     * Returns false without sending when no base model is loaded, and only starts initHttp with
     * the stored SIM number, so the caller has to send again once addresses arrive. Models
     * implementing TIDeliveryModel go to the delivery URL and all others to the taxi URL.
     */
    fun sendData(httpModel: TIHttpModel): Boolean {
        var bFlag = false
        if (TGlobalData.baseModel == null) {
            TTools.javaErr()
            initHttp(TGlobalData.sim)
        } else {
            if (httpModel is TIDeliveryModel) {
                bFlag = sendPackData(httpModel)
            } else {
                bFlag = sendTaxiData(httpModel)
            }
        }
        return bFlag
    }

    /**
     * Registration sends to the city's own register URL and skips the base-model check.
     */
    fun sendRegisterData(httpModel: TIHttpModel, city: TCity): Boolean {
        return sendData(city.registerUrl, httpModel)
    }

    /**
     * 获取action的url，优先httpUrl，为空时使用netCarUrl
     */
    private fun sendTaxiData(httpModel: TIHttpModel): Boolean {
        // Only the taxi path has a fallback: an empty httpUrl with a set netCarUrl sends to
        // netCarUrl.
        var nSite = TGlobalData.baseModel!!.httpUrl
        if (TTools.isNull(nSite)) {
            nSite = TGlobalData.baseModel!!.netCarUrl
        }
        return sendData(nSite, httpModel)
    }

    /**
     * Returning true when delivery is off lets callers treat a skipped delivery request as sent.
     */
    private fun sendPackData(httpModel: TIHttpModel): Boolean {
        if (!TGlobalData.isHaveDelivery) {
            return true
        }
        val deliverySite = TGlobalData.baseModel!!.deliveryUrl
        return sendData(deliverySite, httpModel)
    }

    /**
     * 发送请求：UI线程中异步执行，子线程中同步执行
     */
    fun sendData(url: String, httpModel: TIHttpModel): Boolean {
        // true only means the request was started, or finished synchronously, without throwing;
        // server-side errors reach listeners through TDataRecvManager instead.
        var isSuccess = false
        if (TTools.isNull(url)) {
            TTools.javaErr("url is null " + httpModel)
            ToastUtils.getInstance().showToast("网络初始化错误：" + TMapUtil.instance.cityCode)
        } else {
            try {
                TTools.javaDeb("sendData " + httpModel)
                val callback = object : THttpCb {
                    override fun onRequestComplete(result: Any?) {
                        try {
                            // Error objects go straight to the views, while string replies are
                            // filtered by checkSession first.
                            if (result is THttpReqError) {//数据获取错误，或者网络未连接
                                TDataRecvManager.getInstance().noticeView(result)
                            } else {
                                if (result is String) {
                                    if (result.length > 0) {
                                        if (checkSession(result)) {
                                            //截取到最后一个 } 为止
                                            val nLastPos = result.lastIndexOf('}')
                                            THandlerHttp.getInstance().handleJson(result.substring(0, nLastPos + 1), httpModel.javaClass)
                                        }
                                    } else {//result is empty
                                        // An empty reply counts as a network failure. The error
                                        // carries the request model so listeners can tell which
                                        // request failed, and the toast names the request by
                                        // THttpAnno's desc when it has one; a model class without
                                        // THttpAnno throws at the annotation lookup, and the catch
                                        // below only logs it.
                                        checkSession(result)
                                        val resErr = THttpReqError()
                                        resErr.model = httpModel//把请求model也带回去
                                        var errMs = "网络连接错误，"
                                        val  annotation = httpModel.javaClass.getAnnotation(THttpAnno::class.java)!!

                                        if (annotation.desc.length > 0) {
                                            errMs = "获取" + annotation.desc + "错误,"
                                        }
                                        TDataRecvManager.getInstance().noticeView(resErr)
                                        ToastUtils.getInstance().showToast(errMs + "请检查您的网络")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            TTools.javaErr(e)
                        }

                    }
                }

                val mSignTo = TSignTo(httpModel)
                // Each call builds a new TSignTo, so the model is serialized and signed at this
                // moment with a fresh timestamp.
                val surl = url + mSignTo.getSignAction(httpModel)
                // On the stored UI thread doGetAsyn returns at once and the callback runs later;
                // on any other thread the call blocks and the callback runs here before sendData
                // returns.
                if (Thread.currentThread() == TSysGlobalData.uiThread) {
                    doGetAsyn(surl, callback, httpModel)
                } else {//子线程中，直接执行
                    val strRes = doGet(surl, httpModel)
                    // A null reply from doGet throws here and is caught below, which makes the
                    // result false.
                    callback.onRequestComplete(strRes!!)
                }
                isSuccess = true
            } catch (e: Exception) {
                TTools.javaErr(e)
                isSuccess = false
            }
        }
        return isSuccess
    }


    @SuppressLint("HandlerLeak")
    private val handlerSession = object : Handler() {
        override fun handleMessage(msg: Message) {
            TCloseDialog.getInstance().onTClick = DialogInterface.OnClickListener { dialog, whichButton -> TSysUtil.quitLogin() }
            TCloseDialog.getInstance().show()
        }
    }

    /**
     * session失效时弹出重新登录对话框并返回false
     */
    fun checkSession(res: String): Boolean {
        // A plain substring test on the raw reply; returning false makes both callers drop the
        // reply.
        if (res.contains("session失效,请重新登")) {
            handlerSession.sendEmptyMessage(0)
            return false
        }
        return true
    }

    /**
     * 发送http请求到查询地址
     *
     * @param paramString 请求参数
     * @param cls         返回数据对应的model类
     */
    fun sendUrl(paramString: String, cls: KClass<*>) {
        // Unlike sendData, the reply is not trimmed at the last brace and an empty string is still
        // passed to handleJsonRes; a null reply is ignored on the async path.
        val callback = object : THttpCb {
            override fun onRequestComplete(result: Any?) {
                try {
                    if (result != null && result is String) {
                        if (checkSession(result)) {
                            THandlerHttp.getInstance().handleJsonRes(result, cls.java as Class<out TIHttpModel>)
                        }
                    }
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

            }
        }
        // Parameters are appended as given, without encoding or signing, so callers pass a ready
        // query string like the one initHttp builds.
        var url = QUERY_RSITE_HTTP + "?"
        url += paramString
        if (Thread.currentThread() == TSysGlobalData.uiThread) {
            doGetAsyn(url, callback, null)
        } else {
            val strRes = doGet(url, null)
            callback.onRequestComplete(strRes!!)
        }
    }


    /**
     * 根据手机号获取服务地址
     */
    fun initHttp(phone: String) {
        // An empty phone only shows a toast; nothing is stored or sent.
        if (TTools.isNull(phone)) {
            ToastUtils.getInstance().showToast("手机号输入有误，请核实")
            return
        }
        // The number is kept in memory and persisted through spSetInfo before the request, so a
        // later sendData without a base model can retry with TGlobalData.sim.
        TGlobalData.sim = phone
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_SIM, TGlobalData.sim)
        val param = "fun=qDriverUrl&phoneNum=" + phone + "&jkVer=2&appkey=" + TGlobalData.appkey + "&req=https"
        sendUrl(param, TGetHttpHostRes::class)
    }

    companion object {
        var QUERY_RSITE_HTTP = "https://query.example:8443/McuAppQuery/HttpMCU"

        /**
         * Created eagerly; the getter's null check only builds a new instance if ins has been
         * cleared.
         */
        private var ins: THttpUtils? = THttpUtils()

        /**
         * JvmName gives Java callers getInstanceFun() so it does not clash with the JVM getter
         * getInstance() of the instance property.
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: THttpUtils
            get() {
                if (ins == null) {
                    ins = THttpUtils()
                }
                return ins!!
            }
    }
}
