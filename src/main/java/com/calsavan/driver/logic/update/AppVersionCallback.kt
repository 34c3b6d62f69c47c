/*
 * Receives the raw reply of the asynchronous update check and hands it to THandlerHttp to be
 * parsed as a TCheckUpdateRes.
 */
package com.calsavan.driver.logic.update

import com.calsavan.baselibs.tools.TAHttpUtils
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.http.THandlerHttp
import com.calsavan.driver.model.http.server.TCheckUpdateRes

/**
 * 获取更新
 */
internal class AppVersionCallback : TAHttpUtils.THttpCb{
override fun onRequestComplete(result: Any?) {

    // Only non-null String replies are parsed; anything else is dropped without a message.
    if (TTools.isNull(result) == false && result is String){
        THandlerHttp.getInstance().handleJsonRes(result, TCheckUpdateRes::class.java)
    }
}
}
