/*
 * Shows the package transport agreement page in a web view, titled on init. The URL is PROTO_URL
 * followed by the current SIM number, which is logged before it is returned; received data is
 * ignored.
 */
package com.calsavan.driver.activity.packs

import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.util.TGlobalData

class TPackProtoWebActivity : TAWebActivity() {
    override fun init() {
        (findViewById<TextView>(R.id.tv_title)).text = "包裹运输协议"
        setBackBt()
    }

    override fun getUrl(): String {
        val sUrl = PROTO_URL + TGlobalData.sim
        TTools.javaDeb("url : " + sUrl)
        return sUrl
    }

    override fun recvData(obj: Any) {
    }

    companion object {
        /** The agreement page's address, up to the phone number. */
        var PROTO_URL = "http://proto.example/proto.html?phone="
    }

}
