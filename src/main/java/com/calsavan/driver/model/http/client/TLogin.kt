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
     * Lists both fields in declaration order, each single-quoted, so empty defaults print as ''.
     */
    override fun toString(): String {
        return "TLogin(mobilenumber='$mobilenumber', password='$password')"
    }

}
