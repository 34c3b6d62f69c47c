/*
 * Request for CheckVerCode that sends a mobile number together with the SMS code. THttpAnno names
 * TCheckMsgValidateRes as the reply class, and both fields start as empty Strings.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TCheckMsgValidateRes

// 校验短信验证码(CheckVerCode)
@THttpAnno(desc = "获取短信验证码", reqType = "CheckVerCode", resClass = TCheckMsgValidateRes::class)
class TCheckValidateCode: TIHttpModel {

    var mobilenumber: String = ""
    //短信验证码
    var code: String = ""


    override fun toString(): String {
        return "TCheckValidateCode(mobilenumber='$mobilenumber', code='$code')"
    }
}
