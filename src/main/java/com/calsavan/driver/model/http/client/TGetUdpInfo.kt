/*
 * Request model asking the server for the UDP upload address, sending only the driver's phone; its
 * annotation gives reqType getUdpIp and response class TGetUdpInfoRes.
 */
package com.calsavan.driver.model.http.client

import com.calsavan.baselibs.anno.THttpAnno
import com.calsavan.driver.logic.model.TIHttpModel
import com.calsavan.driver.model.http.server.TGetUdpInfoRes

/**
 * 请求服务器上传UDP数据地址
 */
@THttpAnno(desc = "请求Udp地址", reqType = "getUdpIp", resClass = TGetUdpInfoRes::class)
class TGetUdpInfo : TIHttpModel {

    /**
     * 手机号
     */
    var mobilenumber: String = ""

    /**
     * With the default phone this prints TGetUdpInfo(mobilenumber='').
     */
    override fun toString(): String {
        return "TGetUdpInfo(mobilenumber='$mobilenumber')"
    }


}
