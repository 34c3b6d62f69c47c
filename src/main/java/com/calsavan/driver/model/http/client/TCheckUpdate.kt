/*
 * Request for checkAppUpdate, which THttpAnno links to TCheckUpdateRes for the reply.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TCheckUpdateRes
import com.calsavan.driver.util.TGlobalData

// 版本更新接口(checkAppUpdate)
@THttpAnno(desc = "请求软件更新", reqType = "checkAppUpdate", resClass = TCheckUpdateRes::class)
class TCheckUpdate: TIHttpModel {

    /**
     * Copied from TGlobalData.appkey when the request is built, so a later change to the global
     * does not reach existing requests.
     */
    var appkey: String = TGlobalData.appkey

    override fun toString(): String {
        return "TCheckUpdate(appkey='$appkey')"
    }
}
