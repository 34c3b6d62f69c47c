/*
 * Adds no fields; toString shows only the base class output after an empty name.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetMsgValidateCodeRes:TABaseHttpModel() {
    override fun toString(): String {
        return "TGetMsgValidateCodeRes()${super.toString()}"
    }
}
