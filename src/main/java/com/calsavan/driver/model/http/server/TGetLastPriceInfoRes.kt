/*
 * Every value here, including distance, time, price and coordinates, is kept as a String that
 * defaults to empty, so callers must parse numbers themselves.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetLastPriceInfoRes : TABaseHttpModel(){
    var sumtime: String = ""
    var kilometer: String = ""
    var sumprice: String = ""
    var sumActprice: String = ""
    var longitude: String = ""
    var latitude: String = ""
    var data: String = ""

    override fun toString(): String {
        return "TGetLastPriceInfoRes(sumtime='$sumtime', kilometer='$kilometer', sumprice='$sumprice', sumActprice='$sumActprice', longitude='$longitude', latitude='$latitude', data='$data')"
    }
}
