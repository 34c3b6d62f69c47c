/*
 * Request model for the driver's delivery-order list, sending orderState and phone; its annotation
 * gives reqType getMyDeliveryOrders and response class TGetPackOrdersRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.model.http.gen.TIDeliveryModel
import com.calsavan.driver.model.http.server.TGetPackOrdersRes

/**
 * 获取快递订单列表
 */
@THttpAnno(desc = "驾驶员当前快递订单列表查询", reqType = "getMyDeliveryOrders", resClass = TGetPackOrdersRes::class)
class TGetPackOrders: TIDeliveryModel{

    /**
     * 订单状态
     */
    var orderState: String = ""

    /**
     * 手机号
     */
    var mobilenumber: String = ""

    /**
     * Both values print unquoted, so with defaults this gives TGetPackOrders [mobilenumber=,
     * orderState=].
     */
    override fun toString(): String {
        return "TGetPackOrders [mobilenumber=$mobilenumber, orderState=$orderState]"
    }
}
