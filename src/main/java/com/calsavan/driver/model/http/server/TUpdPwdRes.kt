/*
 * Declares no properties of its own; toString prints the class name followed by the text from
 * TABaseHttpModel.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TUpdPwdRes : TABaseHttpModel()  {

    override fun toString(): String {
        return "TUpdPwdRes()${super.toString()}"
    }
}
