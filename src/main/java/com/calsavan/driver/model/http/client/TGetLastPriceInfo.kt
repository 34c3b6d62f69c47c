/*
 * Request for getLastStatus that names a phone and an order, with orderId at 0 until set. The
 * reply is parsed as TGetLastPriceInfoRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetLastPriceInfoRes

// 获取当前最新计费信息(getLastStatus)
@THttpAnno(desc = "获取当前订单执行状态", reqType = "getLastStatus", resClass = TGetLastPriceInfoRes::class)
class TGetLastPriceInfo: TIHttpModel {

    //电话
    var phone: String = ""
    //订单id
    var orderId: Int = 0

    override fun toString(): String {
        return "TGetLastPriceInfo(phone='$phone', orderId=$orderId)"
    }
}
