/*
 * Request for getMyHisOrders with a phone number and an order type, both empty Strings until set.
 * THttpAnno maps the reply to TGetHisOrderRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetHisOrderRes

// 查询历史订单
@THttpAnno(desc = "驾驶员历史订单查询", reqType = "getMyHisOrders", resClass = TGetHisOrderRes::class)
class TGetHisOrder: TIHttpModel {

    //电话
    var mobilenumber: String = ""
    // 订单类型
    var ordertype: String = ""

    override fun toString(): String {
        return "TGetHisOrder(mobilenumber='$mobilenumber', ordertype='$ordertype')"
    }
}
