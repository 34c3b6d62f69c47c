/*
 * Runs a running fare calculation for one order. preCalPrice registers this object as a data
 * receiver and starts a chain of server requests whose replies arrive in recvData: the last saved
 * pricing for the order, then the pricing script (downloaded when a file is returned), then the
 * pricing parameters. Once parameters arrive, startCalPrice writes the HTML page and starts
 * CalPriceThread. On each tick the thread adds distance and time to lastPriceInfo and posts them
 * to handlerCal. The handler loads or reloads the page in a WebView, and the script answers
 * through JSHook.calRes, which updates, persists, displays and sends the fare.
 */
package com.calsavan.driver.cal

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.calsavan.baselibs.crash.CrashApplication
import com.calsavan.baselibs.tools.TFileTools
import com.calsavan.baselibs.tools.THttpTools
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.http.client.TGetLastPriceInfo
import com.calsavan.driver.model.http.client.TGetPriceParm
import com.calsavan.driver.model.http.client.TGetPriceScript
import com.calsavan.driver.model.http.server.TGetLastPriceInfoRes
import com.calsavan.driver.model.http.server.TGetPriceParmRes
import com.calsavan.driver.model.http.server.TGetPriceScriptRes
import com.calsavan.driver.model.udp.client.T0BC4SendCurrMoney
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMD5Util
import com.calsavan.driver.util.TMapUtil

@SuppressLint("SetJavaScriptEnabled")
class TCalPriceManager private constructor() : TIRecvData {
    /**
     * Retry counters: a first attempt (isZd true) resets the count to 0, and each retry adds 1.
     * Once the count passes MAX_GET_TIME, no request is sent, so at most one first request plus
     * five retries go out.
     */
    private var getCalParmTime = 0
    private var getScriptTime = 0

    private val SP_PRICE_INFO = "SP_PRICE_INFO"

    /**
     * Blocks a second preCalPrice and keeps CalPriceThread looping. It is cleared by stopCal, or
     * by startCalPrice when starting fails.
     */
    var isCalculating = false
    /**
     * Stays -1 until an order starts; getParm and stopCal both refuse an order id that is not
     * positive.
     */
    private var orderId = -1
    /**
     * Parameter string from the last successful TGetPriceParmRes, passed to the script on every
     * tick.
     */
    private var calParm = ""

    private var calPriceThread: CalPriceThread? = null
    var lastPriceInfo: PriceInfo? = null

    /**
     * Status object whose err text is changed before each step and pushed to the views.
     */
    private var currCalState = CalStatusInfo("")
    private var wb: WebView? = WebView(CrashApplication.getInstance())
    /**
     * True means the WebView still needs configuring and its first page load; CalPriceThread sets
     * it back to true each time it starts.
     */
    private var isFirstCal = true

    private val MAX_GET_TIME = 5
    /**
     * Tick length in milliseconds; it is also converted to whole seconds for sumtime and to 3.0
     * seconds for the script.
     */
    private val SPILT_TIME = 3000L

    /**
     * The handler and the WebView are both created while this object is built, so scriptCalMoney
     * runs on the WebView's thread rather than on the worker thread. DIS is in kilometres and
     * SPILT_TIME in seconds.
     */
    internal var handlerCal: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            val bundle = msg.data
            val dis = bundle.getDouble("DIS")
            val spiltTime = bundle.getDouble("SPILT_TIME")
            TTools.javaDeb("------scriptCalMoney-------")
            scriptCalMoney(dis, spiltTime, calParm)
        }
    }

    /**
     * Argument list for run(...), kept in a field because onPageFinished reads it after every load
     * or reload, so each reload runs with the newest values.
     */
    internal var singleParm = ""

    companion object {
        private var ins: TCalPriceManager? = null

        /**
         * Renamed on the JVM because the getter of the instance property already takes the name
         * getInstance.
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TCalPriceManager
            get() {
                if (ins == null) {
                    ins = TCalPriceManager()
                }
                return ins!!
            }
    }

    /**
     * Ignored while a calculation is running. Otherwise it starts from a fresh PriceInfo for the
     * order, which the server reply or saved data may fill in.
     */
    fun preCalPrice(orderId: Int) {
        if (isCalculating) return
        TDataRecvManager.getInstance().addRecver(this)
        this.orderId = orderId
        this.lastPriceInfo = PriceInfo()
        this.lastPriceInfo!!.orderId = orderId
        isCalculating = true

        currCalState = CalStatusInfo("").apply {
            this.err = "准备计价,请稍候..."
        }
        getLastPosition()
    }

    /**
     * The reply, or a THttpReqError carrying this request, arrives in recvData and always leads on
     * to getScript.
     */
    private fun getLastPosition() {
        currCalState.err = "正在获取上次参数"
        TDataRecvManager.getInstance().noticeView(currCalState)
        //上次位置
        val reqLastLoca = TGetLastPriceInfo()
        reqLastLoca.orderId = orderId
        reqLastLoca.phone = TGlobalData.sim
        THttpUtils.getInstance().sendData(reqLastLoca)
    }

    /**
     * Returns null when nothing is stored, the JSON cannot be parsed, or the stored data belongs
     * to another order; the exception is caught and logged.
     */
    private fun getLastPriceInfoFromSp(orderId: Int): PriceInfo? {
        var info: PriceInfo? = null
        try {
            val result = TTools.spGetInfo(SP_PRICE_INFO)
            info = Gson().fromJson(result, PriceInfo::class.java)
            if (info!!.orderId != orderId) {
                info = null
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
        return info
    }

    /**
     * A null info stores an empty string.
     */
    private fun setLastPriceInfo2Sp(info: PriceInfo?) {
        var result = ""
        if (info != null) {
            result = Gson().toJson(info)
        }
        TTools.spSetInfo(SP_PRICE_INFO, result)
    }

    private fun getScript() {
        getScriptTime = 0
        getScript(true)
    }

    /**
     * isZd true marks a first attempt and false a retry. The request carries the MD5 of the script
     * file already stored on the device.
     */
    private fun getScript(isZd: Boolean) {
        currCalState.err = "正在获取计价方式"
        TDataRecvManager.getInstance().noticeView(currCalState)
        if (!isZd) {
            getScriptTime++
            TTools.javaErr("重新获取脚本 $getScriptTime")
        } else {
            getScriptTime = 0
        }
        if (getScriptTime <= MAX_GET_TIME) {
            val md5 = TMD5Util.getInstance().getMd5ByFile(TCalFinal.CAL_SCRIPT_PATH)
            val getCalScript = TGetPriceScript()
            getCalScript.city = TMapUtil.getInstance().cityCode
            getCalScript.cityname = TMapUtil.getInstance().cityName
            getCalScript.md5sum = md5
            getCalScript.mobilenumber = TGlobalData.sim
            THttpUtils.getInstance().sendData(getCalScript)
        }
    }

    private fun getParm(isZd: Boolean) {
        currCalState.err = "正在获取计价数据"
        TDataRecvManager.getInstance().noticeView(currCalState)
        if (!isZd) {
            getCalParmTime++
            TTools.javaErr("重新获取计价参数 $getCalParmTime")
        } else {
            getCalParmTime = 0
        }
        // Besides the retry limit, no request goes out when the order id is not positive.
        if (getCalParmTime <= MAX_GET_TIME && this.orderId > 0) {
            // 发送计价参数获取请求
            val calParmReq = TGetPriceParm()
            calParmReq.city = TMapUtil.getInstance().cityCode
            calParmReq.cityname = TMapUtil.getInstance().cityName
            calParmReq.mobilenumber = TGlobalData.sim
            calParmReq.orderid = orderId // 订单号
            THttpUtils.getInstance().sendData(calParmReq)
        }
    }

    private fun startCalPrice() {
        currCalState.err = "准备计价"
        TDataRecvManager.getInstance().noticeView(currCalState)
        try {
            val bytes = TCalFinal.HTML_DATA.toByteArray()
            TFileTools.write2Sd(TCalFinal.CAL_SCRIPT_HTML, bytes)
            TTools.javaDeb("------生成HTML-------")

            // Waits at most 100 ms for a previous worker before dropping the reference to it and
            // starting a new one.
            if (calPriceThread != null) {
                calPriceThread!!.join(100)
                calPriceThread = null
            }
            calPriceThread = CalPriceThread()
            calPriceThread!!.start()
        } catch (e: Exception) {
            TTools.javaErr(e)
            // no pricing thread runs, so a later preCalPrice may start again
            isCalculating = false
        }

    }

    /**
     * Arguments are dis, seconds, kilometres, then three JSON string literals: the PriceInfo,
     * calParm and recordData. For example, 0.25 km in 3.0 s after 1.5 km begins "0.25,3.0,1.5,". A
     * null recordData becomes the text "null".
     */
    private fun scriptCalMoney(dis: Double, spiltTime: Double, calParm: String) {
        if (lastPriceInfo == null) {
            TTools.javaErr()
            return
        }
        // Cleared before serialising so the previous display text is not sent into the script.
        lastPriceInfo?.showText = ""
        val priceInfo = Gson().toJson(lastPriceInfo)

        // 上次计价集体信息
        singleParm = "$dis,$spiltTime,"
        singleParm += lastPriceInfo?.kilometer.toString() + ","
        singleParm += toJsString(priceInfo) + ","
        // 计价参数
        singleParm += toJsString(calParm) + ","
        // 上次唯一标识
        singleParm += toJsString(lastPriceInfo?.recordData.toString())
        TTools.javaDeb("---准备计算：        -------$singleParm")
        if (wb == null) {
            TTools.javaErr()
        } else {
            // The first call enables JavaScript, file access and DOM storage, exposes JSHook as
            // jsCalPrice and loads the page. Later calls reload it, and each finished load calls
            // run with the current singleParm.
            if (isFirstCal) {
                wb!!.settings.javaScriptEnabled = true
                wb!!.settings.allowFileAccess = true
                wb!!.settings.domStorageEnabled = true
                wb!!.addJavascriptInterface(JSHook(), "jsCalPrice")
                wb!!.webViewClient = object : WebViewClient() {

                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        wb!!.loadUrl("javascript:run($singleParm)")
                    }
                }
                wb!!.loadUrl("file://" + TCalFinal.CAL_SCRIPT_HTML)
                isFirstCal = false
            } else {
                TTools.javaDeb("reload")

                wb!!.reload()
            }
        }
    }

    private fun toJsString(value: String): String {
        // Gson produces a quoted, escaped string literal. The percent sign is escaped too, so that
        // loading it as a javascript: URL does not read it as a percent escape.
        return Gson().toJson(value).replace("%", "\\u0025")
    }

    fun stopCal() {
        stopCal(orderId)
    }

    /**
     * Only stops when a calculation is running for this same positive order id. The flag is
     * cleared before join so the worker's loop ends. join blocks the caller until the worker
     * finishes its current sleep, which can take several seconds.
     */
    private fun stopCal(orderId: Int) {
        if (!this.isCalculating) {
            TTools.javaErr("计价未开始，无法结束")
            return
        }
        if (orderId <= 0) {
            TTools.javaErr("无需停止计价:$orderId")
            return
        }
        if (this.orderId != orderId) {
            TTools.javaErr("停止计价异常")
            return
        }
        isCalculating = false
        try {
            if (calPriceThread != null) {
                calPriceThread!!.join()
            }
            calPriceThread = null
        } catch (e: Exception) {
            TTools.javaErr(e)
        } finally {
            // Runs even if join fails. A calRes that arrives later finds null and is dropped.
            lastPriceInfo = null
            TDataRecvManager.getInstance().removeRecver(this)
        }
    }

    override fun recvData(obj: Any) {

        // Server units are converted here: metres to km, scaled coordinates, and tenths to price.
        // For example, kilometer 12345 becomes 12.345 and sumprice 255 becomes 25.5. The script is
        // fetched whether or not this succeeds.
        if (obj is TGetLastPriceInfoRes) {
            try {
                if (obj.success) {
                    lastPriceInfo!!.orderId = orderId
                    lastPriceInfo!!.kilometer = obj.kilometer.toLong() / 1000.0
                    lastPriceInfo!!.latitude =
                        obj.latitude.toDouble() / TMapUtil.LOCAL_COEFFICIENT_10000
                    lastPriceInfo!!.longitude =
                        obj.longitude.toDouble() / TMapUtil.LOCAL_COEFFICIENT_10000
                    lastPriceInfo!!.sumprice = obj.sumprice.toDouble() / 10
                    lastPriceInfo!!.sumActprice = obj.sumActprice.toDouble() / 10
                    lastPriceInfo!!.sumtime = obj.sumtime.toDouble()
                    lastPriceInfo!!.recordData = obj.data.trim()
                    setLastPriceInfo2Sp(lastPriceInfo)
                }
            } catch (e: NumberFormatException) {
                TTools.javaErr("第一次获取数据")
                TTools.javaErr(e)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

            getScript()
        } else if (obj is TGetPriceScriptRes) {
            // A failed script reply is only shown to the user. A successful one either downloads
            // the new script file or, when no file is given, keeps the stored script and moves on
            // to the parameters.
            if (!obj.success) {
                TDataRecvManager.getInstance().noticeView(CalStatusInfo(obj.msg))
            } else {
                val file = obj.file // 脚本地址
                if (!TTools.isNull(file)) {
                    THttpTools.downFile(file, TCalFinal.CAL_SCRIPT_PATH, object : THttpTools.onTDownRes {
                        override fun onDownFinish(res: Boolean, obj: Any?) {
                            if (!res) {
                                TDataRecvManager.getInstance().noticeView(CalStatusInfo("下载脚本失败，正在重试"))
                                getScript(false)
                            } else {
                                getParm(true)
                            }
                        }
                    })
                } else {
                    getParm(true)
                }
            }
        } else if (obj is TGetPriceParmRes) { // 获取计价参数
            // A failed parameter reply retries through getParm(false); a successful one stores the
            // parameters and starts pricing.
            if (!obj.success) {
                TDataRecvManager.getInstance().noticeView(CalStatusInfo(obj.msg))
                getParm(false)
            } else {
                this.calParm = obj.param
                startCalPrice()
            }
        } else if (obj is THttpReqError) {
            if (null == obj.model) return
            if (obj.model is TGetLastPriceInfo) {
                val savedInfo = getLastPriceInfoFromSp(orderId)
                if (savedInfo != null) {
                    this.lastPriceInfo = savedInfo
                }
                getScript()
            } else if (obj.model is TGetPriceScript) {
                TDataRecvManager.getInstance().noticeView(CalStatusInfo("获取计价脚本URL失败，正在请重试"))
                getScript(false)
            } else if (obj.model is TGetPriceParm) {
                TDataRecvManager.getInstance().noticeView(CalStatusInfo("获取计价脚本参数失败，正在请重试"))
                getParm(false)
            }
        }
    }

    fun getCurrCalState(): CalStatusInfo {
        return currCalState
    }

    /**
     * Loops every SPILT_TIME until isCalculating is cleared or lastPriceInfo is gone.
     */
    inner class CalPriceThread : Thread() {
        override fun run() {
            this@TCalPriceManager.isFirstCal = true
            while (isCalculating) {
                try {
                    if (lastPriceInfo == null) {
                        TTools.javaErr("计价失败，计价信息无法获取")
                        break
                    }
                    currCalState.err = ""
                    // A product of zero means no previous position. The current fix becomes the
                    // start point and no distance is charged. Together with the sleep in finally,
                    // this pass waits about six seconds.
                    if (0.0 == lastPriceInfo!!.latitude * lastPriceInfo!!.longitude) {
                        //第一次获取数据 使用当前经纬度作为计价依据
                        lastPriceInfo!!.latitude = TMapUtil.getInstance().lat
                        lastPriceInfo!!.longitude = TMapUtil.getInstance().lon
                        Thread.sleep(SPILT_TIME)
                    } else {
                        // Skips the tick without charging when there is no current fix.
                        if (0.0 == TMapUtil.getInstance().lat * TMapUtil.getInstance().lon) {
                            TTools.javaErr("---计价失败，定位异常---")
                            Thread.sleep(SPILT_TIME)
                        } else {
                            val dis = getDisWithLastLatlon()
                            val msg = Message()
                            val data = Bundle()
                            val currTime = System.currentTimeMillis()
                            val spliteTime = SPILT_TIME
                            // Each tick adds the straight-line distance since the last fix and
                            // 3000 / 1000 = 3 seconds of whole-second time. The current fix then
                            // becomes the start of the next tick.
                            lastPriceInfo!!.kilometer = lastPriceInfo!!.kilometer + dis
                            lastPriceInfo!!.sumtime = lastPriceInfo!!.sumtime + spliteTime / 1000
                            lastPriceInfo!!.latitude = TMapUtil.getInstance().lat
                            lastPriceInfo!!.longitude = TMapUtil.getInstance().lon
                            lastPriceInfo!!.lastTime = currTime
                            data.putDouble("SPILT_TIME", spliteTime / 1000.0)
                            data.putDouble("DIS", dis)
                            msg.data = data
                            handlerCal.sendMessage(msg)
                        }
                    }
                } catch (e: Exception) {
                    TTools.javaErr(e)
                } finally {
                    try {
                        // Sleeps after every pass, including error passes.
                        Thread.sleep(SPILT_TIME)
                    } catch (e: InterruptedException) {
                        TTools.javaErr(e)
                    }

                }
            }
        }

        private fun getDisWithLastLatlon(): Double {
            val startLatlng = LatLng(
                lastPriceInfo!!.latitude,
                lastPriceInfo!!.longitude
            )
            val endLatLon = LatLng(
                TMapUtil.getInstance().lat,
                TMapUtil.getInstance().lon
            )
            // calculateLineDistance returns metres as a Float; dividing by 1000 gives km, so 250 m
            // becomes 0.25.
            return (AMapUtils.calculateLineDistance(startLatlng, endLatLon) / 1000).toDouble()
        }
    }

    private inner class JSHook {

        @JavascriptInterface
        fun log(log: String) {
            TTools.javaDeb("JS : $log")
        }

        /**
         * 计价脚本回调
         *
         * @param errCode 错误
         * @param calRes  计价结果
         * @param detail  结果详情
         */
        @JavascriptInterface
        fun calRes(calRes: Double, allMoney: Double, showText: String, errCode: Int, detail: String, sData: String) {
            TTools.javaDeb("---calRes---")
            // Read once: stopCal may clear the field while this answer is on its way; then it is dropped.
            val lastPriceInfo = lastPriceInfo ?: return
            // A nonzero errCode only shows an error text. Otherwise calRes is added to sumprice,
            // allMoney replaces sumActprice, and sData becomes the recordData passed to the next
            // run.
            if (errCode != 0) {
                lastPriceInfo.showText = "计价异常，错误码：$errCode , 请尽快联系客服"
                TDataRecvManager.getInstance().noticeView(lastPriceInfo)
            } else {
                TTools.javaDeb("detail" + detail.replace("<br/>", "\n"))
                lastPriceInfo.sumprice = lastPriceInfo.sumprice + calRes
                lastPriceInfo.sumActprice = allMoney
                lastPriceInfo.showText = showText
                lastPriceInfo.recordData = sData
                if (TGlobalData.isTest) {
                    lastPriceInfo.showText = showText + "\n" + detail.replace("<br/>", "\n")
                }
                TTools.javaDeb("---$lastPriceInfo")
                setLastPriceInfo2Sp(lastPriceInfo)
                TDataRecvManager.getInstance().noticeView(lastPriceInfo)

                // Coordinates are scaled back to integers, time is sent in whole seconds and
                // distance in metres, so 1.5 km becomes 1500. allMoney carries the running
                // sumprice, and money carries the script's allMoney.
                val sendMoneyToServer = T0BC4SendCurrMoney()
                sendMoneyToServer.orderId = orderId
                sendMoneyToServer.driverCode.fixedStr = TGlobalData.driverCode
                sendMoneyToServer.latitude = (lastPriceInfo.latitude * TMapUtil.LOCAL_COEFFICIENT_10000).toInt()
                sendMoneyToServer.longitude = (lastPriceInfo.longitude * TMapUtil.LOCAL_COEFFICIENT_10000).toInt()
                sendMoneyToServer.time = lastPriceInfo.sumtime.toInt()
                sendMoneyToServer.allMoney.setValue(lastPriceInfo.sumprice)
                sendMoneyToServer.money.setValue(allMoney)
                sendMoneyToServer.msg.str = sData
                sendMoneyToServer.allDis = (lastPriceInfo.kilometer * 1000).toInt()
                TUdpManager.getInstance().send(sendMoneyToServer)
            }
        }
    }
}
