/*
 * Driver registration reply carrying a token, the driver's unique_code and a vehicle type that
 * starts as TEnums.VELTYPE.NORMAL.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel
import com.calsavan.driver.util.TEnums

class TDriverRegRes : TABaseHttpModel() {
    var token: String = ""
    var unique_code: String = ""//司机唯一标识
    var veltype: Int = TEnums.VELTYPE.NORMAL // 车辆状态类型
    /**
     * The text form covers only the three own fields, not success or msg.
     */
    override fun toString(): String {
        return "TDriverRegRes(token='$token', unique_code='$unique_code', veltype=$veltype)"
    }
}
