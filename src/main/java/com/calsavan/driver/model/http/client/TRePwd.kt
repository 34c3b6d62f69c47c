package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TRePwdRes

/**
 * 重置密码
 */
@THttpAnno(desc = "重置密码", reqType = "ResetPassword", resClass = TRePwdRes::class)
class TRePwd : TIHttpModel {
    /**
     * 手机号
     */
    var mobilenumber : String = ""
    /**
     * 新密码
     */
    var newPassword : String = ""

    /**
     * Both fields start empty; only the phone number prints, as '' until set, as this string goes
     * into the log.
     */
    override fun toString(): String {
        return "TRePwd(mobilenumber='$mobilenumber')"
    }


}
