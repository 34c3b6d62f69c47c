/*
 * Paged request for GetCitizenCardRecords, whose reply THttpAnno binds to
 * TGetDriverCardPayRecordRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetDriverCardPayRecordRes

// 市民卡交易记录(GetCitizenCardRecords)
@THttpAnno(desc = "请求交易记录", reqType = "GetCitizenCardRecords", resClass = TGetDriverCardPayRecordRes::class)
class TGetDriverCardPayRecord: TIHttpModel {

    //交易类型(默认为1)
    var transtype: String = "1"
    //驾员卡代码
    var aliascode: String = ""
    //查询年份
    var year: String = ""
    //页码
    var pageindex: Int = 0
    //每页记录数
    var pagesize: Int = 10

    /**
     * With the defaults, the request asks for page index 0 with 10 records per page, transaction
     * type "1", and an empty year and card code.
     */
    override fun toString(): String {
        return "TGetDriverCardPayRecord(transtype=$transtype, aliascode='$aliascode', year='$year', pageindex='$pageindex', pagesize='$pagesize')"
    }
}
