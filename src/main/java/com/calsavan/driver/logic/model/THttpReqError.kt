/*
 * Holds the URL, the exception and an optional serializable model of a failed HTTP request, and
 * prints all three in toString.
 */
package com.calsavan.driver.logic.model

import java.io.Serializable

class THttpReqError : Serializable{
    var model: Serializable? = null
    var url: String = ""
    var exception: Exception? = null
    override fun toString(): String {
        return "THttpReqError(exception=$exception, url='$url', model=$model)"
    }


}
