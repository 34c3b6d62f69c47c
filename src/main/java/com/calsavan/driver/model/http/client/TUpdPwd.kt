package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TUpdPwdRes

/**
 * 重置密码
 */
@THttpAnno(desc = "重置密码", reqType = "ModifyPassword", resClass = TUpdPwdRes::class)
class TUpdPwd : TIHttpModel {
    /**
     * 手机号
     */
    var mobilenumber : String = ""
    /**
     * 旧密码
     */
    var password : String = ""
    /**
     * 新密码
     */
    var newPassword : String = ""
    /**
     * 重新密码
     */
    var newPasswordConfirm : String = ""

    /**
     * Only the phone number prints, single-quoted; the three passwords are left out, as this string
     * goes into the log.
     */
    override fun toString(): String {
        return "TUpdPwd(mobilenumber='$mobilenumber')"
    }


}
