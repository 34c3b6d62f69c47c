/*
 * Carries the count and the TOrdersItem rows of running orders; both start empty or zero.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel
import com.calsavan.driver.model.http.server.item.TOrdersItem

import java.util.ArrayList

class TGetRunningOrderRes : TABaseHttpModel() {

    var total: Int = 0
    /**
     * Typed as a read-only List but initialised with an ArrayList, so callers replace the list
     * rather than add to it.
     */
    var rows: List<TOrdersItem> = ArrayList()

    override fun toString(): String {
        return "TGetRunningOrderRes(total=$total, rows=$rows)"
    }
}
