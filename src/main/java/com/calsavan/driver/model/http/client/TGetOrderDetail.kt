/*
 * Request model for one ride-hailing order's detail, sending the driver's phone and order number;
 * its annotation gives reqType queryCallCarResultByOrderId and response class TGetOrderDetailRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetOrderDetailRes

/**
 * 获取网约订单详情
 */
@THttpAnno(desc = "驾驶员查询订单详情", reqType = "queryCallCarResultByOrderId", resClass = TGetOrderDetailRes::class)
class TGetOrderDetail : TIHttpModel {
    /**
     * 驾驶员手机号
     */
    var mobilenumber: String = ""
    /**
     * 订单号
     */
    var orderId: Int = 0

    /**
     * The phone is single-quoted so an empty value still shows; with defaults this prints
     * TGetOrderDetail(mobilenumber='', orderId=0).
     */
    override fun toString(): String {
        return "TGetOrderDetail(mobilenumber='$mobilenumber', orderId=$orderId)"
    }
}
