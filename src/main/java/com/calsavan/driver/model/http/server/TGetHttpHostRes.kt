/*
 * Wraps a single TBaseModel in rows, which starts as a fresh empty instance rather than null.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.TBaseModel
import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetHttpHostRes: TABaseHttpModel() {
    var rows:TBaseModel = TBaseModel()

    override fun toString(): String {
        return "TGetHttpHostRes(rows=$rows)"
    }
}
