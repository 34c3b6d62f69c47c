/*
 * Request model for the ride-hailing pricing script of a city, sending md5sum together with driver
 * phone, city code and city name; its annotation gives reqType getPriceFunc and response class
 * TGetPriceScriptRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetPriceScriptRes

/**
 * 获取网约车订单计价脚本文件
 */
@THttpAnno(desc = "获取网约车订单计价脚本文件", reqType = "getPriceFunc", resClass = TGetPriceScriptRes::class)
class TGetPriceScript : TIHttpModel {
    /**
     * md5值----即本地版本版本号
     */
    var md5sum : String = ""
    /**
     * 司机手机号
     */
    var mobilenumber : String = ""
    /**
     * 城市编码
     */
    var city : String = ""
    /**
     * 城市名称
     */
    var cityname : String = ""

    /**
     * All four string fields print single-quoted, so each empty default shows as ''.
     */
    override fun toString(): String {
        return "TGetPriceScript(md5sum='$md5sum', mobilenumber='$mobilenumber', city='$city', cityname='$cityname')"
    }
}
