/*
 * Pairs a total with TOrdersItem rows; toString prints just these two fields and skips the base
 * class output.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel
import com.calsavan.driver.model.http.server.item.TOrdersItem

class TGetHisOrderRes : TABaseHttpModel() {
    var total: Int = 0
    var rows:ArrayList<TOrdersItem> = ArrayList<TOrdersItem>()

    override fun toString(): String {
        return "TGetHisOrderRes(total=$total, rows=$rows)"
    }
}
