package com.calsavan.driver.logic.http

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.logic.update.TAppUpdate
import com.calsavan.driver.model.http.server.TCheckUpdateRes
import com.calsavan.driver.model.http.server.TDriverRegRes
import com.calsavan.driver.model.http.server.TGetDriverInfoRes
import com.calsavan.driver.model.http.server.TGetHttpHostRes
import com.calsavan.driver.model.http.server.TLoginRes
import com.calsavan.driver.util.TGlobalData
import com.google.gson.Gson

/**
 * http返回数据处理器：把json解析成返回model，保存全局数据后通知界面
 * (HTTP answer handler: parses the JSON into its answer model, keeps the globals, then notices the views.)
 */
class THandlerHttp private constructor() {
    private val gson = Gson()

    companion object {
        private var ins: THandlerHttp? = THandlerHttp()
        fun getInstance(): THandlerHttp {
            if (ins == null) {
                ins = THandlerHttp()
            }
            return ins!!
        }
    }

    /**
     * 按请求类的 @THttpAnno.resClass 解析返回数据
     * (Parses into the resClass named by the request class's @THttpAnno.)
     */
    fun handleJson(json: String, requestClass: Class<out TIHttpModel>) {
        parse(json, requestClass.getAnnotation(THttpAnno::class.java)!!.resClass.java, requestClass)
    }

    /**
     * 直接按返回类解析数据
     * (Parses straight into the given answer class.)
     */
    fun handleJsonRes(json: String, resClass: Class<out TIHttpModel>) {
        parse(json, resClass, null)
    }

    /**
     * 解析失败时通知 THttpReqError，带回请求类的新实例（界面按类型判断，如 "obj.model is TGetOrderDetail"）
     * (A body that does not parse is noticed as a THttpReqError carrying the request's type.)
     */
    private fun parse(json: String, resClass: Class<*>, requestClass: Class<out TIHttpModel>?) {
        try {
            dispatch(gson.fromJson(json, resClass) ?: throw Exception("empty json : $json"))
        } catch (e: Exception) {
            TTools.javaErr(e)
            val err = THttpReqError()
            err.exception = e
            err.model = requestClass?.newInstance()
            TDataRecvManager.instance.noticeView(err)
        }
    }

    /**
     * 保存其他代码不会设置的全局数据，然后通知界面
     * (Keeps what nothing else sets, then hands the answer to the views.)
     */
    private fun dispatch(res: Any) {
        TTools.javaDeb("http recv : $res")
        try {
            when (res) {
                is TGetHttpHostRes -> if (res.success) {
                    TGlobalData.baseModel = res.rows
                }
                is TLoginRes -> if (res.success) {
                    TGlobalData.token = res.token
                    TTools.spSetInfo(TGlobalData.SP_TAG.ST_TOKEN, res.token)
                }
                is TGetDriverInfoRes -> if (res.success) {
                    TGlobalData.driverInfo = res
                }
                is TDriverRegRes -> if (res.success) {
                    TGlobalData.velType = res.veltype
                }
                is TCheckUpdateRes -> if (res.success) {
                    TAppUpdate.instance.doAppUpdate(res)
                }
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
        TDataRecvManager.instance.noticeView(res)
    }
}
