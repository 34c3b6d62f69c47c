package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TLoginRes

/**
 * 登录请求
 */
@THttpAnno(desc = "登录请求", reqType = "driverLogin", resClass = TLoginRes::class)
class TLogin : TIHttpModel {
    /**
     * 手机号码
     */
    var mobilenumber : String = ""
    /**
     * 密码
     */
    var password : String = ""

    /**
     * Lists the phone number single-quoted, so an empty default prints as ''; the password is left
     * out, as this string goes into the log.
     */
    override fun toString(): String {
        return "TLogin(mobilenumber='$mobilenumber')"
    }

}
