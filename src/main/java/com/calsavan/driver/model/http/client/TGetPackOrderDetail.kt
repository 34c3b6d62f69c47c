/*
 * Request model for one delivery order's detail, implementing TIDeliveryModel rather than
 * TIHttpModel; its annotation gives reqType queryDeliveryOrderDetail and response class
 * TGetPackOrderDetailRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.model.http.gen.TIDeliveryModel
import com.calsavan.driver.model.http.server.TGetPackOrderDetailRes

/**
 * 快递订单详情
 */
@THttpAnno(desc = "驾驶员查询订单详情", reqType = "queryDeliveryOrderDetail", resClass = TGetPackOrderDetailRes::class)
class TGetPackOrderDetail: TIDeliveryModel {
    /**
     * 订单号
     */
    var orderId: Int = 0

    /**
     * 手机号
     */
    var mobilenumber: String = ""

    /**
     * Uses the bracket style with the phone unquoted, so defaults print TGetPackOrderDetail
     * [orderId=0, mobilenumber=].
     */
    override fun toString(): String {
        return "TGetPackOrderDetail [orderId=$orderId, mobilenumber=$mobilenumber]";
    }
}
