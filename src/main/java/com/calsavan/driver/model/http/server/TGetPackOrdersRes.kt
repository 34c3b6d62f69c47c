/*
 * Carries one page of pack orders: a total count and the TPackListItem rows.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel
import com.calsavan.driver.model.http.server.item.TPackListItem

class TGetPackOrdersRes: TABaseHttpModel() {

    var total: Int = 0
    /**
     * Starts as an empty mutable list; total is set on its own and is not taken from the list's
     * size.
     */
    var Rows = ArrayList<TPackListItem>()


    override fun toString(): String {
        return "TGetPackOrdersRes(total=$total, Rows=$Rows)"
    }
}
