/*
 * Request for CitizenCardRealnameAuth that carries three String identifiers, each starting empty.
 * THttpAnno binds the reply to TCitizenCardRealnameAuthRes, and toString prints all three fields,
 * including the ID number.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TCitizenCardRealnameAuthRes

// 市民卡实名认证(CitizenCardRealnameAuth)
@THttpAnno(desc = "驾员卡认证", reqType = "CitizenCardRealnameAuth", resClass = TCitizenCardRealnameAuthRes::class)
class TCitizenCardRealnameAuth: TIHttpModel {

    // 助记符
    var aliascode: String = ""
    // 身份证号码
    var socialcode: String = ""
    // 驾员卡
    var employeecode: String = ""

    override fun toString(): String {
        return "TCitizenCardRealnameAuth(aliascode='$aliascode', socialcode='$socialcode', employeecode='$employeecode')"
    }


}
