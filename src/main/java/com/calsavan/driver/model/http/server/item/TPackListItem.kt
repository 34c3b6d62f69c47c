/*
 * Holds an order id and state plus object name, source and destination phone and place strings,
 * all defaulting to zero or empty. toString prints every field.
 */
package com.calsavan.driver.model.http.server.item

import com.calsavan.driver.logic.model.TIHttpModel

class TPackListItem : TIHttpModel {
    var orderid : Int    = 0
    var orderstate : Int = 0

    var objName : String = ""
    var srcPhone: String = ""
    var dstPhone: String = ""
    var srcPlace: String = ""
    var dstPlace: String = ""


    override fun toString(): String {
        return "TPackListItem(orderid=$orderid, orderstate=$orderstate, objName='$objName', srcPhone='$srcPhone', dstPhone='$dstPhone', srcPlace='$srcPlace', dstPlace='$dstPlace')"
    }
}
