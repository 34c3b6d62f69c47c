/*
 * Request for GetVerCode that carries only a mobile number, empty by default. THttpAnno ties it to
 * TGetMsgValidateCodeRes for the reply.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetMsgValidateCodeRes

// 获取短信验证码(GetVerCode)
@THttpAnno(desc = "获取短信验证码", reqType = "GetVerCode", resClass = TGetMsgValidateCodeRes::class)
class TGetMsgValidateCode: TIHttpModel {

    var mobilenumber: String = ""

    override fun toString(): String {
        return "TGetMsgValidateCode(mobilenumber='$mobilenumber')"
    }
}
