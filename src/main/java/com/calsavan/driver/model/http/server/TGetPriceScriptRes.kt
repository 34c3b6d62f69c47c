/*
 * Carries a single string named file, empty by default, on top of TABaseHttpModel.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetPriceScriptRes: TABaseHttpModel(){
    var file = ""

    override fun toString(): String {
        return "TGetPriceScriptRes(file='$file')"
    }
}
