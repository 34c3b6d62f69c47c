/*
 * Request for queryMyInfo that names the driver only by mobile number, which starts empty. The
 * reply is parsed as TGetDriverInfoRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetDriverInfoRes

//    获取司机信息(queryMyInfo)
@THttpAnno(desc = "获取司机信息", reqType = "queryMyInfo", resClass = TGetDriverInfoRes::class)
class TGetDriverInfo: TIHttpModel {

    var mobilenumber: String = ""


    override fun toString(): String {
        return "TGetDriverInfo(mobilenumber='$mobilenumber')"
    }
}
