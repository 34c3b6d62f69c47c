/*
 * Request model for a ride-hailing order's pricing parameters, sending order number, driver phone,
 * city code and city name; its annotation gives reqType getPriceParm and response class
 * TGetPriceParmRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetPriceParmRes

/**
 * 获取网约车订单计价参数
 */
@THttpAnno(desc = "获取网约车订单计价参数", reqType = "getPriceParm", resClass = TGetPriceParmRes::class)
class TGetPriceParm : TIHttpModel {
    /**
     * 订单编号
     */
    var orderid : Int = 0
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
     * The order number field here is spelled orderid, not orderId as in the other order models;
     * defaults print TGetPriceParm(orderid=0, mobilenumber='', city='', cityname='').
     */
    override fun toString(): String {
        return "TGetPriceParm(orderid=$orderid, mobilenumber='$mobilenumber', city='$city', cityname='$cityname')"
    }
}
