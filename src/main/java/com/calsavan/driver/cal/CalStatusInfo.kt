/*
 * Serializable holder for one error string, set at construction and shown by toString.
 */
package com.calsavan.driver.cal

import java.io.Serializable

class CalStatusInfo(err: String) : Serializable {
    var err = ""

    init {
        this.err = err
    }

    override fun toString(): String {
        return "CalStatusInfo [err=" + err + "]"
    }

}
