package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TDriverRegRes

// 请求驾员注册(driverRegister)
@THttpAnno(desc = "获取短信验证码", reqType = "driverRegister", resClass = TDriverRegRes::class)
class TDriverReg: TIHttpModel {

    // 用户电话
    var mobilenumber: String = ""
    // 用户密码
    var password: String = ""
    // 姓名
    var name: String = ""
    // 司机代码
    var sjdm: String = ""
    // 车牌
    var carno: String = ""
    // cityCode 城市编码
    var cityCode: String = ""
    //  invite_code 邀请码
    var invite_code: String = ""

    /**
     * Request for driverRegister, parsed back as TDriverRegRes; all seven fields are Strings that
     * start empty and print in declaration order, but for the password, as this string goes into the log.
     */
    override fun toString(): String {
        return "TDriverReg(mobilenumber='$mobilenumber', name='$name', sjdm='$sjdm', carno='$carno', cityCode='$cityCode', invite_code='$invite_code')"
    }
}
