/*
 * Request for GetCitizenCardInfo that sends one card code, aliascode, which starts empty.
 * THttpAnno names TGetDriverCardInfoRes as the class the reply is parsed into.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetDriverCardInfoRes

// 获取驾员卡信息(GetCitizenCardInfo)
@THttpAnno(desc = "请求软件更新", reqType = "GetCitizenCardInfo", resClass = TGetDriverCardInfoRes::class)
class TGetDriverCardInfo: TIHttpModel {
    //驾员卡
    var aliascode: String = ""

    override fun toString(): String {
        return "TGetDriverCardInfo(aliascode='$aliascode')"
    }
}
