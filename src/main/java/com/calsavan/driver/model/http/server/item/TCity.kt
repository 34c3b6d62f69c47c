/*
 * Holds one city's record as mutable properties of a TIHttpModel class. Every property starts at a
 * non-null default of zero, empty string or false. toString prints all twelve fields, wrapping the
 * string ones in single quotes.
 */
package com.calsavan.driver.model.http.server.item

import com.calsavan.driver.logic.model.TIHttpModel

class TCity : TIHttpModel {
    var id         : Int    = 0
    var cityCode   : String = ""
    var cityName   : String = ""
    var currtime   : Long   = 0
    var httpUrl    : String = ""
    var netCarUrl  : String = ""
    var xyUrl      : String = ""
    var isLoadFlag : Boolean = false
    var memo       : String  = ""
    var registerUrl: String  = ""
    var version    : String  = ""
    var carHead    : String  = ""



    override fun toString(): String {
        return "TCity(id=$id, cityCode='$cityCode', cityName='$cityName', currtime=$currtime, httpUrl='$httpUrl', netCarUrl='$netCarUrl', xyUrl='$xyUrl', isLoadFlag=$isLoadFlag, memo='$memo', registerUrl='$registerUrl', version='$version', carHead='$carHead')"
    }
}
