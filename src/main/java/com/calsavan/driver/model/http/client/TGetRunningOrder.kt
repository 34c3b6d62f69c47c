/*
 * Request model for the driver's unfinished ride-hailing orders, sending phone and ordertype; its
 * annotation gives reqType getMyOrders and response class TGetRunningOrderRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetRunningOrderRes

/**
 * 获取未完成网约订单列表
 */
@THttpAnno(desc = "驾驶员当前未完成订单", reqType = "getMyOrders", resClass = TGetRunningOrderRes::class)
class TGetRunningOrder : TIHttpModel {
    /**
     * 驾驶员手机号码
     */
    var mobilenumber : String = ""
    /**
     * 订单类型
     */
    var ordertype : String = ""

    /**
     * Both fields are single-quoted; defaults print TGetRunningOrder(mobilenumber='',
     * ordertype='').
     */
    override fun toString(): String {
        return "TGetRunningOrder(mobilenumber='$mobilenumber', ordertype='$ordertype')"
    }
}
