/*
 * Wraps a total count and one nullable THttpHostRow; rows holds a single object, not a list.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class THttpHost : TABaseHttpModel(){

    var total: Int = 0
    var rows: THttpHostRow? = null


    override fun toString(): String {
        return "THttpHost(rows=$rows, total=$total)"
    }
}
