package com.calsavan.driver.logic.update

import com.calsavan.baselibs.tools.TAHttpUtils
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.http.THandlerHttp
import com.calsavan.driver.model.http.server.TCheckUpdateRes

/**
 * 获取更新
 */
internal class AppVersionCallback : TAHttpUtils.THttpCb{
override fun onRequestComplete(result1: Any?) {

    if (TTools.isNull(result1) == false && result1 is String){
        THandlerHttp.getInstance().handleJsonRes(result1, TCheckUpdateRes::class.java)
    }
}
}
