/*
 * Carries a driver's summary counts and identity strings together with a list of TOrdersItem rows.
 * Every field is mutable with a non-null default, so an unset value reads as 0, 0f, an empty
 * string or an empty list.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel
import com.calsavan.driver.model.http.server.item.TOrdersItem

class TGetDriverInfoRes : TABaseHttpModel() {
    var total: Int = 0

    var cancelcount: Int = 0

    var praiserate: Float = 0f

    var starlevel: Int = 0

    var ordercount: Int = 0

    var name: String = ""

    var sjdm: String = ""

    var jykh: String = ""

    var carno: String = ""

    var sfzh: String = ""

    var rows: ArrayList<TOrdersItem> = ArrayList<TOrdersItem>()

    override fun toString(): String {
        return "TGetDriverInfoRes(name='$name', sjdm='$sjdm', jykh='$jykh', carno='$carno', ordercount=$ordercount, cancelcount=$cancelcount, praiserate=$praiserate, starlevel=$starlevel, total=$total, sfzh='$sfzh', rows=$rows) ${super.toString()}"
    }


}
