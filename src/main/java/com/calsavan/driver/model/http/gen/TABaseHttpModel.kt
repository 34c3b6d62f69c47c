/*
 * Holds the success flag and message shared by response models, starting as false and an empty
 * string.
 */
package com.calsavan.driver.model.http.gen

import com.calsavan.driver.logic.model.TIHttpModel

open class TABaseHttpModel() : TIHttpModel {
    var success: Boolean = false
    var msg: String = ""
    override fun toString(): String {
        return "TABaseHttpModel(success=$success, msg='$msg')"
    }
}
