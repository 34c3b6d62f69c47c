/*
 * Carries a single string named param, empty by default, on top of TABaseHttpModel.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetPriceParmRes: TABaseHttpModel(){
    var param = ""

    override fun toString(): String {
        return "TGetPriceParmRes(param='$param')"
    }
}
